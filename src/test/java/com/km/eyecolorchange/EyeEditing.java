package com.km.eyecolorchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.km.eyecolorchange.model.EyeParams;
import com.km.testsupport.Await;
import com.km.testsupport.TestMediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.IntPredicate;

/**
 * Shared setup of the eye tests: a grey 600x400 picture whose eyes are at (200,200) and
 * (400,200), editors started with those eyes (the tests configure a phone-size screen).
 */
final class EyeEditing {
    /**
     * Picture size and grey shared by every eye test; view and saved coordinates are derived from
     * W and H.
     */
    static final int W = 600, H = 400, GREY = 0xFF808080;

    static File picture(String name) throws Exception {
        return TestMediaProvider.picture(name, W, H, GREY);
    }

    /** Starts the editor as the positioning dialog's OK does in manual mode. */
    static <T extends Activity> T startEditor(Class<T> type) throws Exception {
        // Mode 2 is what manual mode passes, with both eyes at y 200.
        return startEditor(type, 2, picture("face.png"), 200);
    }

    /** Starts the editor as the positioning dialog's OK does, on a picture whose eyes are at height y. */
    static <T extends Activity> T startEditor(Class<T> type, int mode, File file, int y) throws Exception {
        EyeParams eyes = new EyeParams();
        eyes.setLeftEyeX(200);
        eyes.setLeftEyeY(y);
        eyes.setRightEyeX(400);
        eyes.setRightEyeY(y);
        eyes.setMode(mode);
        eyes.setImageWidth(W);
        eyes.setImageHeight(H);
        eyes.setImagePath(file.getPath());
        T activity = Robolectric.buildActivity(type, new Intent().putExtra("eye_object", eyes)).setup().get();
        // Idling runs the window's layout at the configured screen size, so the view reports its size.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The grey picture with white eyes around dark irises at (200,180) and (400,180). */
    static File irisFace() throws Exception {
        Bitmap face = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        face.eraseColor(GREY);
        Canvas canvas = new Canvas(face);
        Paint paint = new Paint();
        for (int x : new int[] { 200, 400 }) {
            paint.setColor(Color.WHITE);
            // Whites have radius 30 and irises 12, so a point 16 px from the centre is in the
            // white ring.
            canvas.drawCircle(x, 180, 30, paint);
            paint.setColor(0xFF202020);
            canvas.drawCircle(x, 180, 12, paint);
        }
        // The same file name every call, so each call replaces the last picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "eyes.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The view as drawn now. */
    static Bitmap shown(View view) {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown;
    }

    /** Auto mode shows on the irises of irisFace what the test expects and leaves the whites white. */
    static void checkIrises(View view, IntPredicate expected) {
        Bitmap shown = shown(view);
        for (int x : new int[] { 200, 400 }) {
            float[] iris = onView(view, x, 180), white = onView(view, x - 16, 180);
            assertTrue(expected.test(shown.getPixel((int) iris[0], (int) iris[1])));
            assertTrue(near(Color.WHITE, shown.getPixel((int) white[0], (int) white[1])));
        }
    }

    /**
     * Drags the left eye over the view's left edge, erases a stroke through the right eye and
     * checks that the left eye's part on the view still shows.
     */
    static void eraseWithAnEyeOverTheEdge(Activity activity) {
        View view = activity.findViewById(R.id.eyechangerview);
        // Moves the left eye from picture x 200 to 5, putting part of it past the view's left
        // edge.
        stroke(view, 200, 200, 5, 200);
        activity.findViewById(R.id.btn_Erase).performClick();
        stroke(view, 430, 150, 430, 250);
        // Picture x 5 is still on the photo, where the dragged eye's visible part should remain.
        float[] eye = onView(view, 5, 200);
        assertFalse(near(GREY, shown(view).getPixel((int) eye[0], (int) eye[1])));
    }

    /** Clicks the index-th icon of the bottom bar. */
    static void chooseIcon(Activity activity, int index) {
        // Each bar child is a group whose first child takes the click.
        ViewGroup icon = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.linearLayout_Eye)).getChildAt(index);
        icon.getChildAt(0).performClick();
    }

    /**
     * Chooses an icon, sets the size bar, erases a vertical stroke at picture x 430 (the right
     * eye's right part) and saves; the JPEG that the save registered with MediaStore must show
     * the colour at both eyes and at grownY above the left one, the picture's grey on the stroke
     * and at greyY above the left eye.
     */
    static void editAndCheckSaved(Activity activity, int icon, int progress, int colour, int grownY, int greyY)
            throws Exception {
        TestMediaProvider media = TestMediaProvider.register();
        chooseIcon(activity, icon);
        ((SeekBar) activity.findViewById(R.id.seekBarBrushSize1)).setProgress(progress);
        activity.findViewById(R.id.btn_Erase).performClick();
        stroke(activity.findViewById(R.id.eyechangerview), 430, 150, 430, 250);
        Bitmap saved = saveJpeg(activity, media);
        assertTrue(near(colour, pixel(saved, 200, 200)) && near(colour, pixel(saved, 400, 200)));
        // 415 is right of the right eye's centre but short of the erased stroke at 430.
        assertTrue(near(colour, pixel(saved, 200, grownY)) && near(colour, pixel(saved, 415, 200)));
        assertTrue(near(GREY, pixel(saved, 430, 200)) && near(GREY, pixel(saved, 200, greyY)));
    }

    /** Saves and returns the one JPEG that the save registered with MediaStore. */
    static Bitmap saveJpeg(Activity activity, TestMediaProvider media) throws Exception {
        save(activity, activity.getString(R.string.text_funny_eyes_successfully_saved_to_gallery));
        // The save must register exactly one MediaStore row.
        assertEquals(1, media.rows.size());
        String path = (String) media.rows.get(0).get(MediaStore.Images.Media.DATA);
        assertTrue(path.endsWith(".jpg"));
        return BitmapFactory.decodeFile(path);
    }

    /** With no DCIM/Camera, a save passes over a DCIM folder that cannot be listed and goes into another. */
    static void assertSavedBesideUnlistableFolder(Activity editor) throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File locked = new File(dcim, "Locked"), album = new File(dcim, "Album");
        // Locked cannot be listed; Album exists alongside it.
        assertTrue(locked.mkdirs() && locked.setReadable(false, false) && album.mkdirs());
        // Album already holds a file, and the save must land beside it.
        assertTrue(new File(album, "old.jpg").createNewFile());
        TestMediaProvider media = TestMediaProvider.register();
        saveJpeg(editor, media);
        assertEquals(album, new File((String) media.rows.get(0).get(MediaStore.Images.Media.DATA)).getParentFile());
    }

    /** Clicks the Save button and waits for the toast. */
    static void save(Activity activity, String toast) throws InterruptedException {
        // Clears earlier toasts so one from a previous save cannot end the wait.
        ShadowToast.reset();
        ((ViewGroup) activity.findViewById(R.id.linear_layout_)).getChildAt(0).performClick();
        Await.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picture coordinates to view coordinates of the fitted photo. */
    static float[] onView(View view, float x, float y) {
        // Fits the photo inside the view and centres it. For example, a 720x1000 view gives s =
        // min(1.2, 2.5) = 1.2, a 720x480 photo, and a y offset of (1000 - 480) / 2 = 260.
        float s = Math.min(view.getWidth() / (float) W, view.getHeight() / (float) H);
        return new float[] { (view.getWidth() - (int) (W * s)) / 2 + x * s, (view.getHeight() - (int) (H * s)) / 2 + y * s };
    }

    /** A finger stroke between two picture points. */
    static void stroke(View view, float x1, float y1, float x2, float y2) {
        float[] a = onView(view, x1, y1), b = onView(view, x2, y2);
        long t = SystemClock.uptimeMillis();
        // All events share down time t; ten moves split the way into tenths, then the finger lifts
        // at t + 11.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    a[0] + (b[0] - a[0]) * i / 10, a[1] + (b[1] - a[1]) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, b[0], b[1], 0));
    }

    /** The pixel at a picture point of a saved image of the photo area. */
    static int pixel(Bitmap saved, float x, float y) {
        // The saved image covers only the photo area, so one width-based scale maps both axes.
        float s = saved.getWidth() / (float) W;
        return saved.getPixel((int) (x * s), (int) (y * s));
    }

    static boolean near(int expected, int actual) {
        // Each colour channel may differ by at most 23; alpha is ignored.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    static Intent open(File file) {
        // The file Uri opens as a gallery picture through the isGallery extra.
        return new Intent().setData(Uri.fromFile(file)).putExtra("isGallery", true);
    }
}
