/*
 * Tests GalleryMultiSelectionActivity against a media provider holding three one-colour pictures
 * in two albums. In single mode a tap finishes with that picture's path. In multi mode, taps
 * collect pictures across albums into a counter and a bottom strip, within the minimum and maximum
 * extras, and done returns them in order. CursorsProvider keeps every cursor so the album test can
 * check that each query was closed. Pictures load asynchronously, so checks wait on the drawn
 * colour while idling the main looper.
 */
package com.km.gallerywithstickerlibrary.multiselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.km.gallerywithstickerlibrary.R;
import com.km.gallerywithstickerlibrary.gallery.GalleryIntentKeys;
import com.km.testsupport.TestMediaProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryMultiSelectionActivityTest {
    private File red, green, blue;
    /**
     * Replaced before each test by addPicturesInTwoAlbums.
     */
    private CursorsProvider media;

    /** The media provider, keeping each cursor it hands out. */
    public static class CursorsProvider extends TestMediaProvider {
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each cursor is recorded before it is returned, so the test can later check that the
            // activity closed every one.
            cursors.add(super.query(uri, projection, selection, args, order));
            return cursors.get(cursors.size() - 1);
        }
    }

    @Before
    public void addPicturesInTwoAlbums() throws Exception {
        // Registered under MediaStore.AUTHORITY, so the activity's media queries reach this
        // provider.
        media = Robolectric.setupContentProvider(CursorsProvider.class, MediaStore.AUTHORITY);
        red = picture("red.png", Color.RED);
        green = picture("green.png", Color.GREEN);
        blue = picture("blue.png", Color.BLUE);
        // Beach has more pictures, but Camera is chosen first.
        media.addImage(green, "Beach", "20", 1);
        media.addImage(blue, "Beach", "20", 2);
        // The last argument orders pictures within an album, so Beach shows blue (2) before green
        // (1).
        media.addImage(red, "Camera", "10", 3);
    }

    @Test
    public void albumListChoosesCameraAndTapShowsOtherAlbumClosingEachQuery() throws Exception {
        GalleryMultiSelectionActivity activity = start(new Intent());
        ListView albums = activity.findViewById(R.id.listViewImage);
        GridView grid = activity.findViewById(R.id.gridGallery);
        assertEquals("Beach", ((TextView) albums.getChildAt(0).findViewById(R.id.albumName)).getText().toString());
        assertEquals("Camera", ((TextView) albums.getChildAt(1).findViewById(R.id.albumName)).getText().toString());
        // The chosen album's row gets the 0xFFFFA000 background, and the other row gets none.
        assertEquals(Color.TRANSPARENT, colourOf(albums.getChildAt(0).getBackground()));
        assertEquals(0xFFFFA000, colourOf(albums.getChildAt(1).getBackground()));
        assertEquals(1, grid.getCount());
        assertEquals(Color.RED, shownColour(grid.getChildAt(0), R.id.imageView1, Color.RED));
        // In single mode the item's toggle is not shown.
        assertFalse(grid.getChildAt(0).findViewById(R.id.toggleButton1).isShown());

        // Tapping Beach reloads the grid, and idling runs the posted update.
        shadowOf(albums).performItemClick(0);
        idle();
        assertEquals(2, grid.getCount());
        assertEquals(Color.BLUE, shownColour(grid.getChildAt(0), R.id.imageView1, Color.BLUE));
        assertEquals(Color.GREEN, shownColour(grid.getChildAt(1), R.id.imageView1, Color.GREEN));
        // Every cursor the provider handed out must be closed by now.
        for (Cursor cursor : media.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void singleModeTapFinishesWithPath() {
        GalleryMultiSelectionActivity activity = start(new Intent());
        // The scollBottom view is gone in single mode.
        assertEquals(View.GONE, activity.findViewById(R.id.scollBottom).getVisibility());
        shadowOf((GridView) activity.findViewById(R.id.gridGallery)).performItemClick(0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(red.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void multiModeCollectsBetweenMinAndMaxAndDoneReturnsThem() throws Exception {
        // Min and max are both 2, so exactly two pictures must be chosen.
        GalleryMultiSelectionActivity activity = start(new Intent().putExtra(GalleryIntentKeys.MULTI_MODE, true)
                .putExtra(GalleryIntentKeys.MIN_COUNT, 2).putExtra(GalleryIntentKeys.MAX_COUNT, 2));
        GridView grid = activity.findViewById(R.id.gridGallery);
        TextView counter = activity.findViewById(R.id.textview_photo_counter);
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.hListView1)).getChildAt(0);
        View done = activity.findViewById(R.id.imageDone1);

        shadowOf(grid).performItemClick(0);
        assertEquals("1 photo is selected", counter.getText().toString());
        // Pressing done with one of the required two shows a toast and keeps the screen open.
        done.performClick();
        assertEquals("Select at least 2 photos", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The selection survives the switch to Beach, where picking blue makes the count two.
        shadowOf((ListView) activity.findViewById(R.id.listViewImage)).performItemClick(0);
        idle();
        shadowOf(grid).performItemClick(0);
        assertEquals("2 photos are selected", counter.getText().toString());
        // A third pick exceeds the maximum, so it is refused with a toast and the strip stays at
        // two.
        shadowOf(grid).performItemClick(1);
        assertEquals("Maximum 2 photos can be selected", ShadowToast.getTextOfLatestToast());
        assertEquals(2, strip.getChildCount());

        // Tapping red's strip entry deselects it, so blue moves to the front of the strip.
        strip.getChildAt(0).performClick();
        assertEquals("1 photo is selected", counter.getText().toString());
        assertEquals(Color.BLUE, shownColour(strip.getChildAt(0), R.id.image, Color.BLUE));
        shadowOf(grid).performItemClick(1);
        done.performClick();
        assertTrue(activity.isFinishing());
        // The result keeps the order of selection: blue first, then green.
        assertEquals(Arrays.asList(blue.getAbsolutePath(), green.getAbsolutePath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("arrayImage"));
    }

    private static GalleryMultiSelectionActivity start(Intent extras) {
        // The test's extras go into an explicit intent for the activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryMultiSelectionActivity.class).putExtras(extras);
        GalleryMultiSelectionActivity activity = Robolectric.buildActivity(GalleryMultiSelectionActivity.class, intent).setup().get();
        // Idling once lets the album and grid updates posted during setup run before the test
        // reads the views.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File picture(String name, int colour) throws Exception {
        return TestMediaProvider.picture(name, 30, 20, colour);
    }

    /** Waits for the image loader to show a picture in the item's image view, and returns its colour. */
    private static int shownColour(View item, int imageId, int expected) throws InterruptedException {
        ImageView image = item.findViewById(imageId);
        // Polls at most 250 times at 20 ms, about five seconds, idling each time so that results
        // the loader posts to the main looper are applied.
        for (int i = 0; i < 250 && colourOf(image.getDrawable()) != expected; i++) {
            Thread.sleep(20);
            idle();
        }
        // Returns the current colour even when it never matched, so the caller's assertion shows
        // what was actually drawn.
        return colourOf(image.getDrawable());
    }

    private static int colourOf(Drawable drawable) {
        if (drawable == null) {
            // A missing drawable reads as 0, the same value as Color.TRANSPARENT.
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Rect shown = drawable.copyBounds();
        // The drawable is drawn into a 4x4 bitmap, sampled at (2, 2), and its bounds are then
        // restored so the view keeps drawing it at its own size.
        drawable.setBounds(0, 0, 4, 4);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(shown);
        return bitmap.getPixel(2, 2);
    }
}
