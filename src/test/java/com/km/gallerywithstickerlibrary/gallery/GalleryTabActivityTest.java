/*
 * Tests GalleryTabActivity, the picker that shows its title extra and finishes with the chosen
 * picture's file in the path result extra. The local tab lists pictures from the test media
 * provider. StubServer is installed before every test for the web search and background tabs, and
 * with neither tab flag set all three tab buttons are gone. Pictures appear asynchronously, so the
 * tests wait on grid cells' centre colours before tapping, then decode the returned file to check
 * its colour.
 */
package com.km.gallerywithstickerlibrary.gallery;

import static com.km.testsupport.Await.centreColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.km.gallerywithstickerlibrary.R;
import com.km.stubserver.StubServer;
import com.km.testsupport.Await;
import com.km.testsupport.TestMediaProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryTabActivityTest {
    private static final int SKY = 0xFF87CEEB;

    @Before
    public void startServer() throws Exception {
        StubServer.install();
    }

    private static GalleryTabActivity open(String extra) {
        Intent intent = new Intent().putExtra(GalleryIntentKeys.TITLE, "Pick one");
        // Every screen gets the title Pick one, and a non-null extra is added as a true boolean
        // flag.
        return Robolectric.buildActivity(GalleryTabActivity.class, extra == null ? intent : intent.putExtra(extra, true))
                .setup().get();
    }

    /** Waits for the pick to finish the screen and returns the picked file's centre colour. */
    private static int pickedColour(GalleryTabActivity activity) throws Exception {
        Await.until(activity::isFinishing);
        // The result code and path extra are read from the shadow once the screen has finished.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap picked;
        try (FileInputStream in = new FileInputStream(shadowOf(activity).getResultIntent().getStringExtra("path"))) {
            picked = BitmapFactory.decodeStream(in);
        }
        return picked.getPixel(picked.getWidth() / 2, picked.getHeight() / 2);
    }

    @Test
    public void localTabShowsTitleAndNewestPicturesFirstAndReturnsTappedPath() throws Exception {
        TestMediaProvider media = TestMediaProvider.register();
        File older = picture("older.png", Color.RED);
        File newer = picture("newer.png", Color.BLUE);
        media.addImage(older, "Camera", "1", 100);
        // The last addImage argument orders the grid, so blue, added with 200, must come before
        // red with 100.
        media.addImage(newer, "Camera", "1", 200);

        GalleryTabActivity activity = open(null);
        assertEquals("Pick one", ((TextView) activity.findViewById(R.id.gallery_lib_txtTitle)).getText().toString());
        GridView grid = (GridView) ((ViewGroup) activity.findViewById(R.id.layoutGalleryPhoto)).getChildAt(0);
        Await.until(() -> centreColour(grid, 0) == Color.BLUE && centreColour(grid, 1) == Color.RED);
        // Taps position 1, the older red picture, passing 1 as its id as well.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The path is already in the result intent when the tap returns; the wait for finishing
        // comes afterwards.
        assertEquals(older.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
        assertEquals(Color.RED, pickedColour(activity));
    }

    @Test
    public void webSearchShowsMatchesAndReturnsDownloadedPictureWithLicence() throws Exception {
        GalleryTabActivity activity = open(GalleryIntentKeys.SHOW_WEB_SEARCH_TAB);
        activity.findViewById(R.id.gallery_lib_webSearchTab).performClick();
        View search = activity.findViewById(R.id.btnSearch);
        // Searching with an empty box must only show the prompt toast.
        search.performClick();
        assertEquals(activity.getString(R.string.msg_enter_some_text_for_search), ShadowToast.getTextOfLatestToast());

        EditText text = activity.findViewById(R.id.txtViewSearch);
        text.setText("zebra");
        // The keyboard's Go action starts a search just as the button does.
        text.onEditorAction(EditorInfo.IME_ACTION_GO);
        // The zebra search must end with textWarn2 visible, and the later rose search hides it
        // again.
        Await.until(() -> activity.findViewById(R.id.textWarn2).getVisibility() == View.VISIBLE);

        text.setText("rose");
        search.performClick();
        GridView grid = activity.findViewById(R.id.gridView);
        Await.until(() -> centreColour(grid, 0) == Color.RED && centreColour(grid, 1) == Color.YELLOW);
        assertEquals(2, grid.getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.textWarn2).getVisibility());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(Color.YELLOW, pickedColour(activity));
        // The licence extra is GalleryConstants.LICENCE_PREFIX followed by an owner id string.
        assertEquals(GalleryConstants.LICENCE_PREFIX + "27182818@N05", shadowOf(activity).getResultIntent().getStringExtra("licence"));
    }

    @Test
    public void backgroundTabShowsForestThenTappedThemeAndReturnsDownloadedPicture() throws Exception {
        GalleryTabActivity activity = open(GalleryIntentKeys.SHOW_TOP_BACKGROUND_TAB);
        activity.findViewById(R.id.gallery_lib_topBackgroundTab).performClick();
        GridView grid = (GridView) ((ViewGroup) activity.findViewById(R.id.layout_remote_photo)).getChildAt(0);
        // The background tab fills its grid before any theme is tapped, so its first two cells are
        // checked as soon as they load.
        Await.until(() -> centreColour(grid, 0) == 0xFF8B4513 && centreColour(grid, 1) == 0xFF006400);

        activity.findViewById(R.id.imageButtonTaj).performClick();
        // Tapping the theme button replaces the grid with a single picture.
        Await.until(() -> grid.getCount() == 1 && centreColour(grid, 0) == 0xFFFFFFF0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(0xFFFFFFF0, pickedColour(activity));
        // Background pictures come back without any licence extra.
        assertFalse(shadowOf(activity).getResultIntent().hasExtra("licence"));
    }

    @Test
    public void withNeitherTabAskedTheTabBarIsHidden() {
        // With no tab flag given, all three tab buttons are gone.
        GalleryTabActivity activity = open(null);
        for (int tab : new int[] {R.id.gallery_lib_galleryTab, R.id.gallery_lib_webSearchTab, R.id.gallery_lib_topBackgroundTab}) {
            assertEquals(View.GONE, activity.findViewById(tab).getVisibility());
        }
    }

    private static File picture(String name, int colour) throws Exception {
        return TestMediaProvider.picture(name, 30, 20, colour);
    }
}
