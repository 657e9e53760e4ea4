package com.km.eyecolorchange;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.km.eyecolorchange.model.EyeResources;
import com.km.testsupport.Await;
import com.km.testsupport.ShadowFaceDetector;
import com.km.testsupport.TestMediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EyeColorChangeActivityTest {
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

    /** Auto (the dialog's default) fills only the dark irises of the detected eyes; manual then saves whole eyeballs there. */
    @Test
    @Config(shadows = ShadowFaceDetector.class)
    public void autoModeColoursTheDetectedIrisesAndManualSavesEyeballsThere() throws Exception {
        EyeResources.params = EyeResources.EditMode.EYE_COLOR_CHANGE;
        ShadowFaceDetector.faces.clear();
        ShadowFaceDetector.faces.add(new float[] { 300, 180, 200 });
        ObjectPositioningScreen screen = Robolectric.buildActivity(ObjectPositioningScreen.class, EyeEditing.open(EyeEditing.irisFace())).setup().get();
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        Intent editor = shadowOf(screen).getNextStartedActivity();
        EyeColorChangeActivity activity = Robolectric.buildActivity(EyeColorChangeActivity.class, editor).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        EyeEditing.checkIrises(activity.findViewById(R.id.eyechangerview), c -> EyeEditing.near(EYEBALL, c));

        TestMediaProvider media = TestMediaProvider.register();
        activity.findViewById(R.id.switchToManualMode).performClick();
        Bitmap saved = EyeEditing.saveJpeg(activity, media);
        assertTrue(EyeEditing.near(EYEBALL, EyeEditing.pixel(saved, 200, 180)) && EyeEditing.near(EYEBALL, EyeEditing.pixel(saved, 400, 180)));
    }

    /** The fill's result reaches the view after the editor has set its eyeball, even when the background work ends first. */
    @Test
    public void autoModeFillEndingBeforeTheEyeballIsSetStillShows() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EyeColorChangeActivity activity = EyeEditing.startEditor(EyeColorChangeActivity.class, 1, EyeEditing.irisFace(), 180);
        EyeEditing.checkIrises(activity.findViewById(R.id.eyechangerview), c -> EyeEditing.near(EYEBALL, c));
    }

    @Test
    public void erasingWithAnEyeDraggedOverTheEdgeKeepsItsPartOnTheView() throws Exception {
        EyeEditing.eraseWithAnEyeOverTheEdge(EyeEditing.startEditor(EyeColorChangeActivity.class));
    }
}
