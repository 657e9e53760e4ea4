package com.km.testsupport;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the device's face detector, whose native part the host lacks: it reports the
 * faces a test puts in {@link #faces} ({midX, midY, eyesDistance} in bitmap pixels) and, like
 * the device's, takes only RGB_565 bitmaps.
 */
@Implements(FaceDetector.class)
public class ShadowFaceDetector {
    /**
     * Each entry must hold at least three values. Nothing here clears the list.
     */
    public static final List<float[]> faces = new ArrayList<>();

    /**
     * The initializer is left empty so the class loads without its native part.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * The constructor is left empty, so the width, height and maxFaces arguments set nothing.
     */
    @Implementation
    protected void __constructor__(int width, int height, int maxFaces) {
    }

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] found) {
        if (bitmap.getConfig() != Bitmap.Config.RGB_565) {
            throw new IllegalArgumentException("only RGB_565 supported");
        }
        // At most found.length faces are reported, even if the list holds more.
        int n = Math.min(faces.size(), found.length);
        for (int i = 0; i < n; i++) {
            // Face is an inner class, so its constructor takes the enclosing detector, which is
            // passed as null here.
            FaceDetector.Face face = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
                    ReflectionHelpers.ClassParameter.from(FaceDetector.class, null));
            // Every reported face gets the same confidence.
            ReflectionHelpers.setField(face, "mConfidence", 0.6f);
            ReflectionHelpers.setField(face, "mMidPointX", faces.get(i)[0]);
            ReflectionHelpers.setField(face, "mMidPointY", faces.get(i)[1]);
            ReflectionHelpers.setField(face, "mEyesDist", faces.get(i)[2]);
            found[i] = face;
        }
        return n;
    }

    @Implementation
    protected void finalize() {
    }
}
