/*
 * Draws a flat mirror as a line the actor's height long through its origin, turned by the rotation
 * angle. Four gray lines, offset diagonally, form a backing.
 */
package com.ixrefen.scienceengine.domains.waves.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.ixrefen.scienceengine.domains.waves.model.OpticalDevice;

public class MirrorActor extends OpticalDeviceActor {

	public MirrorActor(OpticalDevice body, TextureRegion region) {
		super(body, region);
	}

	@Override
	protected void drawShape(ShapeRenderer shapeRenderer) {
		float len = getHeight() / 2;
		float x = getX() + getOriginX();
		float y = getY() + getOriginY();
		float angle = getRotation();
		float sx = len * MathUtils.cosDeg(angle);
		float sy = len * MathUtils.sinDeg(angle);
		// The transform is identity here, so rotation is applied by hand. At rotation 0, sy is 0
		// and the line runs vertically from y + len to y - len.
		shapeRenderer.line(x - sy, y + sx, x + sy, y - sx);  // rotated 90 degrees
		shapeRenderer.setColor(Color.GRAY);
		// The backing goes up-right when sy is not negative and down-left otherwise, so it flips
		// side as the mirror turns past 180 degrees.
		if (sy >= 0) {
			for (int w = 1; w < 5; w++) {
				shapeRenderer.line(x - sy + w, y + sx + w, x + sy + w, y - sx + w);  // rotated 90 degrees
			}
		} else {
			for (int w = 1; w < 5; w++) {
				shapeRenderer.line(x - sy - w, y + sx - w, x + sy - w, y - sx - w);  // rotated 90 degrees
			}
		}
	}
}
