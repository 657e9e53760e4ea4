/*
 * Lets the user put emoji stickers over a photo, one per detected face, and save the combined
 * picture. onCreate reads the image path from the intent, decodes and fits the image to a
 * screen-sized canvas, shows it in the StickerView and starts DetectFacesTask. That task fills
 * faceRects and faceAngles and then calls addEmoji. Picking an emoji in the bottom bar replaces
 * all stickers with the new one, tapping a selected sticker's delete handle asks for confirmation,
 * and dragging moves the selection. Saving first deselects stickers, then captures the view's
 * bitmap and writes it on a background task.
 */
package com.km.emojieyes;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dexati.adclient.AdManager;
import com.google.android.gms.vision.face.Face;
import com.km.emojieyes.sticker.EmojiSticker;
import com.km.emojieyes.sticker.ImageSticker;
import com.km.emojieyes.sticker.TouchHandler.TouchPoint;
import com.km.emojieyes.view.StickerView;
import com.km.eyecolorchange.R;
import com.km.eyecolorchange.callback.DoneListener;
import com.km.eyecolorchange.callback.IndexListener;
import com.km.eyecolorchange.image.BitmapLoader;
import com.km.eyecolorchange.image.BitmapScaler;
import com.km.eyecolorchange.image.BottomBarBuilder;
import com.km.eyecolorchange.image.ImageSaver;
import com.km.eyecolorchange.model.EyeParams;
import com.km.eyecolorchange.model.EyeResources;

import java.util.ArrayList;
import java.util.Calendar;

public class SwapWithEmojiActivity extends Activity implements StickerView.TapListener, IndexListener, DoneListener {
    StickerView stickerView;
    Bitmap originalBitmap;
    private HorizontalScrollView eyeScroller;
    Resources resources;
    private EyeParams eyeObject;
    /**
     * Screen size in pixels for the current orientation, set in onCreate before detection starts,
     * because DetectFacesTask uses these values to centre face positions.
     */
    int canvasHeight, canvasWidth;
    private ImageLoader imageLoader;
    /**
     * Written by DetectFacesTask on its background thread.
     */
    SparseArray<Face> faces;
    public ProgressDialog progressDialog;
    private Bitmap bitmap;
    /**
     * Aligned by index with faceAngles, so index i in both lists describes the same face.
     */
    ArrayList<RectF> faceRects = new ArrayList<>();
    ArrayList<Float> faceAngles = new ArrayList<>();
    private String imageUri;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_swap_with_emoji);
        // Hides the status bar.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        computeCanvasSize(getResources());

        final ProgressDialog progressDialog = new ProgressDialog(SwapWithEmojiActivity.this);
        progressDialog.setMessage(getString(R.string.loading_image));
        progressDialog.setCancelable(false);
        imageLoader = ImageLoader.getInstance();
        stickerView = (StickerView) findViewById(R.id.photoView);
        stickerView.setOnTapListener(this);
        resources = getResources();
        eyeScroller = (HorizontalScrollView) findViewById(R.id.horizontal_scrl_for_eye);
        setupEyeList();
        eyeObject = (EyeParams) getIntent().getSerializableExtra("eye_object");
        stickerView.setOnViewInflatedListener(SwapWithEmojiActivity.this);
        ImageView saveImage = (ImageView) findViewById(R.id.imageView_save);

        Intent intent = getIntent();
        if(intent != null){
            imageUri = intent.getStringExtra("imguri");
            // Defaults to true, so an intent without the flag counts as a gallery image; when it
            // is false, no image is loaded and no detection runs.
            boolean isGallery = intent.getBooleanExtra("isGallery", true);

            // from gallery
            if (isGallery) {
                // Any exception from decoding or scaling ends the same way as a null bitmap: a
                // toast, then finish.
                try {

                    // Decoded at about the canvas size to limit memory, then scaled with FIT so
                    // the whole image fits inside the canvas.
                    originalBitmap = BitmapLoader.decodeFileScaled(imageUri, canvasWidth, canvasHeight);

                    if (originalBitmap != null) {
                        Bitmap bitmap = BitmapScaler.scaleBitmap(originalBitmap, canvasWidth, canvasHeight, BitmapScaler.ScaleMode.FIT);
                        stickerView.setIsBGGallery(true);
                        stickerView.setBitmap(bitmap);
                        // Detection runs on the scaled bitmap, so face coordinates match the
                        // displayed image once they are centred on the canvas.
                        detectFaces(bitmap);
                    } else {
                        Toast.makeText(this,getString(R.string.not_supported_file),
                                Toast.LENGTH_LONG).show();
                        finish();
                    }

                } catch (Exception e) {
                    Toast.makeText(this,getString(R.string.not_supported_file),
                            Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }

        saveImage.setOnClickListener(new SaveClickListener(this));

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) SwapWithEmojiActivity.this.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        if (AdManager.isAdAvailable(this.getApplication())){
            AdManager.showAd();
        }
    }



    /**
     * Fills the bottom bar with one text icon per entry of EyeResources.emojis and passes this
     * activity as the listener, whose onIndexSelected indexes into the same array.
     */
    private void setupEyeList() {

        eyeScroller.setVisibility(View.VISIBLE);
        LinearLayout eyeLyt = (LinearLayout) this.findViewById(R.id.linearLayout_Eye);

        BottomBarBuilder.addTextIcons(this, eyeLyt
                , EyeResources.emojis, this);
    }

    /**
     * Asynchronous: faceRects stays empty until the task's onPostExecute.
     */
    private void detectFaces(Bitmap bitmap) {
        new DetectFacesTask(this, bitmap).execute();
    }


    @Override
    public void onBackPressed() {
        if (AdManager.isAdAvailable(this.getApplication())){
            AdManager.showAd();

        }
        super.onBackPressed();
    }

    /**
     * Nothing is saved when originalBitmap is null, that is, when no image was loaded.
     */
    public void saveImage(View view) {

        if (originalBitmap != null) {
            // Runs first so no sticker is in its selected state when the view's bitmap is
            // captured.
            clearSelection();
            new SaveImageTask().execute();
        } else {
            Toast.makeText(this, R.string.text_unable_to_save_frame_check_disk_space, Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Deselects every EmojiSticker and leaves other layer types as they are.
     */
    public void clearSelection(){
        for (int i = 0; i < stickerView.getImages().size(); i++) {

            if (stickerView.getImages().get(i) instanceof EmojiSticker) {
                EmojiSticker sticker = (EmojiSticker) stickerView.getImages().get(i);
                sticker.setSelected(false);
                stickerView.invalidate();
            }
        }
    }
    @Override
    protected void onDestroy() {

        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        // Clears both caches of the shared loader singleton, which also affects the gallery grid,
        // since it uses the same instance.
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }

        System.gc();

        super.onDestroy();
    }

    @Override
    public void onPause() {

        super.onPause();

    }

    /**
     * Portrait always gets the shorter side as width: 1080x1920 metrics give width 1080 and height
     * 1920, and landscape gives 1920 by 1080 whichever way the metrics report the size.
     */
    private void computeCanvasSize(Resources res) {
        DisplayMetrics dm = res.getDisplayMetrics();
        canvasWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(dm.heightPixels, dm.widthPixels) : Math.min(dm.heightPixels, dm.widthPixels);
        canvasHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(dm.heightPixels, dm.widthPixels) : Math.max(dm.heightPixels, dm.widthPixels);
    }

    /**
     * Replaces all layers with the given emoji. It adds one sticker per face rectangle when faces
     * were found, and otherwise a single 200 by 200 sticker centred on the canvas size when
     * isOnFaces is true or on the view's current size when it is false. A null emoji changes
     * nothing.
     */
    final void addEmoji(String emoji, boolean isOnFaces) {
        if (emoji != null) {

            // Clearing first means a new pick removes every earlier sticker, including any the
            // user moved.
            stickerView.clearLayers();
            if (faceRects.size() > 0) {

                // one sticker per detected face
                for (int i = 0; i < faceRects.size(); i++) {
                    EmojiSticker sticker = new EmojiSticker(emoji, getResources());
                    sticker.setFirstLoad(false);
                    sticker.setEditable(true);

                    stickerView.addTextSticker(sticker);
                    sticker.setText(emoji);
                    RectF rect = faceRects.get(i);

                    sticker.setBorderColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    sticker.setDeleteIcon(BitmapFactory.decodeResource(getResources(), R.drawable.btn_close_normal));

                    // resizeLayer places the sticker that was just added into rect, so
                    // addTextSticker must come before it.
                    stickerView.resizeLayer(this, rect);
                    Log.e("SwapWithEmojiActivity", "addEmoji 1: rect=rect.width() " + rect.width() + "rect.height() " + rect.height());

                    // Example: a face eulerZ of 15 is stored as -15 and gives an angle of -15 / 60
                    // = -0.25.
                    sticker.setAngle(1.0f * faceAngles.get(i) / 60);
                    Log.e("SwapWithEmojiActivity", "faceAngle.get(i): " + String.valueOf(faceAngles.get(i)));

                    stickerView.invalidate();
                }

            } else {
                EmojiSticker sticker = new EmojiSticker(emoji, getResources());
                sticker.setFirstLoad(false);
                sticker.setEditable(true);

                stickerView.addTextSticker(sticker);
                sticker.setText(emoji);

                int centerX;
                int centerY;
                // The face path comes from onCreate's detection and uses the canvas size computed
                // there, while picks from the bar use the view's laid-out size.
                if (isOnFaces) {
                    centerX = (canvasWidth) / 2;
                    centerY = (canvasHeight) / 2;
                } else {
                    centerX = (stickerView.getWidth()) / 2;
                    centerY = (stickerView.getHeight()) / 2;
                }

                // A 200-pixel square, for example (440,860)-(640,1060) for a centre of (540,960).
                RectF rect = new RectF(centerX - 100, centerY - 100, centerX + 100, centerY + 100);
                Log.e("SwapWithEmojiActivity", "addEmoji 2: rect=rect.width() " + rect.width() + "rect.height() " + rect.height());
                sticker.setBorderColor(ContextCompat.getColor(this, R.color.colorPrimary));
                sticker.setDeleteIcon(BitmapFactory.decodeResource(getResources(), R.drawable.btn_close_normal));
                stickerView.resizeLayer(this, rect);

                stickerView.invalidate();
            }
        }
    }

    /**
     * Replaces the stickers with the picked emoji, centred on the view if no faces were found.
     */
    @Override
    public void onIndexSelected(int index) {
        addEmoji(EyeResources.emojis[index],false);
    }

    /**
     * Falls back to the first emoji, with the same placement as a bar pick.
     */
    @Override
    public void onDone() {
        addEmoji(EyeResources.emojis[0],false);
    }

    /**
     * Asks for confirmation only when the delete handle of an already selected sticker is tapped.
     * The cast expects an EmojiSticker, which is the only kind addEmoji adds.
     */
    @Override
    @TargetApi(11)
    public void onHandleTapped(Object sticker, boolean remove) {
        if (remove && ((EmojiSticker)sticker).isSelected() ) {

            //Delete the sticker from canvas

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // set title
            alertDialogBuilder.setTitle(R.string.delete_title);

            // set dialog message
            alertDialogBuilder
                    .setMessage(R.string.delete_confirm_msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_yes_btn, new DeleteConfirmListener(this,sticker))
                    .setNegativeButton(R.string.dialog_no_btn,new CancelClickListener(this));
            // Back and outside touches do not close the dialog, so the user must choose yes, which
            // removes this sticker through DeleteConfirmListener, or no, which only cancels.
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();

        }
    }

    @Override
    public void onLayerSelected(Object sticker, boolean remove) {

    }

    /**
     * Keeps selection to one layer: while a layer is dragged, every ImageSticker and EmojiSticker
     * is deselected and then the dragged one is selected. A null sticker means no layer was hit,
     * so all are deselected.
     */
    @Override
    public void onLayerDrag(Object sticker, TouchPoint event) {
        if(sticker != null){
            for (int i = 0 ; i < stickerView.getImages().size() ; i++){

                if(stickerView.getImages().get(i) instanceof ImageSticker) {
                    ImageSticker sticker_ = (ImageSticker) stickerView.getImages().get(i);
                    sticker_.setSelected(false);
                    stickerView.invalidate();
                }else if(stickerView.getImages().get(i) instanceof EmojiSticker){
                    EmojiSticker sticker_ = (EmojiSticker) stickerView.getImages().get(i);
                    sticker_.setSelected(false);
                    stickerView.invalidate();
                }

            }
            if(sticker instanceof ImageSticker) {
                ImageSticker sticker_ = (ImageSticker) sticker;
                sticker_.setSelected(true);
                stickerView.invalidate();
            }else if(sticker instanceof EmojiSticker){
                EmojiSticker sticker_ = (EmojiSticker) sticker;
                if(sticker_.isSelected() == false){
                    sticker_.setSelected(true);
                    stickerView.invalidate();
                }

            }

        }else{

            for (int i = 0 ; i < stickerView.getImages().size() ; i++){

                if(stickerView.getImages().get(i) instanceof ImageSticker) {
                    ImageSticker sticker_ = (ImageSticker) stickerView.getImages().get(i);
                    sticker_.setSelected(false);
                    stickerView.invalidate();
                }else if(stickerView.getImages().get(i) instanceof EmojiSticker){
                    EmojiSticker sticker_ = (EmojiSticker) stickerView.getImages().get(i);
                    sticker_.setSelected(false);
                    stickerView.invalidate();
                }

            }
        }
    }

    /**
     * Captures the combined view bitmap on the main thread, writes it on a background thread, then
     * closes the dialog, recycles the capture and shows either an ad or the success toast.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Void> {
        private Bitmap bitmap = null;

        @Override
        protected void onPreExecute() {
            // Uses the activity's progressDialog field, which onSaved sets to null after
            // dismissing.
            progressDialog = new ProgressDialog(SwapWithEmojiActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(getString(R.string.text_please_wait));
            progressDialog.setMessage(getString(R.string.text_saving_process_in_progress));

            progressDialog.show();

            // Captured here instead of in doInBackground because it reads the view, which belongs
            // to the main thread.
            bitmap = stickerView.getSavedBitmap();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The file name is the app name, an underscore and the current time in milliseconds,
            // so saves made at different times get different names.
            ImageSaver.saveImage(bitmap, bitmap.getWidth(), bitmap.getHeight(), getString(R.string.app_name) + "_" + Calendar.getInstance().getTimeInMillis());
            return null;
        }

        protected void onPostExecute(Void result) {
            onSaved(result);
        }

        protected void onSaved(Void result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Recycled once the file is written, and the check avoids recycling it twice.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

            // The success toast appears only when no ad is shown.
            if (AdManager.isAdAvailable(SwapWithEmojiActivity.this.getApplication())){
                AdManager.showAd();

            }else{
                Toast.makeText(SwapWithEmojiActivity.this,getString(R.string.saving_success),
                        Toast.LENGTH_LONG).show();
            }

        }

    }

}
