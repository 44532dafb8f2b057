/*
 * Maps model coordinates in metres, over an 80 by 60 model area, to view pixels and back. The
 * constructor fixes a pixels-per-metre scale for each axis and an origin, and the conversion
 * methods scale x and y and shift by that origin. Conversions change the vector passed in and
 * return it; z is shifted but never scaled.
 */
package com.ixrefen.scienceengine.core.model;

import com.badlogic.gdx.math.Vector3;

public class ModelCoords {

	private float PIXELS_PER_M_X;
	private float PIXELS_PER_M_Y;

	public static final float MODEL_WIDTH =  80;
	public static final float MODEL_HEIGHT =  60;
	public static final float MODEL_DEPTH = 50;

	private final Vector3 ORIGIN = new Vector3();
	private final Vector3 OFFSET = new Vector3();

	public final float viewWidth;
	public final float viewHeight;
	public final float viewDepth;

	public ModelCoords(float viewWidth, float viewHeight, float viewDepth,
			float offsetX, float offsetY, float offsetZ, boolean isotropic) {
		this.PIXELS_PER_M_Y = 8; // px/m
		this.viewWidth = offsetX + viewWidth;
		this.viewHeight = offsetY + viewHeight;
		this.viewDepth = viewDepth;
		OFFSET.set(offsetX, offsetY, offsetZ);
		float scaleX = viewWidth / MODEL_WIDTH;
		float scaleY = viewHeight / MODEL_HEIGHT;
		// Isotropic mode uses the smaller scale on both axes so the whole model fits, and centres
		// it on the other axis. For example, an 800 by 480 view gives scales 10 and 8, so 8 is
		// used and origin x becomes (800 - 640) / 2 + offsetX = 80 + offsetX.
		if (isotropic) {
			if (scaleX < scaleY) {
				PIXELS_PER_M_Y = PIXELS_PER_M_X = scaleX;
				ORIGIN.x = offsetX;
				ORIGIN.y = (viewHeight - (scaleX * MODEL_HEIGHT)) / 2 + offsetY;
			} else {
				PIXELS_PER_M_Y = PIXELS_PER_M_X = scaleY;
				ORIGIN.x = (viewWidth - (scaleY * MODEL_WIDTH)) / 2 + offsetX;
				ORIGIN.y = offsetY;
			}
		} else {
			PIXELS_PER_M_X = scaleX;
			ORIGIN.x = offsetX;
			PIXELS_PER_M_Y = scaleY;
			ORIGIN.y = offsetY;
		}
		ORIGIN.z = offsetZ;
	}

	public Vector3 viewToModel(Vector3 pos) {
		pos.sub(ORIGIN);
		pos.x = pos.x / PIXELS_PER_M_X;
		pos.y = pos.y / PIXELS_PER_M_Y;
		return pos;
	}

	public Vector3 modelToView(Vector3 pos) {
		pos.x = pos.x * PIXELS_PER_M_X;
		pos.y = pos.y * PIXELS_PER_M_Y;
		return pos.add(ORIGIN);
	}

	public Vector3 viewToModelScale(Vector3 pos) {
		pos.x = pos.x / PIXELS_PER_M_X;
		pos.y = pos.y / PIXELS_PER_M_Y;
		return pos;
	}

	public float viewToModelScaleX(float width) {
		return width / PIXELS_PER_M_X;
	}

	public float viewToModelScaleY(float height) {
		return height / PIXELS_PER_M_Y;
	}

	public Vector3 modelToViewScale(Vector3 pos) {
		pos.x = pos.x * PIXELS_PER_M_X;
		pos.y = pos.y * PIXELS_PER_M_Y;
		return pos;
	}

	public float modelToViewScaleX(float modelX) {
		return PIXELS_PER_M_X * modelX;
	}

	public float modelToViewScaleY(float modelY) {
		return PIXELS_PER_M_Y * modelY;
	}

	public void setOrigin(float x, float y, float z) {
		ORIGIN.set(x, y, z);
	}

	/**
	 * Returns the internal vector itself, so changing it moves the mapping.
	 */
	public Vector3 getOrigin() {
		return ORIGIN;
	}

	public Vector3 getOffset() {
		return OFFSET;
	}

}
