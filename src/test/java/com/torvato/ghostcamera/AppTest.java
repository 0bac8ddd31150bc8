/*
 * Base for the Robolectric tests of the app. Before each test it drops the cached
 * SettingsPreferences and starts recording every MediaPlayer the app creates. Subclasses then ask
 * which sounds started, run the main looper until background work lands, search the "sniper" log
 * tag, and reach the Camera inside CameraActivity by reflection.
 */
package com.torvato.ghostcamera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: each starts on a new phone with the app's singleton preferences unmade.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Context context;
    /**
     * JUnit makes a new test object for each test, so this list starts empty every time.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void newPhone() {
        // Without this, getInstance would hand back preferences built on the previous test's
        // application.
        ReflectionHelpers.setStaticField(SettingsPreferences.class, "instance", null);
        context = RuntimeEnvironment.getApplication();
        // The listener is static, so it is set again in each test to feed this test's list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    protected boolean played(int sound) {
        return players.stream().anyMatch(player -> player.getSourceResId() == sound
                && player.getState() == ShadowMediaPlayer.State.STARTED);
    }

    /**
     * A player counts as soon as it is created, whether or not it started.
     */
    protected boolean playedAny() {
        return !players.isEmpty();
    }

    /** Runs the main looper until the app's background work has given what the test waits for. */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds; each round runs due main-thread
        // messages so that results posted from background threads arrive.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    protected static boolean logged(String message) {
        return ShadowLog.getLogsForTag("sniper").stream().anyMatch(item -> item.msg.equals(message));
    }

    /** The device camera behind CameraActivity's SniperCamera. */
    protected static Camera camera(Activity cameraActivity) {
        // Two reflective hops: the activity's "camera" field, then that object's own "camera"
        // field.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(cameraActivity, "camera"), "camera");
    }
}
