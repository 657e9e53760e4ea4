/*
 * Robolectric tests of EyeColorChangeActivity and of the image helpers it relies on, mostly driven
 * through EyeEditing. Editor tests choose eyeballs, resize and erase them, save JPEGs that a test
 * media provider records, and save into a DCIM folder next to an unlistable one. One test goes
 * from ObjectPositioningScreen with a fake detected face through its dialog into the editor's auto
 * mode, then saves in manual mode. Another checks flood fill at the photo's corner, a pinch
 * continuing after its first finger lifts, and loading missing pictures.
 */
package com.km.eyecolorchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.km.eyecolorchange.image.BitmapLoader;
import com.km.eyecolorchange.image.FloodFillSelector;
import com.km.eyecolorchange.image.ScaleGestureHelper;
import com.km.eyecolorchange.model.EyeResources;
import com.km.testsupport.Await;
import com.km.testsupport.ShadowFaceDetector;
import com.km.testsupport.TestMediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EyeColorChangeActivityTest {
    /**
     * Colour the auto-mode irises and the saved eyeballs are compared with through
     * EyeEditing.near.
     */
    private static final int EYEBALL = 0xFFE53935;

    @Test
    public void chosenEyeballResizedErasedAndSavedAtBothEyes() throws Exception {
        EyeColorChangeActivity activity = EyeEditing.startEditor(EyeColorChangeActivity.class);
        // Eyes 200 apart are 0.24 of that across (radius 24); progress 50 doubles them to 48.
        EyeEditing.editAndCheckSaved(activity, 2, 50, 0xFF43A047, 164, 140);
    }

    @Test
    public void savesIntoADcimFolderBesideOneThatCannotBeListed() throws Exception {
        EyeEditing.assertSavedBesideUnlistableFolder(EyeEditing.startEditor(EyeColorChangeActivity.class));
    }

    /** A touch on the photo's far corner fills nothing, a pinch goes on when its first finger lifts, a gone picture loads as null. */
    @Test
    public void imageHelpersTakeEdgeTouchesLiftedFingersAndGonePictures() {
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(EyeEditing.GREY);
        // The touch at 40,30 is one past the last column and row, so pixel 39,29 must stay
        // transparent (0).
        assertEquals(0, FloodFillSelector.floodFill(photo, photo, 40, 30, new Rect(0, 0, 40, 30)).getPixel(39, 29));

        ScaleGestureHelper pinch = new ScaleGestureHelper(null);
        pinch.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        // Pointer 1 lands 100 from pointer 0.
        pinch.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 0, 1, 100));
        // No index shift, so index 0 lifts: pointer 0 goes, pointer 1 stays.
        pinch.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, 0, 1, 100));
        // Pointer 2 lands 100 from pointer 1, so the distance starts at 100 again.
        pinch.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 1, 100, 2, 200));
        // Pointer 2 moves to 300, 200 from pointer 1, so the factor is 200 / 100 = 2.
        pinch.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 100, 2, 300));
        assertEquals(2f, pinch.getScaleFactor(), 0.01f);

        TestMediaProvider.register();
        // One URI names a media row that does not exist; the other names an authority with no
        // provider. Both must load as null.
        for (String gone : new String[] { "content://media/external/images/media/9", "content://nowhere/9" }) {
            assertNull(BitmapLoader.loadScaledBitmap(RuntimeEnvironment.getApplication(), 1000, 1000, true, Uri.parse(gone), null));
        }
    }

    /** A touch event whose pointers are given as id, x pairs. */
    private static MotionEvent touch(int action, int... idAndX) {
        // Only x is set; every y stays 0.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[idAndX.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = idAndX[2 * i];
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = idAndX[2 * i + 1];
        }
        // The action is used as given, so callers put any pointer index into it themselves.
        return MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Auto (the dialog's default) fills only the dark irises of the detected eyes; manual then saves whole eyeballs there. */
    @Test
    @Config(shadows = ShadowFaceDetector.class)
    public void autoModeColoursTheDetectedIrisesAndManualSavesEyeballsThere() throws Exception {
        // A static field, so it stays set for later code in the same process.
        EyeResources.editMode = EyeResources.EditMode.EYE_COLOR_CHANGE;
        ShadowFaceDetector.faces.clear();
        // Mid point 300,180 and distance 200 put the eyes at 200,180 and 400,180, on irisFace's
        // irises.
        ShadowFaceDetector.faces.add(new float[] { 300, 180, 200 });
        ObjectPositioningScreen screen = Robolectric.buildActivity(ObjectPositioningScreen.class, EyeEditing.open(EyeEditing.irisFace())).setup().get();
        // The positioning dialog only appears after background detection, so the test waits for
        // it.
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // Robolectric records rather than launches the started activity, so the editor is built
        // from that intent.
        Intent editor = shadowOf(screen).getNextStartedActivity();
        EyeColorChangeActivity activity = Robolectric.buildActivity(EyeColorChangeActivity.class, editor).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fill's progress dialog has closed once the latest dialog is a ProgressDialog that no
        // longer shows.
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        EyeEditing.checkIrises(activity.findViewById(R.id.eyechangerview), c -> EyeEditing.near(EYEBALL, c));

        TestMediaProvider media = TestMediaProvider.register();
        // Saving in manual mode must put whole eyeballs at both detected eyes.
        activity.findViewById(R.id.switchToManualMode).performClick();
        Bitmap saved = EyeEditing.saveJpeg(activity, media);
        assertTrue(EyeEditing.near(EYEBALL, EyeEditing.pixel(saved, 200, 180)) && EyeEditing.near(EYEBALL, EyeEditing.pixel(saved, 400, 180)));
    }

    /** The fill's result reaches the view after the editor has set its eyeball, even when the background work ends first. */
    @Test
    public void autoModeFillEndingBeforeTheEyeballIsSetStillShows() throws Exception {
        // Same inline execution as in AddEmojiActivityTest: the fill ends before the editor sets
        // its eyeball.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EyeColorChangeActivity activity = EyeEditing.startEditor(EyeColorChangeActivity.class, 1, EyeEditing.irisFace(), 180);
        EyeEditing.checkIrises(activity.findViewById(R.id.eyechangerview), c -> EyeEditing.near(EYEBALL, c));
    }

    @Test
    public void erasingWithAnEyeDraggedOverTheEdgeKeepsItsPartOnTheView() throws Exception {
        EyeEditing.eraseWithAnEyeOverTheEdge(EyeEditing.startEditor(EyeColorChangeActivity.class));
    }
}
