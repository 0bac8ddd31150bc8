/*
 * Covers the ghost picker, which is opened from the camera screen's guns button and lists the
 * ghosts with a mark on the selected one. A tap on another ghost stores it, plays the selection
 * sound, logs the event and closes the picker, and the camera then shows that ghost when it
 * resumes. Tapping the ghost already selected does nothing, and the back button plays the button
 * sound and closes.
 */
package com.torvato.ghostcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class GunsActivityTest extends AppTest {
    private GunsActivity openGuns() {
        GunsActivity guns = Robolectric.buildActivity(GunsActivity.class).setup().get();
        // Lets delayed main-thread work run for 100 ms so that the list rows exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return guns;
    }

    private static void tap(GunsActivity guns, int position) {
        ListView list = guns.findViewById(R.id.sniper_list);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void pickingAnotherGhostSavesItAndTheCameraShowsItInScopeMode() {
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
        camera.get().findViewById(R.id.guns_button).performClick();
        // Only the started intent is checked here; the picker under test is built separately.
        Intent opened = shadowOf(camera.get()).getNextStartedActivity();
        assertEquals(GunsActivity.class.getName(), opened.getComponent().getClassName());
        GunsActivity guns = openGuns();

        ListView list = guns.findViewById(R.id.sniper_list);
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("Young Girl Ghost", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // Ghost 0 is selected after install, so only its row shows the mark.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.sniper_selected).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.sniper_selected).getVisibility());

        tap(guns, 2);

        assertEquals(2, context.getSharedPreferences("GHOST_CAMERA_SETTINGS", 0).getInt("selectedSniper", -1));
        assertTrue(played(R.raw.sound_select_gun));
        assertTrue(logged("event - select gun"));
        assertTrue(guns.isFinishing());
        // The camera reads the new choice on resume; ghost 2 shows the scope and hides the
        // hand-mode ghost.
        camera.pause().resume();
        assertEquals(View.VISIBLE, camera.get().findViewById(R.id.sniper_scope).getVisibility());
        assertEquals(View.INVISIBLE, camera.get().findViewById(R.id.sniper).getVisibility());
    }

    @Test
    public void tappingTheSelectedGhostDoesNothing() {
        GunsActivity guns = openGuns();

        tap(guns, 0);

        assertFalse(guns.isFinishing());
        assertFalse(logged("event - select gun"));
        // No player is even created, so no sound was set up.
        assertFalse(playedAny());
    }

    @Test
    public void backButtonPlaysTheButtonSoundAndGoesBack() {
        GunsActivity guns = openGuns();

        guns.findViewById(R.id.back_button).performClick();

        assertTrue(played(R.raw.sound_buttons));
        assertTrue(guns.isFinishing());
    }
}
