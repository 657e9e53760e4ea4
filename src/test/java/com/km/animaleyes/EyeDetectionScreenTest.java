/*
 * Robolectric tests that start EyeDetectionScreen on a generated picture, with the face detector
 * replaced by a shadow, and follow it to the crop screen it starts for result and then on to
 * OutPutActivity. Every pixel of the picture encodes its own coordinates, so a saved crop can be
 * checked for where it was cut and that it was not scaled. The fields carry the picture file, the
 * detection screen and the crop request between the helpers, so openCrop must run before
 * cropScreen or saveCrop.
 */
package com.km.animaleyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.km.animaleyes.crop.CropImage;
import com.km.eyecolorchange.R;
import com.km.testsupport.ShadowFaceDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFaceDetector.class)
public class EyeDetectionScreenTest {

    private File picture;
    private EyeDetectionScreen screen;
    private ShadowActivity.IntentForResult crop;

    /** Each pixel of the picture tells its place: red is x, green is y. */
    private Intent pictureWithFace(float[] face) throws Exception {
        picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        // Both sizes stay under 256, so red x and green y never wrap and no two pixels share a
        // colour; PNG keeps the values exact.
        Bitmap b = Bitmap.createBitmap(240, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 240; x++)
                b.setPixel(x, y, Color.rgb(x, y, 0));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The face list is static, so it is cleared to keep a face from an earlier test out of
        // this one.
        ShadowFaceDetector.faces.clear();
        if (face != null)
            ShadowFaceDetector.faces.add(face);
        return new Intent().setData(Uri.fromFile(picture)).putExtra("isGallery", true);
    }

    private void openCrop(float[] face) throws Exception {
        screen = Robolectric.buildActivity(EyeDetectionScreen.class, pictureWithFace(face)).setup().get();
        // Detection runs off the main thread, so this polls up to 500 times at 10 ms, running the
        // main looper each time, until an activity started for result shows up.
        for (int i = 0; i < 500 && crop == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            crop = shadowOf(screen).getNextStartedActivityForResult();
        }
        assertEquals(11, crop.requestCode);
    }

    /** Saves the crop screen's frame and returns the cropped picture, checked pixel by pixel. */
    private Bitmap saveCrop(CropImage cropImage) {
        cropImage.findViewById(R.id.crop_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropImage).getResultCode());
        String path = shadowOf(cropImage).getResultIntent().getStringExtra("croppedimagepath");
        // The output must be a new file, not the input picture.
        assertNotEquals(picture.getPath(), path);
        Bitmap cropped = BitmapFactory.decodeFile(path);
        // The crop keeps the 493 by 136 shape of the output strip's rows, about 3.6 to 1.
        assertEquals(493f / 136, (float) cropped.getWidth() / cropped.getHeight(), 0.1f);
        int left = Color.red(cropped.getPixel(0, 0)), top = Color.green(cropped.getPixel(0, 0));
        // Every pixel must equal its offset from the top-left colour, which holds only for an
        // unscaled, unrotated cut of the picture.
        for (int y = 0; y < cropped.getHeight(); y++)
            for (int x = 0; x < cropped.getWidth(); x++)
                assertEquals(Color.rgb(left + x, top + y, 0), cropped.getPixel(x, y));
        return cropped;
    }

    private CropImage cropScreen() {
        return Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
    }

    /** Drags on the picture shown fitted in the crop view from (x0, y0) to (x1, y1) in its pixels. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // These are the scale and centring offsets of a 240 by 200 picture fitted in the view. In
        // a 480 by 300 view s is 1.5, ox is 60 and oy is 0, so picture point (100, 80) is touched
        // at (210, 120).
        float s = Math.min(view.getWidth() / 240f, view.getHeight() / 200f);
        float ox = (view.getWidth() - 240 * s) / 2, oy = (view.getHeight() - 200 * s) / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ox + x0 * s, oy + y0 * s, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, ox + x1 * s, oy + y1 * s, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, ox + x1 * s, oy + y1 * s, 0));
    }

    @Test
    public void cropFrameOpensOverEyesAndSaveLeadsToOutput() throws Exception {
        openCrop(new float[] { 100, 80, 40 });
        CropImage cropImage = cropScreen();
        Bitmap cropped = saveCrop(cropImage);
        int centre = cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2);
        assertEquals(100, Color.red(centre), 1);
        assertEquals(80, Color.green(centre), 1);
        assertTrue(cropped.getWidth() > 40);

        Intent result = shadowOf(cropImage).getResultIntent();
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, result);
        Intent output = shadowOf(screen).getNextStartedActivity();
        assertEquals(OutPutActivity.class.getName(), output.getComponent().getClassName());
        assertEquals(result.getStringExtra("croppedimagepath"), output.getStringExtra("image-path"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutFaceFrameOpensInMiddleMovesResizesAndCancelClosesDetection() throws Exception {
        openCrop(null);
        CropImage cropImage = cropScreen();
        View cropView = cropImage.findViewById(R.id.cropview);
        // The middle frame, 180 by 49.7 at (30, 75.2), moved by (-10, -5) and widened by 20.
        drag(cropView, 120, 100, 110, 95);
        drag(cropView, 200, 119.8f, 220, 119.8f);
        Bitmap cropped = saveCrop(cropImage);
        // The top-left colour (20, 70) shows that the moved frame starts at x 20 and y 70 of the
        // picture, and the width of 200 shows that the right-edge drag added 20.
        assertEquals(Color.rgb(20, 70, 0), cropped.getPixel(0, 0));
        assertEquals(200, cropped.getWidth());

        cropImage = cropScreen();
        cropImage.findViewById(R.id.crop_cancel).performClick();
        assertTrue(cropImage.isFinishing());
        // The crop screen's cancel code is handed back with no data intent.
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropImage).getResultCode(), null);
        assertTrue(screen.isFinishing());
    }

    /** A detector that finds the faces only once the test lets it. */
    @Implements(FaceDetector.class)
    public static class HeldFaceDetector extends ShadowFaceDetector {
        /**
         * The latch is static and counted down once, so after the test releases it, findFaces no
         * longer blocks in any later use.
         */
        static final CountDownLatch held = new CountDownLatch(1);

        @Implementation
        @Override
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] found) {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return super.findFaces(bitmap, found);
        }
    }

    @Test
    @Config(shadows = HeldFaceDetector.class)
    public void backWhileDetectingOpensNoCropScreen() throws Exception {
        ActivityController<EyeDetectionScreen> detecting =
                Robolectric.buildActivity(EyeDetectionScreen.class, pictureWithFace(new float[] { 100, 80, 40 })).setup();
        // These are the threads alive once setup is done; any DetectionThread among them is joined
        // after the release.
        List<Thread> threads = new ArrayList<>(Thread.getAllStackTraces().keySet());
        detecting.get().onBackPressed();
        assertTrue(detecting.get().isFinishing());
        detecting.pause().stop().destroy();
        HeldFaceDetector.held.countDown();
        // Joining lets the released detection finish before the main looper runs, so any result it
        // posted is handled before the check that no crop screen started.
        for (Thread thread : threads)
            if (thread instanceof DetectionThread)
                thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(detecting.get()).getNextStartedActivityForResult());
    }
}
