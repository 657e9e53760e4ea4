/*
 * Tests where ObjectPositioningScreen goes after face detection, with ShadowFaceDetector supplying
 * the faces. One face brings up an auto-or-manual dialog; either choice opens
 * FunnyEyesChangeActivity with EyeParams in the eye_object extra, while cancel only closes the
 * screen. No face skips the dialog and opens the editor in manual mode. A file that is not a
 * picture closes the screen with a toast, and a screen destroyed early starts nothing. The screen
 * field holds whichever activity awaitDialog built last, and choose then reads it.
 */
package com.km.eyecolorchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.km.eyecolorchange.model.EyeParams;
import com.km.eyecolorchange.model.EyeResources;
import com.km.testsupport.Await;
import com.km.testsupport.ShadowFaceDetector;
import com.km.testsupport.TestMediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFaceDetector.class, qualifiers = "w360dp-h640dp-xhdpi")
public class ObjectPositioningScreenTest {

    /**
     * Colour that the default funny eyes are looked for at in the saved JPEG.
     */
    private static final int FUNNY = 0xFFD81B60;
    private Intent intent;
    private ObjectPositioningScreen screen;

    @Test
    public void faceGivesAutoOrManualDialogNoFaceGoesManualBadPictureClosesLeavingOpensNothing() throws Exception {
        EyeResources.editMode = EyeResources.EditMode.FUNNY_EYES;
        intent = EyeEditing.open(EyeEditing.picture("face.png"));
        ShadowFaceDetector.faces.clear();
        // The auto assertions below put the eyes at this face's x of 300 minus and plus half of
        // 200, giving 200 and 400, both at its y of 180.
        ShadowFaceDetector.faces.add(new float[] { 300, 180, 200 });

        EyeParams auto = choose(R.id.radioButtonAuto);
        assertEquals(1, auto.getMode());
        assertEquals(200, auto.getLeftEyeX());
        assertEquals(180, auto.getLeftEyeY());
        assertEquals(400, auto.getRightEyeX());
        assertEquals(180, auto.getRightEyeY());
        assertEquals(600f, auto.getImageWidth(), 0f);
        // Each choose call builds a fresh screen from the same intent, so a new dialog is awaited
        // every time.
        EyeParams manual = choose(R.id.radioButtonManual);
        assertEquals(2, manual.getMode());
        assertEquals(400, manual.getRightEyeX());
        // A third screen is built for this dialog; cancelling must finish it without starting the
        // editor.
        awaitDialog().findViewById(R.id.buttonCancel).performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        ShadowFaceDetector.faces.clear();
        ObjectPositioningScreen noFace = Robolectric.buildActivity(ObjectPositioningScreen.class, intent).setup().get();
        // With no face there is no dialog, so the test waits for the editor to be started
        // directly.
        Await.until(() -> shadowOf(noFace).peekNextStartedActivity() != null);
        Intent editor = shadowOf(noFace).getNextStartedActivity();
        assertEquals(FunnyEyesChangeActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(2, ((EyeParams) editor.getSerializableExtra("eye_object")).getMode());
        assertTrue(noFace.isFinishing());
        // The default funny eyes lie 100 px either side of the middle, a third of the way down the photo.
        TestMediaProvider media = TestMediaProvider.register();
        FunnyEyesChangeActivity funny = Robolectric.buildActivity(FunnyEyesChangeActivity.class, editor).setup().get();
        // Runs the tasks the editor posted to the main looper during setup, before saving.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap saved = EyeEditing.saveJpeg(funny, media);
        // Scales the 100 px offset by W over the saved width; when the saved JPEG is W wide, apart
        // is 100 and the checks sample x 200 and 400.
        float apart = 100 * EyeEditing.W / (float) saved.getWidth();
        assertTrue(EyeEditing.near(FUNNY, EyeEditing.pixel(saved, 300 - apart, EyeEditing.H / 3f)));
        assertTrue(EyeEditing.near(FUNNY, EyeEditing.pixel(saved, 300 + apart, EyeEditing.H / 3f)));

        File notAPicture = new File(noFace.getCacheDir(), "notes.txt");
        try (FileWriter out = new FileWriter(notAPicture)) {
            out.write("no image");
        }
        ActivityController<ObjectPositioningScreen> bad = Robolectric.buildActivity(ObjectPositioningScreen.class,
                EyeEditing.open(notAPicture)).setup();
        // Setup alone must already have finished the screen for the unreadable file.
        assertTrue(bad.get().isFinishing());
        bad.destroy();
        assertEquals(noFace.getString(R.string.pls_try_other_img), ShadowToast.getTextOfLatestToast());

        // Only created and then destroyed, so any detection thread it began can end after the
        // screen is gone.
        ActivityController<ObjectPositioningScreen> left = Robolectric.buildActivity(ObjectPositioningScreen.class, intent).create();
        left.destroy();
        // Waits for every live FaceDetectionThread to end, then idles the main looper so any
        // result it posted is handled before checking that nothing was started.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof FaceDetectionThread) {
                thread.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    private EyeParams choose(int radio) throws Exception {
        Dialog dialog = awaitDialog();
        dialog.findViewById(radio).performClick();
        dialog.findViewById(R.id.buttonOk).performClick();
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(FunnyEyesChangeActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        return (EyeParams) editor.getSerializableExtra("eye_object");
    }

    /**
     * The latest dialog is noted before building the screen, so the wait ends only on a newly
     * shown one and not on a dialog left over from an earlier screen.
     */
    private Dialog awaitDialog() throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        screen = Robolectric.buildActivity(ObjectPositioningScreen.class, intent).setup().get();
        Await.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
