/*
 * Robolectric tests of SwapWithEmojiActivity. Each test puts eye entries into the static
 * ShadowFaceDetector.faces list, writes a 320x470 grey PNG (or plain text) to the cache folder and
 * starts the activity on it through open. It then checks the stickers in stickerView, renders that
 * view into a bitmap, drives it with multi-pointer touches built by touch, or reads the PNG that
 * Save writes. The activity field and the face list are shared by all helpers, so a test must fill
 * the list before calling open and call open before any other helper. Each entry is the eyes' mid
 * point x, y and their distance.
 */
package com.km.emojieyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.km.emojieyes.sticker.EmojiSticker;
import com.km.emojieyes.sticker.ImageSticker;
import com.km.emojieyes.sticker.TextSticker;
import com.km.eyecolorchange.R;
import com.km.eyecolorchange.model.EyeResources;
import com.km.testsupport.ShadowFaceDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The screen is 320x470 px; the gray picture has the same size, so it is shown unscaled at 0,0. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFaceDetector.class)
public class SwapWithEmojiActivityTest {
    /**
     * Exact ARGB of the picture; the saved PNG is lossless, so its untouched pixels can be
     * compared with equals.
     */
    private static final int PICTURE = 0xFF808080;
    private SwapWithEmojiActivity activity;

    @Before
    public void noFaces() {
        // The list is static and outlives a test, so entries added by an earlier test would
        // otherwise reach this one's detection.
        ShadowFaceDetector.faces.clear();
    }

    /** Opens the screen on a picture file and waits for the face detection (or save) task. */
    private SwapWithEmojiActivity open(boolean readable) throws Exception {
        // The same path is rewritten on each call, so a test may call open several times, each
        // time on a fresh activity.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap picture = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
            picture.eraseColor(PICTURE);
            if (readable) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                // Bytes that are no image make the picture fail to load, which the first test
                // expects to close the screen with a toast.
                out.write("not a picture".getBytes());
            }
        }
        activity = Robolectric.buildActivity(SwapWithEmojiActivity.class,
                new Intent().putExtra("imguri", file.getPath())).setup().get();
        // Detection runs while a progress dialog shows, and stickers are only placed after it
        // closes.
        waitForTask();
        return activity;
    }

    private void waitForTask() throws InterruptedException {
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls up to 500 times at 10 ms, about five seconds. Idling the main looper runs the
        // task's posted result. With no dialog, or one already closed, it returns at once.
        for (int i = 0; i < 500 && progress != null && progress.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private TextSticker onlySticker() {
        assertEquals(1, activity.stickerView.getImages().size());
        // The cast fails with an exception rather than an assertion if the one sticker is not a
        // TextSticker.
        return (TextSticker) activity.stickerView.getImages().get(0);
    }

    private Bitmap render() {
        // Same size as the screen and the picture, so each rendered pixel is the picture pixel at
        // the same coordinates.
        Bitmap shown = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        activity.stickerView.draw(new Canvas(shown));
        return shown;
    }

    /** Sends a touch with one pointer per x,y pair; index is the pointer going down or up. */
    private void touch(int action, int index, float... xy) {
        // Integer division drops an odd trailing value.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Ids equal indexes, so pointer i keeps its id across the events of one gesture.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The pointer index goes into the action's index bits. For example, ACTION_POINTER_DOWN
        // with index 1 becomes 0x105. Precision is 1, and meta state, buttons, device, edge flags,
        // source and flags are all 0.
        activity.stickerView.dispatchTouchEvent(MotionEvent.obtain(0, 0,
                action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT), n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, 0, x, y);
        touch(MotionEvent.ACTION_UP, 0, x, y);
    }

    private void answerDeleteDialog(int button) {
        // Tapped about 2 px from the delete handle at 260,150.
        tap(258, 152);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.delete_confirm_msg), shadowOf(dialog).getMessage());
        dialog.getButton(button).performClick();
        // Idling lets the work posted by the click run before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static boolean near(int pixel, int color) {
        // Sums the channel differences and ignores alpha. For example, 0xFF8A8A8A against PICTURE
        // gives 10+10+10 = 30, which is near.
        return Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                + Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    @Test
    public void emojiSitsOnTheFaceOrInTheMiddleAndUnreadableFileCloses() throws Exception {
        // Eyes' mid point 160,200 and 40 px apart: the face box is 120,160 to 200,240.
        ShadowFaceDetector.faces.add(new float[] {160, 200, 40});
        open(true);
        TextSticker onFace = onlySticker();
        // The box is the mid point ± the eye distance: 160±40 by 200±40. The points tested lie 1
        // px inside its corners, then 2 px outside its left and bottom edges.
        assertTrue(onFace.containsPoint(121, 161) && onFace.containsPoint(199, 239));
        assertFalse(onFace.containsPoint(118, 200) || onFace.containsPoint(160, 242));

        ShadowFaceDetector.faces.clear();
        open(true);
        TextSticker middle = onlySticker();
        // Without faces, the sticker centres on the picture: 320/2 and 470/2.
        assertEquals(160, middle.getCenterX(), 0.01);
        assertEquals(235, middle.getCenterY(), 0.01);
        // Points 99 px left of and above the centre are inside; 101 px to the left is outside.
        assertTrue(middle.containsPoint(61, 136) && !middle.containsPoint(59, 235));

        // The face list is empty here, but the text file fails before any detection.
        open(false);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.not_supported_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stickerWithoutPictureDrawsNothingAndEmojiDrawOutsideGalleryMode() throws Exception {
        ShadowFaceDetector.faces.add(new float[] {160, 200, 40});
        open(true);
        Bitmap withEmoji = render();
        // A sticker that has no picture of its own must leave every pixel unchanged.
        activity.stickerView.getImages().add(0, new ImageSticker());
        assertTrue(render().sameAs(withEmoji));
        // With the gallery flag off, the emoji must still draw exactly as before.
        activity.stickerView.setIsBGGallery(false);
        assertTrue(render().sameAs(withEmoji));
    }

    @Test
    public void tappingAnotherEmojiReplacesTheStickers() throws Exception {
        ShadowFaceDetector.faces.add(new float[] {160, 200, 40});
        open(true);
        TextSticker before = onlySticker();
        ViewGroup bar = activity.findViewById(R.id.linearLayout_Eye);
        ((ViewGroup) bar.getChildAt(1)).getChildAt(0).performClick();

        assertNotSame(before, onlySticker());
        // The expected image is the grey picture with emoji 1 fitted to the face box 120,160 to
        // 200,240. Exact equality also rules out a leftover old sticker and a selection border.
        Bitmap expected = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        expected.eraseColor(PICTURE);
        EmojiSticker glasses = new EmojiSticker(EyeResources.emojis[1], activity.getResources());
        glasses.resize(activity.getResources(), new RectF(120, 160, 200, 240));
        glasses.draw(new Canvas(expected));
        assertTrue(render().sameAs(expected));
    }

    @Test
    public void touchSelectsMovesScalesRotatesAndDeletesAfterConfirm() throws Exception {
        ShadowFaceDetector.faces.add(new float[] {160, 200, 40});
        open(true);
        TextSticker sticker = onlySticker();
        tap(160, 200);
        assertTrue(sticker.isSelected());
        int border = activity.getColor(R.color.colorPrimary);
        // Pixel 160,160 lies on the top edge of the face box, where the selected sticker's border
        // is drawn.
        assertTrue(near(render().getPixel(160, 160), border));

        touch(MotionEvent.ACTION_DOWN, 0, 160, 200);
        touch(MotionEvent.ACTION_MOVE, 0, 180, 230);
        touch(MotionEvent.ACTION_UP, 0, 180, 230);
        // The drag moves the centre by the finger's offset, 20 right and 30 down, from 160,200.
        assertEquals(180, sticker.getCenterX(), 0.01);
        assertEquals(230, sticker.getCenterY(), 0.01);

        // The fingers' distance doubles from 20 to 40 and their line turns a quarter clockwise.
        touch(MotionEvent.ACTION_DOWN, 0, 180, 230);
        // Pointer 1 lands 20 px right of pointer 0.
        touch(MotionEvent.ACTION_POINTER_DOWN, 1, 180, 230, 200, 230);
        // Pointer 1 moves to 40 px straight below pointer 0. The distance goes from 20 to 40,
        // scale 2, and the angle from 0 to π/2 in y-down coordinates.
        touch(MotionEvent.ACTION_MOVE, 0, 180, 230, 180, 270);
        touch(MotionEvent.ACTION_POINTER_UP, 1, 180, 230, 180, 270);
        touch(MotionEvent.ACTION_UP, 0, 180, 230);
        assertEquals(2, sticker.getScaleX(), 0.01);
        assertEquals(Math.PI / 2, sticker.getRotation(), 0.01);
        // Pointer 0 never moved, so the centre stays put.
        assertEquals(180, sticker.getCenterX(), 0.01);

        // The 160 px box turned a quarter puts the delete handle at its drawn top-right, 260,150.
        render();
        // The negative button must close the dialog and keep the sticker; the positive one must
        // remove it.
        answerDeleteDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(sticker, onlySticker());
        answerDeleteDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.stickerView.getImages().isEmpty());
    }

    @Test
    public void saveWritesThePictureWithTheEmojiAndNoBorder() throws Exception {
        ShadowFaceDetector.faces.add(new float[] {160, 200, 40});
        open(true);
        // The sticker is selected before saving, so the border would be drawn if the save kept it.
        tap(160, 200);
        activity.findViewById(R.id.imageView_save).performClick();
        waitForTask();

        File[] saved = new File(Environment.getExternalStorageDirectory(), "EyeColorChange").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(320, png.getWidth());
        // The pixel at 10,10 lies outside the face box and is compared exactly.
        assertEquals(PICTURE, png.getPixel(10, 10));
        int emoji = 0, frame = 0;
        for (int y = 0; y < 470; y++) {
            for (int x = 0; x < 320; x++) {
                int pixel = png.getPixel(x, y);
                // The ranges are half-open: columns 120 to 199, rows 160 to 239, 6400 pixels in
                // all.
                boolean inFace = x >= 120 && x < 200 && y >= 160 && y < 240;
                emoji += inFace && !near(pixel, PICTURE) ? 1 : 0;
                // No pixel anywhere may be near the border colour or 0xFFE53935.
                frame += near(pixel, activity.getColor(R.color.colorPrimary)) || near(pixel, 0xFFE53935) ? 1 : 0;
            }
        }
        // More than 1000 of the 6400 face-box pixels must differ from the grey.
        assertTrue(emoji > 1000);
        assertEquals(0, frame);
        assertEquals(activity.getString(R.string.saving_success), ShadowToast.getTextOfLatestToast());
    }
}
