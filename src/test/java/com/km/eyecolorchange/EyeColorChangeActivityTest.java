package com.km.eyecolorchange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EyeColorChangeActivityTest {

    @Test
    public void chosenEyeballResizedErasedAndSavedAtBothEyes() throws Exception {
        EyeColorChangeActivity activity = EyeEditing.startEditor(EyeColorChangeActivity.class);
        // Eyes 200 apart are 0.24 of that across (radius 24); progress 50 doubles them to 48.
        EyeEditing.editAndCheckSaved(activity, 2, 50, 0xFF43A047, 164, 140);
    }
}
