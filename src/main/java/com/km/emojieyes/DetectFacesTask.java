/*
 * Finds faces in the shown bitmap off the main thread and turns them into canvas rectangles and
 * angles on the activity. onPreExecute shows a progress dialog that cannot be cancelled.
 * doInBackground runs the detector and rewrites the activity's faces, faceRects and faceAngles.
 * onPostExecute closes the dialog and calls addEmoji, which reads those lists, so the lists are
 * complete before anything uses them.
 */
package com.km.emojieyes;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.km.eyecolorchange.R;
import com.km.eyecolorchange.model.EyeResources;

class DetectFacesTask extends AsyncTask<Void, Void, Void> {
    final SwapWithEmojiActivity activity;
    final Bitmap bitmap;
    public ProgressDialog progressDialog;

    DetectFacesTask(SwapWithEmojiActivity a, Bitmap b) {
        activity = a;
        bitmap = b;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        // Not cancellable, so the user waits until detection finishes.
        progressDialog.setCancelable(false);
        progressDialog.setTitle(activity.getString(R.string.please_wait));
        progressDialog.setMessage(activity.getString(R.string.detecting_face));
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Tracking is off because a single still frame is analysed.
        FaceDetector detector =
                new FaceDetector.Builder(activity)
                        .setTrackingEnabled(false)
                        .setLandmarkType(0)
                        .setMode(1)
                        .build();
        Frame frame =
                new Frame.Builder()
                        .setBitmap(bitmap)
                        .build();
        activity.faces = detector.detect(frame);
        Log.e("SwapWithEmojiActivity", "doInBackground: faces.size() = " + activity.faces.size());
        // Cleared before refilling so a rerun keeps no rectangles from an earlier image, and both
        // lists stay aligned by index.
        activity.faceRects.clear();
        activity.faceAngles.clear();
        for (int i = 0; i < activity.faces.size(); i++) {
            // A SparseArray is walked by index and then looked up by key, which visits each
            // detected face once.
            int id = activity.faces.keyAt(i);
            Face face = activity.faces.get(id);
            // face position is relative to the bitmap, which is centred on the canvas
            float left = (int) ((activity.canvasWidth - bitmap.getWidth()) / 2 + face.getPosition().x);
            // Example: canvas height 1920, bitmap height 1700 and face y 300.2 give (1920-1700)/2
            // + 300.2 = 410.2, cut to 410 by the cast. An odd difference such as 221 halves to 110
            // by integer division.
            float top = (int) ((activity.canvasHeight - bitmap.getHeight()) / 2 + face.getPosition().y);
            float right = left + face.getWidth();
            float bottom = top + face.getHeight();
            RectF rect = new RectF(left, top, right, bottom);
            activity.faceRects.add(rect);
            // Stored with its sign flipped, and addEmoji later divides it by 60 to get the sticker
            // angle.
            activity.faceAngles.add(-face.getEulerZ());
            Log.e("SwapWithEmojiActivity", "doInBackground: faceRects.size() = " + activity.faceRects.size());
        }
        return null;
    }

    /**
     * Runs on the main thread, so the dialog and the stickers can be changed here.
     */
    protected void onPostExecute(Void result) {
        onFacesDetected(result);
    }

    protected void onFacesDetected(Void result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Always places the first emoji, and isOnFaces true centres it on the canvas size when no
        // face was found.
        activity.addEmoji(EyeResources.emojis[0],true);
    }

}
