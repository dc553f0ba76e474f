/*
 * A share handler offers one method per content kind (text, image, web page, audio, video and
 * app), each taking the activity that starts the share and the game's GAShareParams.
 */
package com.evvenia.gup.sharesdk.handler;

import android.app.Activity;

import com.quadania.mobileappsdk.sharesdk.GAShareParams;

/**
 * 各类分享
 */
public interface BaseShareHandler {

    void shareText(Activity activity, GAShareParams shareParams);

    void shareImage(Activity activity, GAShareParams shareParams);

    void shareWebPage(Activity activity, GAShareParams shareParams);

    void shareAudio(Activity activity, GAShareParams shareParams);

    void shareVideo(Activity activity, GAShareParams shareParams);

    void shareApp(Activity activity, GAShareParams shareParams);
}
