package com.km.eyecolorchange.model;

import java.io.Serializable;

/**
 * Serializable holder for one eye edit's settings, so it can be passed whole between screens.
 * Fields have no defaults beyond Java's zero, false and null.
 */
public class EyeParams implements Serializable{
	private int shape;
	private int width;
	private int height;
	private int depth;
	private int strength;	
	private String label;
	private boolean visible;
	private float scale, offset;
	
	public int getShape() {
		return shape;
	}
	public void setShape(int shape) {
		this.shape = shape;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getDepth() {
		return depth;
	}
	public void setDepth(int depth) {
		this.depth = depth;
	}
	public int getStrength() {
		return strength;
	}
	public void setStrength(int strength) {
		this.strength = strength;
	}	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	/**
	 * Offset has a setter but no getter; scale has both.
	 */
	public void setOffset(float offset) {
		this.offset = offset;
	}
	public float getScale() {
		return scale;
	}
	public void setScale(float scale) {
		this.scale = scale;
	}
	
}
