/*
 * Robolectric tests that drive two Unity helpers the way a game would. The first feeds
 * accelerometer and magnetic events through a shadow SensorManager to the CallSensorMethod
 * singleton and checks its heading and listener registration. The second checks that
 * API.restartApplication starts the launcher activity with CLEAR_TOP, finishes the current
 * activity and then kills the process. Singleton and shadow-process state are reset so the tests
 * do not affect each other.
 */
package com.prirador.callsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.quadania.yangapi.API;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The two Unity helpers, called as a Unity game calls them. */
@RunWith(RobolectricTestRunner.class)
public class UnityHelpersTest {

    @Test
    public void compassHeadingFromAccelerometerAndMagneticEvents() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SensorManager sm = (SensorManager) activity.getApplicationContext().getSystemService(Activity.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sm);
        // Both sensors must be added to the shadow manager before init, or there would be nothing
        // for the compass to register with on resume.
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadow.addSensor(acc);
        shadow.addSensor(mag);

        // Reset the singleton first, so this test gets a fresh instance rather than one left
        // behind by another test.
        CallSensorMethod.DestroyInstance();
        CallSensorMethod compass = CallSensorMethod.Instance();
        assertTrue(compass.init(activity));
        compass.onResume();
        assertTrue(shadow.hasListener(compass, acc));
        assertTrue(shadow.hasListener(compass, mag));
        // Before any event arrives, the reading is 720 and the invalid flag is set.
        assertEquals(720f, compass.getMagneticAngle(), 0f);
        assertTrue(compass.isCurMagneticAngelInvalid());

        // flat device, magnetic north along the device's x axis: it faces west (-90 degrees)
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0f, 0f, 9.81f}).build());
        // Gravity lies only on z, so the heading depends only on the field's x and y: x=22, y=0
        // gives -90, and x=0, y=22 below gives 0.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[]{22f, 0f, -40f}).build());
        assertEquals(-90f, compass.getMagneticAngle(), 0.01f);
        // north ahead: 0 degrees
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[]{0f, 22f, -40f}).build());
        assertEquals(0f, compass.getMagneticAngle(), 0.01f);
        assertFalse(compass.isCurMagneticAngelInvalid());

        compass.onPause();
        assertFalse(shadow.hasListener(compass));
        compass.onResume();
        // A resume followed by destroy must also leave no listener registered.
        compass.destroy();
        assertFalse(shadow.hasListener(compass));
        CallSensorMethod.DestroyInstance();
    }

    @Test
    public void restartStartsLaunchIntentAndFinishes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName launcher = new ComponentName(activity.getPackageName(), "com.example.game.UnityPlayerActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launch intent only resolves if the package manager knows an activity with a
        // MAIN/LAUNCHER filter.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        // init rejects a null activity and accepts a real one.
        assertFalse(API.init(null));
        assertTrue(API.init(activity));
        API.restartApplication();
        assertTrue(activity.isFinishing());

        Intent started = null;
        // The start shows up later, so poll up to 500 times at 20 ms each, about ten seconds in
        // all.
        for (int i = 0; i < 500 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(launcher, started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        for (int i = 0; i < 500 && !ShadowProcess.wasKilled(android.os.Process.myPid()); i++) {
            Thread.sleep(20);
        }
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Clear the recorded kill so later tests start from a clean shadow process.
        ShadowProcess.clearKilledProcesses();
    }
}
