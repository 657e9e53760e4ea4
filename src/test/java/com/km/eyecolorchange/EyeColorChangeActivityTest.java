package com.km.eyecolorchange;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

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

import java.io.File;
import java.io.FileOutputStream;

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

    /** Auto (the dialog's default) fills only the dark irises of the detected eyes; manual then saves whole eyeballs there. */
    @Test
    @Config(shadows = ShadowFaceDetector.class)
    public void autoModeColoursTheDetectedIrisesAndManualSavesEyeballsThere() throws Exception {
        EyeResources.params = EyeResources.EditMode.EYE_COLOR_CHANGE;
        Bitmap face = Bitmap.createBitmap(EyeEditing.W, EyeEditing.H, Bitmap.Config.ARGB_8888);
        face.eraseColor(EyeEditing.GREY);
        Canvas canvas = new Canvas(face);
        Paint paint = new Paint();
        for (int x : new int[] { 200, 400 }) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, 180, 30, paint);
            paint.setColor(0xFF202020);
            canvas.drawCircle(x, 180, 12, paint);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "eyes.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowFaceDetector.faces.clear();
        ShadowFaceDetector.faces.add(new float[] { 300, 180, 200 });
        ObjectPositioningScreen screen = Robolectric.buildActivity(ObjectPositioningScreen.class, EyeEditing.open(file)).setup().get();
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        Intent editor = shadowOf(screen).getNextStartedActivity();
        EyeColorChangeActivity activity = Robolectric.buildActivity(EyeColorChangeActivity.class, editor).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());

        View view = activity.findViewById(R.id.eyechangerview);
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        for (int x : new int[] { 200, 400 }) {
            float[] iris = EyeEditing.onView(view, x, 180), white = EyeEditing.onView(view, x + 20, 180);
            assertTrue(EyeEditing.near(EYEBALL, shown.getPixel((int) iris[0], (int) iris[1])));
            assertTrue(EyeEditing.near(Color.WHITE, shown.getPixel((int) white[0], (int) white[1])));
        }

        TestMediaProvider media = TestMediaProvider.register();
        activity.findViewById(R.id.switchToManualMode).performClick();
        Bitmap saved = EyeEditing.saveJpeg(activity, media);
        assertTrue(EyeEditing.near(EYEBALL, EyeEditing.pixel(saved, 200, 180)) && EyeEditing.near(EYEBALL, EyeEditing.pixel(saved, 400, 180)));
    }
}
