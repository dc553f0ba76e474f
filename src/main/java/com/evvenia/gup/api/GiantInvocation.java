package com.evvenia.gup.api;

/**
 * UI: results go to the attached screen (dropped when none is attached);
 * INTERFACE: runs without a screen, results go to GiantUtil or straight to the game.
 */
public enum GiantInvocation {
    UI,
    INTERFACE
}
