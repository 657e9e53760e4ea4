/*
 * Drives MainActivity's photo pick. The choose button must ask for any image with ACTION_PICK. A
 * returned URI that the registered media provider does not serve must raise the gallery-load toast
 * and open nothing. A URI it does serve must open ObjectPositioningScreen on the picture's file,
 * with isGallery set.
 */
package com.km.eyecolorchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.km.testsupport.TestMediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void choosePhotoPicksAnImageAndOpensPositioningOnMediaFile() throws Exception {
        TestMediaProvider media = TestMediaProvider.register();
        File file = TestMediaProvider.picture("pic.png", 40, 30, 0xFF336699);
        // The picture is added to the test provider so that its content URI can be resolved back
        // to this file.
        Uri picked = media.addImage(file, "Camera", "1", 1);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.onClickChoosePhoto(null);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Clearing here makes the later getNextStartedActivity calls see only what the results
        // start, not the pick request itself.
        shadow.clearNextStartedActivities();

        // This URI's authority is not the registered provider's, so the picture cannot be loaded.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://other/images/1")));
        assertEquals(activity.getString(R.string.txt_unable_to_load_gallary), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent opened = shadow.getNextStartedActivity();
        assertEquals(ObjectPositioningScreen.class.getName(), opened.getComponent().getClassName());
        assertEquals(Uri.fromFile(file), opened.getData());
        assertEquals(true, opened.getBooleanExtra("isGallery", false));
    }
}
