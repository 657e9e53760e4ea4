/*
 * Robolectric tests of TabActivity's two panels of saved creations and of the preview screens a
 * tap opens. The animations panel reads from the GIF directory and the pictures panel from the
 * eyes directory. Test files are written straight into those directories with chosen modification
 * times, since the panels list files newest first. emptyFolders runs before each test and again
 * inside one to check the empty message. names reads file names back from either grid's adapter,
 * color samples the middle of a drawable, and shareAndDelete drives the share and delete buttons
 * of both preview screens.
 */
package com.km.animaleyes.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.km.eyecolorchange.R;
import com.km.eyecolorchange.example.StartApp;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {

    @Before
    public void emptyFolders() {
        for (String dir : new String[] {StoragePaths.GIFS_DIRECTORY, StoragePaths.ANIMAL_EYES_DIRECTORY}) {
            // mkdirs makes sure both directories exist for the test files. Only plain files are
            // deleted, so a subdirectory would stay.
            new File(dir).mkdirs();
            for (File file : new File(dir).listFiles(File::isFile)) {
                file.delete();
            }
        }
    }

    /** A red frame for 300 ms, then a blue one for a minute. */
    static File gif(String name, long modified) throws Exception {
        File file = new File(StoragePaths.GIFS_DIRECTORY, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Frames are 8 by 8 and each is filled with one colour, so any sample point shows
            // which frame is on.
            GifEncoder encoder = new GifEncoder(out, 8, 8, 0);
            int[] rgb = new int[64];
            Arrays.fill(rgb, 0xFF0000);
            encoder.addImage(rgb, 8, new ImageOptions().setDelay(300, TimeUnit.MILLISECONDS));
            Arrays.fill(rgb, 0x0000FF);
            encoder.addImage(rgb, 8, new ImageOptions().setDelay(1, TimeUnit.MINUTES));
            encoder.finishEncoding();
        }
        // Set after the stream closes, because writing the file sets its modification time to now.
        file.setLastModified(modified);
        return file;
    }

    static File png(String name, long modified) throws Exception {
        File file = new File(StoragePaths.ANIMAL_EYES_DIRECTORY, name);
        // At 12 by 10, a preview whose bitmap is 12 wide shows the file's own pixels.
        Bitmap bitmap = Bitmap.createBitmap(12, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified);
        return file;
    }

    static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            // Items are either PathItem or ImageEntry; any other type fails the cast.
            names.add(new File(item instanceof PathItem ? ((PathItem) item).getPath() : ((ImageEntry) item).getPath()).getName());
        }
        return names;
    }

    static int color(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Bounds must be set before drawing, since a drawable starts with empty bounds.
        drawable.setBounds(0, 0, 8, 8);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(4, 4);
    }

    @Test
    public void panelsListSavedFilesNewestFirstOrShowTheEmptyMessage() throws Exception {
        // The order comes from the times, not the names: new.gif at 2,000,000 ms lists before
        // old.gif at 1,000,000 ms, and new.png at 3,000,000 ms lists before old.png.
        gif("old.gif", 1_000_000);
        gif("new.gif", 2_000_000);
        png("old.png", 1_000_000);
        png("new.png", 3_000_000);
        TabActivity tab = Robolectric.setupActivity(TabActivity.class);
        GridView animations = tab.findViewById(R.id.gridview_local_photo);
        assertEquals(Arrays.asList("new.gif", "old.gif"), names(animations));
        shadowOf(Looper.getMainLooper()).idle();
        // A cell is its 120dp picture and padding, with no toggle over the picture.
        assertEquals(Math.round(124 * tab.getResources().getDisplayMetrics().density), animations.getChildAt(0).getHeight());
        assertFalse(animations.getChildAt(0).findViewById(R.id.toggleButton1).isShown());
        assertFalse(tab.findViewById(R.id.layout_remote_photo).isShown());

        // The remote button switches panels: the pictures layout shows and the animations layout
        // hides.
        tab.findViewById(R.id.button_remote_photo).performClick();
        assertTrue(tab.findViewById(R.id.layout_remote_photo).isShown());
        assertFalse(tab.findViewById(R.id.layout_local_photo).isShown());
        assertEquals(Arrays.asList("new.png", "old.png"), names(tab.findViewById(R.id.gridview_web_images)));
        // With files present, the pictures panel's message stays hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.textview_msg).getVisibility());

        // With both directories emptied, a new activity shows the empty-panel message.
        emptyFolders();
        TabActivity empty = Robolectric.setupActivity(TabActivity.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.textview_msg_one).getVisibility());
        assertTrue(empty.findViewById(R.id.textview_msg_one).isShown());
    }

    @Test
    public void savedCreationsAreAStartScreen() throws Exception {
        assertTrue(StartApp.startLaunchers().contains(new File("target/screenshots", "TabActivity.png")));
    }

    @Test
    public void tappedGifPlaysInThePreviewWhichSharesAndDeletesIt() throws Exception {
        gif("old.gif", 1_000_000);
        File file = gif("new.gif", 2_000_000);
        ActivityController<TabActivity> tab = Robolectric.buildActivity(TabActivity.class).setup();
        GridView grid = tab.get().findViewById(R.id.gridview_local_photo);
        // Item 0 is new.gif, the newer file, which shareAndDelete deletes later.
        shadowOf(grid).performItemClick(0);
        Intent opened = shadowOf(tab.get()).getNextStartedActivity();
        // The started intent is replayed into a fresh preview activity, since Robolectric starts
        // no activity by itself.
        AnimatedPreviewActivity preview = Robolectric.buildActivity(AnimatedPreviewActivity.class, opened).setup().get();

        // The preview plays the GIF as an animated drawable set to repeat forever, starting from
        // its red first frame.
        AnimatedImageDrawable playing = (AnimatedImageDrawable) ((ImageView) preview.findViewById(R.id.gif_movie_viewer)).getDrawable();
        assertTrue(playing.isRunning());
        assertEquals(AnimatedImageDrawable.REPEAT_INFINITE, playing.getRepeatCount());
        assertEquals(Color.RED, color(playing));
        // Half a second is past the 300 ms red frame and well inside the minute-long blue one.
        Thread.sleep(500);
        assertEquals(Color.BLUE, color(playing));

        shareAndDelete(preview, file, tab, grid);
    }

    @Test
    public void tappedPictureShowsOnItsScreenWhichSharesAndDeletesIt() throws Exception {
        File file = png("new.png", 2_000_000);
        png("old.png", 1_000_000);
        ActivityController<TabActivity> tab = Robolectric.buildActivity(TabActivity.class).setup();
        tab.get().findViewById(R.id.button_remote_photo).performClick();
        GridView grid = tab.get().findViewById(R.id.gridview_web_images);
        shadowOf(grid).performItemClick(0);
        Intent opened = shadowOf(tab.get()).getNextStartedActivity();
        ImageDisplayScreen screen = Robolectric.buildActivity(ImageDisplayScreen.class, opened).setup().get();

        BitmapDrawable shown = (BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageview_showimage)).getDrawable();
        assertEquals(12, shown.getBitmap().getWidth());
        assertEquals(Color.GREEN, shown.getBitmap().getPixel(5, 5));

        shareAndDelete(screen, file, tab, grid);

        // Reopening on the deleted file gives a drawable with no bitmap, and the screen stays
        // open.
        ImageDisplayScreen missing = Robolectric.buildActivity(ImageDisplayScreen.class, opened).setup().get();
        assertNull(((BitmapDrawable) ((ImageView) missing.findViewById(R.id.imageview_showimage)).getDrawable()).getBitmap());
        assertFalse(missing.isFinishing());
    }

    /** Share sends the file through a chooser; Delete asks, No keeps it, Yes deletes it and closes; the tab rescans on resume. */
    static void shareAndDelete(Activity screen, File file, ActivityController<TabActivity> tab, GridView grid) {
        screen.findViewById(R.id.button_tab_share).performClick();
        // Share is checked through the chooser's wrapped intent, a send whose stream is the file's
        // Uri.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        screen.findViewById(R.id.button_tab_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The main looper runs after each answer so the dialog's handling finishes before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(file.exists());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.button_tab_delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertTrue(screen.isFinishing());
        assertEquals("Creation deleted.", ShadowToast.getTextOfLatestToast());

        // The grid still lists the deleted file until the tab pauses, resumes and rescans, which
        // leaves only the other file.
        assertTrue(names(grid).contains(file.getName()));
        tab.pause().resume();
        assertEquals(1, names(grid).size());
        assertFalse(names(grid).contains(file.getName()));
    }
}
