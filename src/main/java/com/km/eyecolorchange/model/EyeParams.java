package com.km.eyecolorchange.model;

import java.io.Serializable;

/**
 * Serializable bean with plain accessors for two eye positions, an int mode, an image path with a
 * gallery flag, and image dimensions. Fields start at Java defaults (0, false, null), and the
 * setters store any value without checks.
 */
public class EyeParams implements Serializable{
	private int leftEyeX;
	private int rightEyeX;
	private int leftEyeY;
	private int rightEyeY;
	/**
	 * A bare int; nothing in this class ties it to EyeResources.EditMode.
	 */
	private int mode;	
	private String imagePath;
	private boolean fromGallery;
	/**
	 * Stored as floats, while the eye coordinates are ints.
	 */
	private float imageWidth, imageHeight;
	
	public int getLeftEyeX() {
		return leftEyeX;
	}
	public void setLeftEyeX(int leftEyeX) {
		this.leftEyeX = leftEyeX;
	}
	public int getRightEyeX() {
		return rightEyeX;
	}
	public void setRightEyeX(int rightEyeX) {
		this.rightEyeX = rightEyeX;
	}
	public int getLeftEyeY() {
		return leftEyeY;
	}
	public void setLeftEyeY(int leftEyeY) {
		this.leftEyeY = leftEyeY;
	}
	public int getRightEyeY() {
		return rightEyeY;
	}
	public void setRightEyeY(int rightEyeY) {
		this.rightEyeY = rightEyeY;
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}	
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public boolean isFromGallery() {
		return fromGallery;
	}
	public void setFromGallery(boolean fromGallery) {
		this.fromGallery = fromGallery;
	}
	/**
	 * The image height has a setter but no getter; the image width has both.
	 */
	public void setImageHeight(float imageHeight) {
		this.imageHeight = imageHeight;
	}
	public float getImageWidth() {
		return imageWidth;
	}
	public void setImageWidth(float imageWidth) {
		this.imageWidth = imageWidth;
	}
	
}
