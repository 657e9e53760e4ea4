/*
 * Runs the shared EyeEditing checks against FunnyEyesChangeActivity, each test starting its own
 * editor through EyeEditing.startEditor.
 */
package com.km.eyecolorchange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The xhdpi qualifier is 2x density, so the 360x640 dp screen is 720x1280 pixels, and any pixel
 * checks depend on this fixed size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FunnyEyesChangeActivityTest {

    @Test
    public void chosenFunnyPairResizedErasedAndSavedAtBothEyes() throws Exception {
        FunnyEyesChangeActivity activity = EyeEditing.startEditor(FunnyEyesChangeActivity.class);
        // Funny eyes are as wide as their 200 px distance (radius 100); progress 35 makes 140.
        EyeEditing.editAndCheckSaved(activity, 3, 35, 0xFFF4511E, 80, 45);
    }

    @Test
    public void erasingWithAnEyeDraggedOverTheEdgeKeepsItsPartOnTheView() throws Exception {
        EyeEditing.eraseWithAnEyeOverTheEdge(EyeEditing.startEditor(FunnyEyesChangeActivity.class));
    }

    @Test
    public void savesIntoADcimFolderBesideOneThatCannotBeListed() throws Exception {
        EyeEditing.assertSavedBesideUnlistableFolder(EyeEditing.startEditor(FunnyEyesChangeActivity.class));
    }
}
