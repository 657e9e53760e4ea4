/*
 * Robolectric tests of AddEmojiActivity, run on a configured phone-size screen and driven through
 * the shared EyeEditing helpers. One test checks the bar's emoji icons. It then saves before and
 * after choosing emoji 1 and compares 60 x 60 boxes of the saved PNGs at both eyes and between
 * them. The other tests run the background fill inline to check that the auto-mode result still
 * shows, and erase while an eye hangs over the view's edge.
 */
package com.km.eyecolorchange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.km.eyecolorchange.image.BottomBarBuilder;
import com.km.eyecolorchange.model.EyeResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddEmojiActivityTest {

    @Test
    public void chosenEmojiDrawnOnBothEyesAndSavedAsPng() throws Exception {
        // The default editor uses mode 2 with eyes at 200,200 and 400,200 on the grey 600x400
        // picture.
        AddEmojiActivity activity = EyeEditing.startEditor(AddEmojiActivity.class);
        ViewGroup bar = activity.findViewById(R.id.linearLayout_Eye);
        // The bar has exactly one entry per emoji.
        assertEquals(EyeResources.emojis.length, bar.getChildCount());
        ImageView icon = (ImageView) ((ViewGroup) bar.getChildAt(1)).getChildAt(0);
        assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap()
                .sameAs(BottomBarBuilder.renderText(EyeResources.emojis[1], 256)));

        // The folder keeps earlier files, so the expected count grows from 1 to 2 within the test.
        Bitmap first = save(activity, 1);
        EyeEditing.chooseIcon(activity, 1);
        Bitmap chosen = save(activity, 2);
        int[] left = eye(chosen, 200);
        assertArrayEquals(left, eye(chosen, 400));
        assertArrayEquals(eye(first, 200), eye(first, 400));
        assertFalse(Arrays.equals(left, eye(first, 200)));
        assertTrue(Arrays.stream(left).anyMatch(c -> c != EyeEditing.GREY));
        // The box at x 300 (270 to 330) lies between the eyes and must stay exactly grey.
        assertTrue(Arrays.stream(eye(chosen, 300)).allMatch(c -> c == EyeEditing.GREY));
    }

    /** The fill's result reaches the view after the editor has set its emoji, even when the background work ends first. */
    @Test
    public void autoModeFillEndingBeforeTheEmojiIsSetStillShows() throws Exception {
        // Runs the background work on the calling thread, so it finishes before the editor has set
        // its emoji.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Mode 1 with eyes at y 180 on irisFace. The check only needs the irises to differ from
        // their own dark 0xFF202020.
        AddEmojiActivity activity = EyeEditing.startEditor(AddEmojiActivity.class, 1, EyeEditing.irisFace(), 180);
        EyeEditing.checkIrises(activity.findViewById(R.id.eyechangerview), c -> c != 0xFF202020);
    }

    @Test
    public void erasingWithAnEyeDraggedOverTheEdgeKeepsItsPartOnTheView() throws Exception {
        EyeEditing.eraseWithAnEyeOverTheEdge(EyeEditing.startEditor(AddEmojiActivity.class));
    }

    /** Saves and returns the newest PNG under EyeColorChange/, checking how many there are. */
    private static Bitmap save(AddEmojiActivity activity, int count) throws Exception {
        EyeEditing.save(activity, activity.getString(R.string.saving_success));
        File[] files = new File(Environment.getExternalStorageDirectory(), "EyeColorChange").listFiles();
        assertEquals(count, files.length);
        // Sorts by path, and the last name is taken as the newest file.
        Arrays.sort(files);
        assertTrue(files[count - 1].getName().endsWith(".png"));
        return BitmapFactory.decodeFile(files[count - 1].getPath());
    }

    /** The pixels of a 60 x 60 box of the picture around (x, 200). */
    private static int[] eye(Bitmap saved, int x) {
        // Saved width over 600 maps picture units to saved pixels. For example, a 300-wide save
        // gives s = 0.5: a 30-pixel side and a box starting at ((x-30)/2, 85).
        float s = saved.getWidth() / (float) EyeEditing.W;
        int side = (int) (60 * s);
        int[] pixels = new int[side * side];
        // The stride equals the width, so rows are packed end to end in the array.
        saved.getPixels(pixels, 0, side, (int) ((x - 30) * s), (int) (170 * s), side, side);
        return pixels;
    }
}
