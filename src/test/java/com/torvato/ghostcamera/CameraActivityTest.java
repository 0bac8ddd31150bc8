/*
 * Drives CameraActivity through Robolectric and checks what a user sees and what is stored: the
 * first-run install, sound and vibration on touch, zoom steps and their reset, saved photos and
 * logged events. Most tests call open, which lets the first setup install the app and then resumes
 * it with a ghost already picked; the ghost picked decides between hand mode and scope mode. Saved
 * photos are read back from the public Pictures "Ghost Photos" folder and from the media store.
 */
package com.torvato.ghostcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

public class CameraActivityTest extends AppTest {
    /** Opens the app, then comes back to it with that ghost picked. */
    private ActivityController<CameraActivity> open(int selectedSniper) {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        // The selection is written after the first setup, so the pause and resume are needed for
        // the activity to read it again.
        SettingsPreferences.getInstance(context).setSelectedSniper(selectedSniper);
        return controller.pause().resume();
    }

    private void touch(View view) {
        // Only ACTION_DOWN is sent, at point 10,10, and no up event follows, so the reaction must
        // come on the down event.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void firstRunInstallsAndShowsTheGhostInHandModeOverThePreview() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();

        SharedPreferences saved = context.getSharedPreferences("GHOST_CAMERA_SETTINGS", 0);
        assertTrue(saved.getBoolean("isInstalled", false));
        assertEquals("480 x 640", saved.getString("backDimension", null));
        // The default of -1 makes a missing key fail the check instead of passing as 0.
        assertEquals(0, saved.getInt("selectedSniper", -1));
        AudioManager audio = (AudioManager) context.getSystemService(AudioManager.class);
        // The first run raises the music stream to its maximum volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(logged("event - install try") && logged("event - install success"));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.sniper).getVisibility());
        assertNotNull(activity.findViewById(R.id.sniper).getBackground());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sniper_scope).getVisibility());
        ShadowCamera camera = Shadow.extract(camera(activity));
        assertTrue(camera.isPreviewing());
        assertEquals(90, camera.getDisplayOrientation());
        // The picture size applied by startPreview has width 640, the second number of the stored
        // dimension.
        assertEquals(640, camera(activity).getParameters().getPictureSize().width);
    }

    @Test
    @Config(qualifiers = "w900dp-h1600dp")
    public void firstRunFallsBackToTheFirstPictureSizeWhenNoneIsLargerThanTheScreen() {
        Robolectric.buildActivity(CameraActivity.class).setup();

        // On a 900 by 1600 dp screen the stored size is "240 x 320" instead of the "480 x 640"
        // stored on the default screen.
        assertEquals("240 x 320", context.getSharedPreferences("GHOST_CAMERA_SETTINGS", 0).getString("backDimension", null));
    }

    @Test
    public void touchingTheGhostPlaysItsSoundVibratesAndTracksTheShot() {
        CameraActivity activity = open(0).get();

        touch(activity.findViewById(R.id.sniper));

        assertTrue(played(R.raw.sound_scary2));
        assertEquals(100, shadowOf((Vibrator) context.getSystemService(Vibrator.class)).getMilliseconds());
        assertTrue(logged("event - shot"));
    }

    @Test
    public void touchingTheScopeInScopeModePlaysTheSoundWithoutVibrating() {
        CameraActivity activity = open(2).get();

        touch(activity.findViewById(R.id.sniper_scope));

        assertTrue(played(R.raw.sound_laugh2));
        assertFalse(shadowOf((Vibrator) context.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void zoomButtonsStepWithinTheCameraRangeAndHandModeResetsIt() {
        ActivityController<CameraActivity> controller = open(2);
        CameraActivity activity = controller.get();
        View zoomIn = activity.findViewById(R.id.zoom_in);
        View zoomOut = activity.findViewById(R.id.zoom_out);

        zoomIn.performClick();
        zoomIn.performClick();
        // Each click moves zoom by one step from the camera's current value.
        assertEquals(2, camera(activity).getParameters().getZoom());
        for (int i = 0; i < 3; i++) {
            zoomOut.performClick();
        }
        // Two steps out from 2 reach 0, and the third asks for -1, which zoomTo leaves unset.
        assertEquals(0, camera(activity).getParameters().getZoom());
        for (int i = 0; i < 12; i++) {
            // Twelve steps from 0 go past the camera's maximum; the extra steps are left unset, so
            // zoom stays at the maximum.
            zoomIn.performClick();
        }
        int maxZoom = camera(activity).getParameters().getMaxZoom();
        assertEquals(maxZoom, camera(activity).getParameters().getZoom());

        SettingsPreferences.getInstance(context).setSelectedSniper(0);
        controller.pause().resume();
        // Picking ghost 0 and resuming returns the zoom to 0.
        assertEquals(0, camera(activity).getParameters().getZoom());
    }

    private Bitmap savePhoto(CameraActivity activity) throws InterruptedException {
        activity.findViewById(R.id.save_button).performClick();
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Ghost Photos");
        ShadowCamera camera = Shadow.extract(camera(activity));
        // The test waits for exactly one file and a running preview, so it goes on only after the
        // shot has been written.
        waitUntil(() -> album.list() != null && album.list().length == 1 && camera.isPreviewing());
        assertTrue(played(R.raw.sound_buttons));
        File photo = album.listFiles()[0];
        android.database.Cursor row = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        assertTrue(row.moveToFirst());
        // The media store's first row must point at the written file.
        assertEquals(photo.getAbsolutePath(), row.getString(0));
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getAbsolutePath());
        // Height greater than width shows that the 90 degree turn made the photo portrait.
        assertTrue(bitmap.getHeight() > bitmap.getWidth());
        return bitmap;
    }

    private static void assertColor(int expected, int actual) {
        // Each RGB channel may differ by up to 15, which absorbs JPEG loss; alpha is not compared,
        // and on failure the message is the actual color in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    @Test
    public void savingInHandModeWritesAPortraitPhotoWithTheGhostOverItsLowerPart() throws Exception {
        Bitmap photo = savePhoto(open(0).get());

        // A quarter of the way down the middle, the camera picture shows through; seven eighths
        // down, the ghost covers it.
        assertColor(Color.GRAY, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 4));
        assertColor(0xFFE0E0FF, photo.getPixel(photo.getWidth() / 2, photo.getHeight() * 7 / 8));
    }

    @Test
    public void savingInScopeModeWritesAPhotoWithTheScopeImageOverIt() throws Exception {
        Bitmap photo = savePhoto(open(2).get());

        // The corner pixel shows the camera picture, while the centre shows the scope image.
        assertColor(Color.GRAY, photo.getPixel(2, 2));
        assertColor(0xFFFFF59D, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
    }

    @Test
    public void eventsAndActivityStartsAndStopsAreRecorded() {
        ActivityController<CameraActivity> controller = open(0);
        touch(controller.get().findViewById(R.id.sniper));
        // stop is needed for the stop entry to be logged; pause alone does not reach onStop.
        controller.pause().stop();

        assertTrue(logged("activity start - CameraActivity"));
        assertTrue(logged("event - shot"));
        assertTrue(logged("activity stop - CameraActivity"));
    }
}
