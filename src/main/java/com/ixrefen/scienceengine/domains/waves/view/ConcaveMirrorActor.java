/*
 * Shows a concave mirror as a cubic Bezier from the top-left corner to the bottom-left corner,
 * with control points at x = width so it bulges right. setSize rebuilds that curve in local
 * coordinates for hit testing. drawShape draws it in stage coordinates, then adds four light-gray
 * copies shifted right as a backing.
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

public class ConcaveMirrorActor extends OpticalDeviceActor {

	/**
	 * Built only in setSize, so hit needs setSize to have run first.
	 */
	Path<Vector2> path;
	private Vector2 v = new Vector2();

	public ConcaveMirrorActor(OpticalDevice body, TextureRegion region) {
		super(body, region);
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		path = new Bezier<Vector2>(new Vector2(-width, height), new Vector2(width, height * 3/4),
				new Vector2(width, height * 1/4), new Vector2(-width, 0));
	}

	/** Return this actor only when the point lies within a distance of 10
	 * of the mirror curve
	 */
	@Override
	public Actor hit(float x, float y, boolean withChildren) {
		// approximate gives the parameter it takes as nearest to the point. valueAt then writes
		// that curve point into the reused v, and subtracting the pointer leaves the offset whose
		// squared length is tested.
		float t = path.approximate(v.set(x, y));
		v = path.valueAt(v, t).sub(x, y);
		return v.len2() <= 100 ? this : null;
	}

	@Override
	protected void drawShape(ShapeRenderer shapeRenderer) {
		float width = getWidth();
		float height = getHeight();
		shapeRenderer.curve(getX() - width, getY() + height,
				getX() + width, getY() + height * 3/4,
				getX() + width, getY() + height * 1/4,
				getX() - width, getY(), 10);
		shapeRenderer.setColor(Color.LIGHT_GRAY);
		// Each copy moves right by adjustX, raises the top end and lowers the bottom end by
		// adjustX, and spreads the control points by adjustX/2.
		for (float adjustX = 1; adjustX < 5; adjustX++) {
			shapeRenderer.curve(getX() - width + adjustX, getY() + height + adjustX,
					getX() + width + adjustX, getY() + height * 3/4 + adjustX/2,
					getX() + width + adjustX, getY() + height * 1/4 - adjustX/2,
					getX() - width + adjustX, getY() - adjustX, 20);
		}
	}
}
