/*
 * Shows a convex mirror as a cubic Bezier from (2 × width, height) to (2 × width, 0) whose control
 * points sit at x = 0, so it bows left toward the actor's left edge. setSize keeps that curve in
 * local coordinates for hit testing. drawShape draws it in stage coordinates with four light-gray
 * copies behind it on the right.
 */
package com.ixrefen.scienceengine.domains.waves.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Path;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ixrefen.scienceengine.domains.waves.model.OpticalDevice;

public class ConvexMirrorActor extends OpticalDeviceActor {

	/**
	 * Built only in setSize, so hit needs setSize to have run first.
	 */
	Path<Vector2> path;
	private Vector2 v = new Vector2();

	public ConvexMirrorActor(OpticalDevice body, TextureRegion region) {
		super(body, region);
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		path = new Bezier<Vector2>(new Vector2(2 * width, height), 
				                   new Vector2(0, height * 3/4),
				                   new Vector2(0, height * 1/4), 
				                   new Vector2(2 * width, 0));
	}

	/** Return this actor only when the point lies within a distance of 10
	 * of the mirror curve
	 */
	@Override
	public Actor hit(float x, float y, boolean withChildren) {
		// Estimates the parameter of the nearest curve point, overwrites v with that point, then
		// subtracts the pointer so the squared length can be compared with 100.
		float t = path.approximate(v.set(x, y));
		v = path.valueAt(v, t).sub(x, y);
		return v.len2() <= 100 ? this : null;
	}

	@Override
	protected void drawShape(ShapeRenderer shapeRenderer) {
		float width = getWidth();
		float height = getHeight();
		shapeRenderer.curve(getX() + 2 * width, getY() + height, 
				            getX(), getY() + height * 3/4, 
				            getX(), getY() + height * 1/4,
				            getX() + 2 * width, getY(), 20);
		shapeRenderer.setColor(Color.LIGHT_GRAY);
		// Each copy moves right by adjustX, pulls its ends toward the middle by adjustX and its
		// control points by adjustX/2.
		for (float adjustX = 1; adjustX < 5; adjustX++) {
			shapeRenderer.curve(getX() + 2 * width + adjustX, getY() + height - adjustX, 
					            getX() + adjustX, getY() + height * 3/4 - adjustX/2, 
					            getX() + adjustX, getY() + height * 1/4 + adjustX/2,
					            getX() + 2 * width + adjustX, getY() + adjustX, 20);
		}
	}
}
