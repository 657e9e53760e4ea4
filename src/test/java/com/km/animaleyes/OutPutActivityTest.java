/*
 * Robolectric tests of OutPutActivity, fed a plain white 100 by 30 photo. They cover the six-row
 * strip it shows, the animated and transition modes, the animal chooser dialog with its page
 * indicator, and saving to JPEG or GIF. Pixel checks go through assertBlend, which models each
 * shown pixel as an animal placeholder drawn on black at one alpha with the white photo at another
 * alpha over it. Each row or frame is therefore identified by its pair of alphas.
 */
package com.km.animaleyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.km.animaleyes.tab.StoragePaths;
import com.km.animaleyes.util.FramePreferences;
import com.km.eyecolorchange.R;
import com.km.testsupport.TestMediaProvider;
import com.km.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OutPutActivityTest {

    /** The colours at the middle of the animal placeholders. */
    private static final int[] ANIMALS = { 0xFFE53935, 0xFF43A047, 0xFF1E88E5 };
    private static final int PHOTO = Color.WHITE;

    private OutPutActivity start() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
        Bitmap b = Bitmap.createBitmap(100, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(PHOTO);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra("image-path", photo.getPath());
        OutPutActivity activity = Robolectric.buildActivity(OutPutActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Bitmap shown(OutPutActivity activity) {
        ImageView output = activity.findViewById(R.id.outputview);
        return ((BitmapDrawable) output.getDrawable()).getBitmap();
    }

    /** The animal drawn with animalAlpha on black, then the photo with photoAlpha over it. */
    private static void assertBlend(int animal, int animalAlpha, int photoAlpha, int actual, int tolerance) {
        int[] shifts = { 16, 8, 0 };
        for (int shift : shifts) {
            // Shifts 16, 8 and 0 pick out red, green and blue. For animal 0xFFE53935 at alpha 40
            // and the photo at 210, the red under the photo is 229·40/255 ≈ 35.9, giving 210 +
            // 35.9·45/255 ≈ 216.3.
            float under = ((animal >> shift) & 0xFF) * animalAlpha / 255f;
            float expected = ((PHOTO >> shift) & 0xFF) * photoAlpha / 255f + under * (255 - photoAlpha) / 255f;
            assertEquals(expected, (actual >> shift) & 0xFF, tolerance);
        }
    }

    private static String awaitToast() throws InterruptedException {
        // Waits up to ten seconds for a toast, running the main looper between checks, then resets
        // so that the next call waits for a new toast.
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    @Test
    public void stripOfSixBlendsAnimatedModeStepsAndTransitionModeReturns() throws Exception {
        OutPutActivity activity = start();
        Bitmap strip = shown(activity);
        assertEquals(493, strip.getWidth());
        assertEquals(136 * 6, strip.getHeight());
        // Row r is centred at y 136r+68 and blends the first animal at alpha 40(r+1) under the
        // photo at 210−40r. This runs from 40/210 in the top row to 240/10 in the last.
        for (int row = 0; row < 6; row++)
            assertBlend(ANIMALS[0], 40 * (row + 1), 210 - 40 * row, strip.getPixel(246, 136 * row + 68), 10);

        activity.findViewById(R.id.btn_animated).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Animated mode shows one frame, 136 pixels high, at a time. Frame f has alphas 40f and
        // 250−40f, so the seven frames run from 0/250 to 240/10, and after seven 200 ms steps the
        // loop is back at 0/250.
        for (int frame = 0; frame < 7; frame++) {
            assertEquals(136, shown(activity).getHeight());
            assertBlend(ANIMALS[0], 40 * frame, 250 - 40 * frame, shown(activity).getPixel(246, 68), 10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertBlend(ANIMALS[0], 0, 250, shown(activity).getPixel(246, 68), 10);
        // A second tap while it plays restarts the one loop, still a frame each 200 ms.
        activity.findViewById(R.id.btn_animated).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertBlend(ANIMALS[0], 40, 210, shown(activity).getPixel(246, 68), 10);

        activity.findViewById(R.id.btn_transition).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(136 * 6, shown(activity).getHeight());
    }

    /** Which dot of the indicator is drawn in the current page's colour. */
    private static int markedDot(CirclePageIndicator indicator) {
        Bitmap b = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(b));
        // Scans the middle row. A dot starts where a fully opaque pixel follows a less opaque one,
        // so dot counts from −1 to 2 over three dots, and marked takes the index of the dot that
        // holds a dark grey pixel.
        int y = b.getHeight() / 2, dot = -1, marked = -1;
        for (int x = 1; x < b.getWidth(); x++) {
            if (Color.alpha(b.getPixel(x, y)) == 255 && Color.alpha(b.getPixel(x - 1, y)) < 255)
                dot++;
            if (b.getPixel(x, y) == Color.DKGRAY)
                marked = dot;
        }
        assertEquals(2, dot);
        return marked;
    }

    @Test
    public void chooserOpensOnSavedAnimalIndicatorFollowsAndDoneRedraws() throws Exception {
        // A saved index of 1 should open the activity on the second animal.
        FramePreferences.setFrameIndex(RuntimeEnvironment.getApplication(), 1);
        OutPutActivity activity = start();
        assertBlend(ANIMALS[1], 40, 210, shown(activity).getPixel(246, 68), 10);

        activity.findViewById(R.id.btn_change_animal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewPager pager = dialog.findViewById(R.id.pager);
        CirclePageIndicator indicator = dialog.findViewById(R.id.indicator);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, markedDot(indicator));
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, markedDot(indicator));

        dialog.findViewById(R.id.buttonBackgroundDone).performClick();
        assertFalse(dialog.isShowing());
        assertBlend(ANIMALS[2], 40, 210, shown(activity).getPixel(246, 68), 10);
        assertEquals(2, FramePreferences.getFrameIndex(activity));
    }

    /** The number of images in a GIF, counted by walking its blocks. */
    private static int gifFrames(byte[] gif) {
        // Skips the 13 leading bytes. When the top bit of byte 10 is set, it also skips a colour
        // table of 3 << (n + 1) bytes, where n is that byte's low three bits; for n = 7 that is
        // 768 bytes.
        int p = 13 + ((gif[10] & 0x80) != 0 ? 3 << ((gif[10] & 7) + 1) : 0), frames = 0;
        while (gif[p] != 0x3B) {
            // A block starting with 0x2C counts as an image, and its first 11 bytes plus any local
            // table of the same form are skipped. Any other block skips only its two leading
            // bytes.
            if (gif[p] == 0x2C) {
                frames++;
                int flags = gif[p + 9];
                p += 11 + ((flags & 0x80) != 0 ? 3 << ((flags & 7) + 1) : 0);
            } else {
                p += 2;
            }
            // Next come sub-blocks, each led by its length byte, which are skipped up to a zero
            // length; the zero is then stepped over.
            while (gif[p] != 0)
                p += (gif[p] & 0xFF) + 1;
            p++;
        }
        return frames;
    }

    @Test
    public void savesStripAsJpegAndAnimationAsGifAndReportsFailure() throws Exception {
        TestMediaProvider media = TestMediaProvider.register();
        OutPutActivity activity = start();
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(activity.getString(R.string.text_funny_eyes_successfully_saved_to_gallery), awaitToast());
        Bitmap jpeg = BitmapFactory.decodeFile((String) media.rows.get(0).get("_data"));
        assertEquals(136 * 6, jpeg.getHeight());
        // The last row is checked with a wider tolerance to allow for JPEG loss.
        assertBlend(ANIMALS[0], 240, 10, jpeg.getPixel(246, 136 * 5 + 68), 14);

        File gifs = new File(StoragePaths.GIFS_DIRECTORY);
        activity.findViewById(R.id.btn_animated).performClick();
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("saved sucessfully", awaitToast());
        File[] saved = gifs.listFiles();
        assertEquals(1, saved.length);
        assertEquals(6, gifFrames(Files.readAllBytes(saved[0].toPath())));
        Bitmap first = ImageDecoder.decodeBitmap(ImageDecoder.createSource(saved[0]));
        assertBlend(ANIMALS[0], 40, 210, first.getPixel(246, 68), 14);

        saved[0].delete();
        // A plain file put where the GIF directory was makes the next save fail. It is removed at
        // the end so the directory can be made again.
        assertTrue(gifs.delete() && gifs.createNewFile());
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("saving failed", awaitToast());
        gifs.delete();
    }
}
