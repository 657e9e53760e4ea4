package com.km.eyecolorchange;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.eyecolorchange.image.BitmapLoader;
import com.km.eyecolorchange.model.EyeParams;
import com.km.eyecolorchange.model.EyeResources;

public class ObjectPositioningScreen extends Activity {

	/**
	 * The width of the eye region, in pixels.
	 */
	private static int eyeWidth = 20;

	/**
	 * The height of the eye region, in pixels.
	 */
	private static int eyeHeight = 20;

	LinearLayout transparentLayout;

	/**
	 * Messages sent from the face detection thread are delivered through this handler; it is
	 * created on the main thread, so the callback runs there.
	 */
	Handler handler = new Handler(new ResultHandlerCallback(this));
	private Uri imageUri;

	/**
	 * Set when the image could not be loaded or processed.
	 */
	boolean loadFailed;
	
	/**
	 * The imageview that will be used to display the selected image.
	 */
	private ImageView selectedImageView;

	/**
	 * The bitmap of the selected image.
	 */
	Bitmap bitmap;

	/**
	 * The animation displayed during image processing.
	 */
	private AnimationDrawable loadingAnimation;

	/**
	 * Path of the picture selected from gallery or being captured.
	 */
	String imagePath;

	/**
	 * The width of bitmap.
	 */
	private int imageWidth;

	/**
	 * The height of the bitmap.
	 */
	private int imageHeight;

	/**
	 * The imageview that shows the loading animation.
	 */
	private ImageView animationView;

	/**
	 * The x coordinates of the affected eye regions.
	 * <p>
	 * Odd indices are used for the second eye, when applicable.
	 */
	private int[] eyeXCoords;

	/**
	 * The y coordinates of the affected eye regions.
	 * <p>
	 * Odd indices are used for the second eye, when applicable.
	 */
	private int[] eyeYCoords;

	/**
	 * The eye parameters passed on to the editing screens.
	 */
	EyeParams eyeObject;

	/**
	 * Indicates if the captured picture is coming from the camera or a gallery.
	 */
	private boolean fromGallery;

	/**
	 * Indicates the eye color change mode.
	 */
	boolean eyeColorChangeMode;

	/**
	 * The face detection thread, which reads the bitmap until it ends.
	 */
	private FaceDetectionThread detectionThread;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
 	super.onCreate(savedInstanceState);
 	setContentView(R.layout.activity_object_positioning_screen);
 	findViews();

 	loadFailed = false;
 	eyeObject = new EyeParams();

 	// Get Uri of the captured image passed from the previous activity.
 	imageUri = getIntent().getData();

 	fromGallery = getIntent().getBooleanExtra("isGallery", false);
 	eyeColorChangeMode = getIntent().getBooleanExtra("isEyeColorChange",
 		false);

 	// Check if a valid Uri has been passed from the previous screen.
 	if (imageUri != null) {
 	    if (fromGallery) {
 		imagePath = imageUri.getPath();
 	    } else {
 		imagePath = imageUri.getPath();
 	    }

 	    // Load the main bitmap.
 	    Bitmap loadedBitmap = BitmapLoader.loadBitmap(
 		    ObjectPositioningScreen.this, fromGallery, imageUri,
 		    imagePath);
 	    if (loadedBitmap != null) {
 		// Make a mutable RGB_565 copy of the loaded image.
 		bitmap = loadedBitmap.copy(Bitmap.Config.RGB_565, true);

 		transparentLayout.setVisibility(View.VISIBLE);

 		selectedImageView.setImageBitmap(bitmap);

 		loadedBitmap.recycle();

 		// Get sizes for the image.
 		imageWidth = bitmap.getWidth();
 		imageHeight = bitmap.getHeight();
 		// The eye region scales with the image: a 600 pixel wide image gives a 60 by 60 region.
 		// These fields are static, so the last opened image sets them for every instance.
 		eyeHeight = imageWidth / 10;
 		eyeWidth = eyeHeight;
 		// Detection runs on a worker thread, so the animation keeps running until the handler
 		// receives the result and stops it.
 		startLoadingAnimation();
 		startFaceDetection();

 		if (AdManager.isAdAvailable(getApplication())) {
 			AdManager.showAd();
 		}
 	    } else {
 		// The loading of the image failed.
 		loadFailed = true;
 		finish();
 	    }
 	} else {
 	    // If the Uri is null, finish the activity.
 	    loadFailed = true;
 	    finish();
 	}
    }
    
    
    /**
     * Starts the loading animation.
     */
    private void startLoadingAnimation() {
	// Start the loading animation.
	if (loadingAnimation != null) {
	    animationView.setVisibility(View.VISIBLE);
	    loadingAnimation.start();
	}
    }

    /**
     * Stops the loading animation.
     */
    final void stopLoadingAnimation() {
	if (loadingAnimation != null) {
	    loadingAnimation.stop();
	    animationView.setVisibility(View.GONE);
	}
    }

    
    /**
     * Finds the used views and initializes the <code>loadingAnimation</code>
     * object.
     */
    private void findViews() {
	// Get an instance of the ImageView.
	selectedImageView = (ImageView) findViewById(R.id.imageview_selected_image);
	animationView = (ImageView) findViewById(R.id.imageview_animation);

	// Initialize the loadingAnimation object.
	loadingAnimation = (AnimationDrawable) animationView.getDrawable();
	transparentLayout = (LinearLayout) findViewById(R.id.layout_for_transparance);

    }


    /**
     * Sets the x,y coordinates of the eyes on the bitmap.
     * 
     * @param x
     *            it contains x-coordinates of the eyes.
     * @param y
     *            it contains y-coordinates of the eyes.
     * @param numEyes
     *            Number of eyes in the image.
     * @param offset
     *            Not used.
     */
    private void setEyeCoordinates(int[] x, int[] y, int numEyes, int offset) {
	// Clear the previous coordinates.

	eyeXCoords = null;
	eyeYCoords = null;

	if (x != null && y != null && numEyes > 0) {
	    eyeXCoords = new int[numEyes];
	    eyeYCoords = new int[numEyes];

	    for (int i = 0; i < numEyes; i++) {
		eyeXCoords[i] = x[i];
		eyeYCoords[i] = y[i];
	    }
	    configureEyeObject();
	} else {
	    // This message indicates we were not able to detect the eyes
	    // automatically.
	    handler.sendEmptyMessage(-1);
	}
    }


    /**
     * Sets the coordinates as parameters for the selected shape.
     */
    private void configureEyeObject() {
	// Set the parameters in the object.
	if ((eyeXCoords != null) && (eyeYCoords != null)
		&& (eyeXCoords.length >= 2) && (eyeYCoords.length >= 2)) {
	    eyeObject = new EyeParams();
	    int x1 = eyeXCoords[0];
	    int x2 = eyeXCoords[1];
	    int y1 = eyeYCoords[0];
	    int y2 = eyeYCoords[1];

	    eyeObject.setLeftEyeX(x1);
	    eyeObject.setLeftEyeY(y1);
	    eyeObject.setRightEyeX(x2);
	    eyeObject.setRightEyeY(y2);
	    if (imagePath != null) {
		eyeObject.setImagePath(imagePath);
	    }

	    // The message value indicates we were able to detect the eyes
	    // automatically.
	    handler.sendEmptyMessage(1);
	} else {
	    eyeObject = new EyeParams();
	    if (imagePath != null) {
		eyeObject.setImagePath(imagePath);
	    }
	    if (eyeColorChangeMode) {
		eyeObject.setMode(2);
	    } else {
		eyeObject.setMode(2);
	    }

	    // The message value indicates we were not able to detect the eyes
	    // automatically.
	    handler.sendEmptyMessage(-1);
	}
    }

    
    /**
     * Detects faces in the selected image and derives the eye positions.
     * <p>
     * When done, the {@link #handler} object is informed about the outcome.
     */
    public void detectFaces() {
	int faceCount = 0;
	// At most 10 faces are searched for, matching the maximum passed to the FaceDetector
	// constructor.
	FaceDetector.Face[] faces = new FaceDetector.Face[10];
	PointF midPoint = new PointF();
	int[] eyeX = null;
	int[] eyeY = null;

	try {
	    // FaceDetector requires an RGB_565 bitmap of the given size; any failure leaves faceCount
	    // at 0, which is reported as not detected.
	    FaceDetector faceDetector = new FaceDetector(imageWidth,
		    imageHeight, 10);
	    faceCount = faceDetector.findFaces(bitmap, faces);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	if (faceCount > 0) {
	    // Each face takes two slots: even index for the left eye, odd index for the right.
	    eyeX = new int[faceCount * 2];
	    eyeY = new int[faceCount * 2];

	    for (int i = 0; i < faceCount; i++) {
		try {
		    faces[i].getMidPoint(midPoint);
		    float eyeDist = faces[i].eyesDistance();

		    // Set the left eye.
		    eyeX[i * 2] = (int) (midPoint.x - eyeDist / 2);
		    eyeY[i * 2] = (int) midPoint.y;

		    // Set the right eye.
		    eyeX[i * 2 + 1] = (int) (midPoint.x + eyeDist / 2);
		    eyeY[i * 2 + 1] = (int) midPoint.y;
		} catch (Exception e) {
		    // This message indicates we were not able to detect the
		    // eyes automatically.
		    handler.sendEmptyMessage(-1);
		}
	    }
	}
	// Set the eye values.
	setEyeCoordinates(eyeX, eyeY, faceCount * 2, 0);
    }

    /**
     * Starts processing the image for detecting eyes.
     */
    private void startFaceDetection() {
	detectionThread = new FaceDetectionThread(this);
	detectionThread.start();
    }

  
    @Override
    protected void onDestroy() {
	// Display a toast with the unable to load image message.
	if (loadFailed) {
	    Toast.makeText(this, getString(R.string.pls_try_other_img),
		    Toast.LENGTH_SHORT).show();
	}
	imageUri = null;

	// This method is called here to insure the animation is stopped
	// whenever this activity is destroyed.
	stopLoadingAnimation();
	if (bitmap != null) {
	    // Detection reads the bitmap on its thread: wait for it to end, and drop the result it
	    // sent to this screen.
	    if (detectionThread != null) {
		try {
		    detectionThread.join();
		} catch (InterruptedException e) {
		}
		handler.removeCallbacksAndMessages(null);
	    }
	    bitmap.recycle();
	    bitmap = null;
	    // The bitmap is recycled after the animation stops, so nothing still draws from it.
	    System.gc();
	}
	super.onDestroy();
    }

    /**
     * Displays the dialog for choosing automatic or manual eye positioning.
     */
    protected void showEyeDetectionDialog() {
		// Set the image width and height of eyeObject.
		eyeObject.setImageWidth(imageWidth);
		eyeObject.setImageHeight(imageHeight);
		new EyeDetectionDialog(this, eyeObject, eyeColorChangeMode);

    }

    /**
     * Opens the editing screen for the current mode.
     */
    final void openNextScreen() {
		// Set the image width and height of eyeObject.
		eyeObject.setImageWidth(imageWidth);
		eyeObject.setImageHeight(imageHeight);
	
		// Pass on whether the picture comes from the gallery.
		eyeObject.setFromGallery(fromGallery);
		
		Intent goIntent;
		// The edit mode is chosen by the static EyeResources.editMode that PhotoSelectorScreen or
		// MainActivity set before opening the gallery.
		switch(EyeResources.editMode) {
		
		case EYE_COLOR_CHANGE:
		    goIntent = new Intent(ObjectPositioningScreen.this, EyeColorChangeActivity.class);
		    goIntent.setData(imageUri);
		    goIntent.putExtra("eye_object", eyeObject);
		    startActivity(goIntent);
		    break;
		    
		case FUNNY_EYES:	
		    goIntent = new Intent(ObjectPositioningScreen.this,FunnyEyesChangeActivity.class);
		    goIntent.setData(imageUri);
		    goIntent.putExtra("eye_object", eyeObject);
		    startActivity(goIntent);	 
		    break;
			
		case ADD_EMOJI:	
		    goIntent = new Intent(ObjectPositioningScreen.this,AddEmojiActivity.class);
		    goIntent.setData(imageUri);
		    goIntent.putExtra("eye_object", eyeObject);
		    startActivity(goIntent);
		    break;
		}
	
		// Finishes in every case, so going back from the editing screen skips this screen.
		finish();
    }

	@Override
	public void onBackPressed() {
		if (AdManager.isAdAvailable(getApplication())) {
		    AdManager.showAd();
		}
		super.onBackPressed();
	}

}
