/*
 * Tests PhotoSelectorScreen, the hub whose buttons open GalleryTabActivity for a result and pass
 * the returned path on. Eye colour and funny eyes go to ObjectPositioningScreen and from there to
 * their own editor. Emoji goes to SwapWithEmojiActivity and animal eyes to EyeDetectionScreen,
 * while a result with no path opens nothing. A picture URI answered to request code 3 is instead
 * copied to a temp JPEG behind a progress dialog. Another test counts the hub's buttons in the
 * screenshot that StartApp draws. JUnit makes a new instance per test, so the hub and shadow
 * fields are fresh in each.
 */
package com.km.eyecolorchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.km.animaleyes.EyeDetectionScreen;
import com.km.emojieyes.SwapWithEmojiActivity;
import com.km.eyecolorchange.example.StartApp;
import com.km.eyecolorchange.model.EyeResources;
import com.km.gallerywithstickerlibrary.gallery.GalleryIntentKeys;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.testsupport.Await;
import com.km.testsupport.ShadowFaceDetector;
import com.km.testsupport.TestMediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFaceDetector.class, qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoSelectorScreenTest {
    private final PhotoSelectorScreen hub = Robolectric.setupActivity(PhotoSelectorScreen.class);
    private final ShadowActivity shadow = shadowOf(hub);

    @Test
    public void startScreenshotShowsTheHubsFourButtons() throws Exception {
        File shot = null;
        // Reuses StartApp to lay out and draw every launcher activity, then keeps only the hub's
        // screenshot.
        for (File file : StartApp.startLaunchers()) {
            if (file.getName().equals("PhotoSelectorScreen.png")) {
                shot = file;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeFile(shot.getPath());
        int buttons = 0, run = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            // Scans a single column a quarter of the way across, from top to bottom.
            int pixel = bitmap.getPixel(bitmap.getWidth() / 4, y);
            // Grey here means red strictly between 0xB0 and 0xF0, with blue within 3 of it; green
            // is not checked.
            boolean grey = Color.red(pixel) > 0xB0 && Color.red(pixel) < 0xF0 && Math.abs(Color.red(pixel) - Color.blue(pixel)) < 4;
            // run counts consecutive grey rows and restarts at 0 on any other row, so a band 60
            // rows tall reaches 50 once and counts as one button, while a 49-row band counts as
            // none.
            run = grey ? run + 1 : 0;
            // A button is a grey band of at least 50 px; the title's letters are shorter.
            buttons += run == 50 ? 1 : 0;
        }
        assertEquals(4, buttons);
    }

    @Test
    public void eyeColourAndFunnyEyesGoFromGalleryThroughPositioningToTheirEditor() throws Exception {
        // Both buttons send request code 1 and differ only in gallery title, one taken from
        // resources and one a literal.
        assertEditorReached(() -> hub.onGallery(null), hub.getString(R.string.select_pic_gallery), EyeColorChangeActivity.class);
        assertEditorReached(() -> hub.onFunnyEyes(null), "Select a picture for Funny Eyes", FunnyEyesChangeActivity.class);

        hub.onGallery(null);
        // An OK result with an empty intent carries no path.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(hub.getString(R.string.txt_unable_to_load_gallary), ShadowToast.getTextOfLatestToast());
    }

    private void assertEditorReached(Runnable button, String title, Class<?> editor) throws Exception {
        File picture = EyeEditing.picture("hub.png");
        ShadowActivity.IntentForResult gallery = pick(button, title, picture);
        assertEquals(1, gallery.requestCode);
        Intent positioning = shadow.getNextStartedActivity();
        assertEquals(ObjectPositioningScreen.class.getName(), positioning.getComponent().getClassName());
        assertEquals(Uri.fromFile(picture), positioning.getData());
        assertTrue(positioning.getBooleanExtra("isGallery", false));
        assertTrue(gallery.intent.getBooleanExtra(GalleryIntentKeys.SHOW_WEB_SEARCH_TAB, false));

        // With no faces, the positioning screen skips its dialog and starts the editor itself.
        ShadowFaceDetector.faces.clear();
        ObjectPositioningScreen screen = Robolectric.buildActivity(ObjectPositioningScreen.class, positioning).setup().get();
        // The editor is not started synchronously during setup, so the test waits for it before
        // reading the intent.
        Await.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(editor.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Presses a hub button, checks the gallery it opens and answers it with the picture's path. */
    private ShadowActivity.IntentForResult pick(Runnable button, String title, File picture) {
        button.run();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        Intent gallery = request.intent;
        assertEquals(GalleryTabActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(title, gallery.getStringExtra(GalleryIntentKeys.TITLE));
        // The gallery answers with the path extra, which the hub turns into the next screen's data
        // or extra.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", picture.getPath()));
        return request;
    }

    @Test
    public void emojiPathOpensTheSwapScreenOnIt() throws Exception {
        File picture = EyeEditing.picture("emoji.png");
        // Emoji uses request code 100 and hands over the plain path as the imguri string extra,
        // not as a file URI.
        assertEquals(100, pick(() -> hub.addEmoji(null), hub.getString(R.string.select_pic_gallery), picture).requestCode);
        Intent swap = shadow.getNextStartedActivity();
        assertEquals(SwapWithEmojiActivity.class.getName(), swap.getComponent().getClassName());
        assertEquals(picture.getPath(), swap.getStringExtra("imguri"));
    }

    @Test
    public void animalPathOpensEyeDetectionOnItAndNoPathOpensNothing() throws Exception {
        File picture = EyeEditing.picture("animal.png");
        // Animal eyes use request code 10 and a gallery title of their own.
        assertEquals(10, pick(() -> hub.onAnimalEyesMask(null), hub.getString(R.string.select_pic_animal), picture).requestCode);
        Intent detect = shadow.getNextStartedActivity();
        assertEquals(EyeDetectionScreen.class.getName(), detect.getComponent().getClassName());
        assertEquals(Uri.fromFile(picture), detect.getData());
        assertTrue(detect.getBooleanExtra("isGallery", false));

        hub.onAnimalEyesMask(null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // The gallery stays the last screen started.
        assertEquals(GalleryTabActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pictureUriIsLoadedSavedToTheTempFileAndOpened() throws Exception {
        Uri uri = TestMediaProvider.register().addImage(EyeEditing.picture("shared.png"), "Camera", "1", 1);
        // Calls the result handler directly with request code 3 and a content URI that the test
        // provider serves.
        hub.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(uri));
        // The positioning screen is started only after the picture is prepared, so the test waits
        // for it.
        Await.until(() -> shadow.peekNextStartedActivity() != null);

        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(hub.getString(R.string.preparing_photo), shadowOf(dialog).getMessage());
        // The preparing dialog carried its message and has been dismissed.
        assertTrue(shadowOf(dialog).hasBeenDismissed());
        File temp = new File(Environment.getExternalStorageDirectory(), "temp_img_forcrop.jpg");
        Intent positioning = shadow.getNextStartedActivity();
        assertEquals(ObjectPositioningScreen.class.getName(), positioning.getComponent().getClassName());
        assertEquals(Uri.fromFile(temp), positioning.getData());
        Bitmap saved = BitmapFactory.decodeFile(temp.getPath());
        assertEquals(EyeEditing.W, saved.getWidth());
        // The temp file keeps the picture's full width and its grey at (10, 10), so the content
        // was written and not only the size.
        assertEquals(EyeEditing.GREY, saved.getPixel(10, 10));
    }
}
