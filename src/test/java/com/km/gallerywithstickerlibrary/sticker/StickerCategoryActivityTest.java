/*
 * Tests the sticker category and selection screens against the stub server. Each test resets the
 * sticker cache, drives an activity through Robolectric and polls the main looper with Await until
 * the downloaded icons show their expected centre colours. A tap on a category starts the
 * selection screen for a result. That screen's result intent is then fed back to the category
 * screen, so the path from category to chosen stickers to the category screen's own result is
 * checked end to end.
 */
package com.km.gallerywithstickerlibrary.sticker;

import static com.km.testsupport.Await.centreColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.gallerywithstickerlibrary.R;
import com.km.stubserver.StubServer;
import com.km.testsupport.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StickerCategoryActivityTest {
    /**
     * Prefix of every expected sticker path; a picked sticker comes back as this plus its file
     * name.
     */
    private static final String HATS = "https://stickers.example/v1/hats/";

    /**
     * StubServer.install returns at once after its first call in the JVM, so each test can call
     * it. Emptying StickerCache's category list and per-file sticker map keeps one test from
     * seeing categories or stickers left by another.
     */
    @Before
    public void startServerWithEmptyCache() throws Exception {
        StubServer.install();
        StickerCache.categories = new ArrayList<>();
        StickerCache.stickersByFile.clear();
    }

    /**
     * Gives null until the grid has laid out that many children; centreColour turns null into 0,
     * so an Await condition keeps polling instead of failing.
     */
    private static ImageView image(GridView grid, int position) {
        return position < grid.getChildCount() ? grid.getChildAt(position).findViewById(R.id.imageView1) : null;
    }

    /** Opens the category screen and waits for both categories with their icons. */
    private static StickerCategoryActivity categories(Intent intent) throws Exception {
        // The wait below needs both icons; a single colour check could pass while the second icon
        // is still loading.
        StickerCategoryActivity activity = Robolectric.buildActivity(StickerCategoryActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.gridStickersCategory);
        Await.until(() -> centreColour(image(grid, 0)) == 0xFFFF0000 && centreColour(image(grid, 1)) == 0xFF00AA00);
        return activity;
    }

    /** Taps the first category (Hats) and opens the selection screen it asked for. */
    private static StickerSelectionActivity openHats(StickerCategoryActivity categories, Intent[] asked) {
        // Returns the selection activity built from exactly the intent the category screen
        // started. It also stores that intent in asked[0], because receiveResult later has to be
        // given the same intent to reach the category screen's result handling.
        GridView grid = categories.findViewById(R.id.gridStickersCategory);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(categories).getNextStartedActivityForResult();
        // The category screen must start the selection for a result with this request code.
        assertEquals(1001, started.requestCode);
        asked[0] = started.intent;
        return Robolectric.buildActivity(StickerSelectionActivity.class, started.intent).setup().get();
    }

    @Test
    public void listsIndexCategoriesOrClosesWithToastWhenOffline() throws Exception {
        // The real active network is saved so the online half of the test can put it back after
        // the null network has made the screen finish.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        StickerCategoryActivity offline = Robolectric.setupActivity(StickerCategoryActivity.class);
        assertEquals(offline.getString(R.string.check_ntwrk), ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());

        // Without restoring the network, this second screen would also close with the toast.
        shadowOf(network).setActiveNetworkInfo(online);
        GridView grid = categories(new Intent()).findViewById(R.id.gridStickersCategory);
        assertEquals(2, grid.getCount());
        assertEquals("Hats", ((TextView) grid.getChildAt(0).findViewById(R.id.textviewStickername)).getText().toString());
        assertEquals("Glasses", ((TextView) grid.getChildAt(1).findViewById(R.id.textviewStickername)).getText().toString());
    }

    @Test
    public void doneReturnsCheckedStickersThroughTheCategoryScreen() throws Exception {
        StickerCategoryActivity categories = categories(new Intent());
        Intent[] asked = new Intent[1];
        StickerSelectionActivity selection = openHats(categories, asked);
        GridView grid = selection.findViewById(R.id.gridStickersCategory);
        // Positions 0 and 2 must both show their icons before any toggle is tapped, so the rows
        // exist and hold their stickers.
        Await.until(() -> centreColour(image(grid, 0)) == 0xFF0000FF && centreColour(image(grid, 2)) == 0xFF222222);

        // Done with nothing checked only warns; the selection stays open.
        selection.findViewById(R.id.imageviewDone).performClick();
        assertEquals(selection.getString(R.string.please_select_stickers), ShadowToast.getTextOfLatestToast());
        grid.getChildAt(0).findViewById(R.id.toggleButton1).performClick();
        grid.getChildAt(2).findViewById(R.id.toggleButton1).performClick();
        selection.findViewById(R.id.imageviewDone).performClick();
        assertTrue(selection.isFinishing());
        Intent picked = shadowOf(selection).getResultIntent();
        // Checked stickers come back in grid order: position 0 is cap.png and position 2 is
        // tophat.png, each with the HATS prefix.
        assertEquals(Arrays.asList(HATS + "cap.png", HATS + "tophat.png"), picked.getStringArrayListExtra("StickerpathList"));

        // Hands the picked list to the category screen as if the selection screen had returned.
        // The category screen must finish with RESULT_OK and pass the same list on.
        shadowOf(categories).receiveResult(asked[0], Activity.RESULT_OK, picked);
        assertTrue(categories.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(categories).getResultCode());
        assertEquals(Arrays.asList(HATS + "cap.png", HATS + "tophat.png"),
                shadowOf(categories).getResultIntent().getStringArrayListExtra("StickerpathList"));
    }

    @Test
    public void doneBeforeStickersArriveAsksToSelectSome() {
        // A do-nothing executor keeps the sticker download from ever running, so the grid stays
        // empty when Done is tapped.
        ShadowPausedAsyncTask.overrideExecutor(download -> { });
        StickerSelectionActivity selection = Robolectric.buildActivity(StickerSelectionActivity.class,
                new Intent().putExtra("filename", "Hats").putExtra("jsonPath", "https://stickers.example/v1/hats.json")).setup().get();
        selection.findViewById(R.id.imageviewDone).performClick();
        assertEquals(selection.getString(R.string.please_select_stickers), ShadowToast.getTextOfLatestToast());
        assertFalse(selection.isFinishing());
    }

    @Test
    public void callerThemeIdsStyleBackButtonAndTopBarOfBothScreens() throws Exception {
        // The caller passes drawable resource ids under these three extras. The expected centre
        // colours below are those of the given drawables, checked on both screens.
        Intent theme = new Intent().putExtra("back_button", R.drawable.gallery_lib_tab_selected)
                .putExtra("done_button", R.drawable.gallery_lib_bg_topbackground)
                .putExtra("top_bar", R.drawable.gallery_lib_top_background_selected);
        StickerCategoryActivity categories = categories(theme);
        assertEquals(0xFF9FA8DA, centreColour((ImageView) categories.findViewById(R.id.imageviewback)));
        assertEquals(0xFFFFC107, centreColour(categories.findViewById(R.id.topBar).getBackground()));

        StickerSelectionActivity selection = openHats(categories, new Intent[1]);
        assertEquals(0xFF9FA8DA, centreColour((ImageView) selection.findViewById(R.id.imageviewback)));
        assertEquals(0xFFDDDDDD, centreColour((ImageView) selection.findViewById(R.id.imageviewDone)));
        assertEquals(0xFFFFC107, centreColour(selection.findViewById(R.id.topBar).getBackground()));
    }
}
