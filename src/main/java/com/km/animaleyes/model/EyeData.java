package com.km.animaleyes.model;

import java.io.Serializable;

/**
 * The eyes found in a picture, in the loaded picture's pixels, with that picture's size and path,
 * passed whole to the crop screen. With no eyes found only the path and size are set.
 */
public class EyeData implements Serializable {
	/**
	 * The whole object travels as the eye_object intent extra, so any new field needs a
	 * serializable type.
	 */
	private String imagePath;
	private int rightEyeX, rightEyeY, leftEyeX, leftEyeY;
	/**
	 * CropImage scales the eye positions by the bitmap's width over imageWidth and treats 0 as the
	 * same size.
	 */
	private int imageWidth, imageHeight;
	private boolean fromGallery;

	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public int getRightEyeX() {
		return rightEyeX;
	}
	public void setRightEyeX(int rightEyeX) {
		this.rightEyeX = rightEyeX;
	}
	public int getRightEyeY() {
		return rightEyeY;
	}
	public void setRightEyeY(int rightEyeY) {
		this.rightEyeY = rightEyeY;
	}
	public int getLeftEyeX() {
		return leftEyeX;
	}
	public void setLeftEyeX(int leftEyeX) {
		this.leftEyeX = leftEyeX;
	}
	public int getLeftEyeY() {
		return leftEyeY;
	}
	public void setLeftEyeY(int leftEyeY) {
		this.leftEyeY = leftEyeY;
	}
	public int getImageWidth() {
		return imageWidth;
	}
	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}
	public int getImageHeight() {
		return imageHeight;
	}
	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}
	public void setFromGallery(boolean fromGallery) {
		this.fromGallery = fromGallery;
	}

	/** True when eye positions were set, i.e. the detector found a face. */
	public boolean hasEyes() {
		// All four at zero counts as unset, so eyes found exactly at the origin read as no eyes.
		return rightEyeX != 0 || rightEyeY != 0 || leftEyeX != 0 || leftEyeY != 0;
	}
}
