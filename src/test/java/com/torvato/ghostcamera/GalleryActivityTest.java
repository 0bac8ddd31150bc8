/*
 * Exercises the gallery and the full-screen viewer with photos written the way the camera writes
 * them: into the public Pictures "Ghost Photos" folder, with one media store row each. The gallery
 * loads in the background, so openGallery waits for its loader to hide before a test reads the
 * grid, which lists that album newest first and is capped at 52. Long presses and taps mark photos
 * and drive the trash button with its yes or no dialog. The viewer is opened with the intent a
 * gallery tap starts, and it keeps only the shown photo and its neighbours decoded.
 */
package com.torvato.ghostcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torvato.ghostcamera.util.BitmapProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

public class GalleryActivityTest extends AppTest {
    private final File album = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Ghost Photos");

    /** Saves photos as the camera screen does; returns the album's files, oldest first. */
    private File[] savePhotos(int count) throws InterruptedException {
        // An empty 40 by 30 picture is enough, since these tests check files and rows, not
        // content.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        for (int i = 0; i < count; i++) {
            // A false return means storing failed, so the test stops here.
            assertTrue(new BitmapProvider(jpeg.toByteArray()).storeExternalMemory(context, 90));
            // The pause gives every save a later time than the one before it.
            Thread.sleep(2);
        }
        File[] photos = album.listFiles();
        Arrays.sort(photos);
        return photos;
    }

    private ActivityController<GalleryActivity> openGallery() throws InterruptedException {
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        View loader = controller.get().findViewById(R.id.loader_layout);
        // A hidden loader means the background load has put its result on the grid.
        waitUntil(() -> loader.getVisibility() == View.GONE);
        // A further 100 ms lets delayed main-thread work run before the test reads the grid's
        // child views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller;
    }

    private static GridView grid(GalleryActivity gallery) {
        return gallery.findViewById(R.id.gallery_list);
    }

    private static void tap(GalleryActivity gallery, int position) {
        // The position is passed as the item id too.
        grid(gallery).performItemClick(grid(gallery).getChildAt(position), position, position);
    }

    private static void longPress(GalleryActivity gallery, int position) {
        // The listener is called directly, again with the position used as the id.
        grid(gallery).getOnItemLongClickListener().onItemLongClick(grid(gallery), grid(gallery).getChildAt(position), position, position);
    }

    private static int marks(GalleryActivity gallery) {
        int marked = 0;
        for (int i = 0; i < grid(gallery).getChildCount(); i++) {
            // A cell counts as marked when its check box is visible.
            marked += grid(gallery).getChildAt(i).findViewById(R.id.itemCheckBox).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return marked;
    }

    private int rows() {
        // Counts every image row in the media store, whether it belongs to this album or not.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        int rows = cursor.getCount();
        cursor.close();
        return rows;
    }

    @Test
    public void galleryWithoutPhotosShowsTheTip() throws Exception {
        GalleryActivity gallery = openGallery().get();

        assertEquals(View.VISIBLE, gallery.findViewById(R.id.tip_layout).getVisibility());
        assertEquals("no images", ((TextView) gallery.findViewById(R.id.tip_layout_text)).getText().toString());
    }

    @Test
    public void galleryShowsTheAlbumsPhotosNewestFirstWithThumbnails() throws Exception {
        File[] photos = savePhotos(2);
        ContentValues otherAlbum = new ContentValues();
        // The extra row is dated a second later and lies in a sibling folder, so it would come
        // first if the gallery did not keep to its own album.
        otherAlbum.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis() + 1000);
        otherAlbum.put(MediaStore.MediaColumns.DATA, new File(album.getParentFile(), "Other/other.jpg").getPath());
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, otherAlbum);

        GalleryActivity gallery = openGallery().get();

        assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_layout).getVisibility());
        assertEquals(2, grid(gallery).getAdapter().getCount());
        // Position 0 holds the newer save, photos[1].
        assertEquals(photos[1].getPath(), gallery.mediaStorage.images.get(0).path);
        assertEquals(photos[0].getPath(), gallery.mediaStorage.images.get(1).path);
        // The first cell has a thumbnail drawn.
        assertNotNull(((ImageView) grid(gallery).getChildAt(0).findViewById(R.id.thumbImage)).getDrawable());
    }

    @Test
    public void galleryShowsAtMost52Photos() throws Exception {
        // One more photo than the cap.
        savePhotos(53);

        assertEquals(52, grid(openGallery().get()).getAdapter().getCount());
    }

    @Test
    public void leavingAndComingBackReleasesAndReloadsThePhotos() throws Exception {
        savePhotos(1);
        ActivityController<GalleryActivity> controller = openGallery();
        Cursor cursor = ReflectionHelpers.getField(controller.get().mediaStorage, "cursor");

        controller.pause();
        // Pausing closes the media store cursor and detaches the adapter.
        assertTrue(cursor.isClosed());
        assertNull(grid(controller.get()).getAdapter());

        // This photo is saved while the gallery is paused and must show up after resume.
        savePhotos(1);
        controller.resume();
        waitUntil(() -> grid(controller.get()).getAdapter() != null);
        assertEquals(2, grid(controller.get()).getAdapter().getCount());
    }

    @Test
    public void markedPhotosAreDeletedOnYesAndKeptOnNo() throws Exception {
        File[] photos = savePhotos(2);
        GalleryActivity gallery = openGallery().get();
        View trash = gallery.findViewById(R.id.trash);

        // A long press starts marking and brings up the trash button.
        longPress(gallery, 0);
        assertEquals(1, marks(gallery));
        assertEquals(View.VISIBLE, trash.getVisibility());
        tap(gallery, 1);
        assertEquals(2, marks(gallery));
        // A second tap on a marked photo unmarks it; once none is marked, the trash button hides.
        tap(gallery, 1);
        tap(gallery, 0);
        assertEquals(0, marks(gallery));
        assertEquals(View.GONE, trash.getVisibility());

        longPress(gallery, 0);
        trash.performClick();
        // Answering No keeps both files and both rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows());

        // The mark survives the No answer, so the trash is pressed again without marking anew.
        trash.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows());
        // Position 0 held the newer save, so photos[1] is gone while photos[0] remains.
        assertFalse(photos[1].exists());
        assertTrue(photos[0].exists());
        assertEquals(gallery.getString(R.string.delete_success_toast), ShadowToast.getTextOfLatestToast());
        // Afterwards the grid reloads with the single photo that is left.
        waitUntil(() -> grid(gallery).getAdapter() != null && grid(gallery).getAdapter().getCount() == 1);
    }

    /** Opens the viewer as a tap on that photo in the gallery does. */
    private ImageActivity openViewer(int position) throws Exception {
        GalleryActivity gallery = openGallery().get();
        tap(gallery, position);
        // The gallery only starts the viewer's intent; the test then builds the viewer from it.
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), opened.getComponent().getClassName());
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, opened).setup().get();
        ViewFlipper flipper = viewer.findViewById(R.id.view_flipper);
        // Children appear once the viewer's background load is done.
        waitUntil(() -> flipper.getChildCount() > 0);
        return viewer;
    }

    private static void swipe(ImageActivity viewer, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one time and y 50; moving from x 200 to 20 swipes left to the next
        // photo, while 20 to 200 goes back.
        viewer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    private static boolean decoded(ViewFlipper flipper, int position) {
        return ((ImageView) flipper.getChildAt(position)).getDrawable() != null;
    }

    @Test
    public void viewerOpensOnTheTappedPhotoAndSwipesStopAtBothEnds() throws Exception {
        savePhotos(4);
        ImageActivity viewer = openViewer(1);
        ViewFlipper flipper = viewer.findViewById(R.id.view_flipper);

        assertEquals(1, flipper.getDisplayedChild());
        assertTrue(decoded(flipper, 0) && decoded(flipper, 1) && decoded(flipper, 2));
        // From position 1, only photos 0, 1 and 2 are decoded; photo 3 is not a neighbour yet.
        assertFalse(decoded(flipper, 3));

        swipe(viewer, 200, 20);
        assertEquals(2, flipper.getDisplayedChild());
        assertTrue(decoded(flipper, 3));
        // Moving to 2 decodes photo 3 and drops photo 0, which is no longer next to the shown
        // photo.
        assertFalse(decoded(flipper, 0));
        swipe(viewer, 200, 20);
        swipe(viewer, 200, 20);
        // The first of these swipes reaches the last photo, and the second is ignored.
        assertEquals(3, flipper.getDisplayedChild());

        for (int i = 0; i < 4; i++) {
            swipe(viewer, 20, 200);
        }
        // Four swipes back from 3 reach 0 after three; the fourth is ignored.
        assertEquals(0, flipper.getDisplayedChild());
        swipe(viewer, 200, 20);
        // A forward swipe still works after the viewer has hit the first photo.
        assertEquals(1, flipper.getDisplayedChild());
    }

    @Test
    public void aSwipeBeforeThePhotosHaveLoadedIsIgnored() throws Exception {
        savePhotos(3);
        Intent open = new Intent(context, ImageActivity.class).putExtra("position", 1);
        ActivityController<ImageActivity> controller = Robolectric.buildActivity(ImageActivity.class, open).create();

        // Only create has run, so this swipe comes before the photos load.
        swipe(controller.get(), 200, 20);

        ViewFlipper flipper = controller.start().resume().visible().get().findViewById(R.id.view_flipper);
        waitUntil(() -> flipper.getChildCount() > 0);
        // The early swipe moved nothing, and the viewer shows the position from the intent.
        assertEquals(1, flipper.getDisplayedChild());
    }

    @Test
    public void shareSendsTheShownPhotosFile() throws Exception {
        File[] photos = savePhotos(2);
        ImageActivity viewer = openViewer(1);
        // Position 1 is the older photo, photos[0]; swiping back shows position 0, the newer
        // photos[1].
        swipe(viewer, 20, 200);

        viewer.findViewById(R.id.share_button).performClick();

        // Sharing starts a chooser that wraps the ACTION_SEND intent.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(photos[1]), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
