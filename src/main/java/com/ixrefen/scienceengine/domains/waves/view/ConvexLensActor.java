/*
 * Draws a convex lens outline as two Bezier arcs sharing top and bottom points on the origin's
 * vertical line and bowing out to either side. How far they bow depends on hSeg, computed from the
 * width, height and twice the view focal length.
 */
package com.ixrefen.scienceengine.domains.waves.view;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.ixrefen.scienceengine.domains.waves.model.OpticalDevice;

public class ConvexLensActor extends OpticalDeviceActor {
	public ConvexLensActor(OpticalDevice body, TextureRegion region) {
		super(body, region);
	}

	@Override
	protected void drawShape(ShapeRenderer shapeRenderer) {
		float height = getHeight();
		float modelFocalLength = 2 * getModelCoords().modelToViewScaleX(opticalDevice.getFocalLength());
		float angle = height / modelFocalLength;
		// A distance scale above 1 divides by 4 instead of 2, halving the bulge. For example,
		// width 20, height 100, view focal length 50 and divisor 2 give hSeg = (60 - 48.4) / 2,
		// about 5.8.
		float numSegments = (opticalDevice.getDistanceScale() > 1.0f) ? 4 : 2;
		float hSeg = (3*getWidth() - MathUtils.cos(angle/4) * modelFocalLength / 2) / numSegments;
		float adjustX = 2;
		float x = getX() + getOriginX();
		float y = getY() + getHeight() / 2;
		shapeRenderer.curve(x, y + height / 2, 
				            x - hSeg / 2 - adjustX, y + height / 4 - adjustX / 2, 
				            x - hSeg / 2 - adjustX, y + adjustX / 2 - height / 4, 
				            x, y - height / 2, 10);
		shapeRenderer.curve(x, y + height / 2, 
	                        x + hSeg / 2 - adjustX, y + height / 4 - adjustX / 2, 
	                        x + hSeg / 2 + adjustX, y + adjustX / 2 - height / 4, 
	                        x, y - height / 2, 10);
	}
}
