/*
 * Draws a concave lens outline for a device without a texture. Short horizontal lines run along
 * the top and bottom edges of the actor, and two Bezier arcs join their ends while bowing in
 * toward the vertical centre line. How far the lines spread comes from the device's focal length
 * in view units.
 */
package com.ixrefen.scienceengine.domains.waves.view;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.ixrefen.scienceengine.domains.waves.model.OpticalDevice;

public class ConcaveLensActor extends OpticalDeviceActor {
	public ConcaveLensActor(OpticalDevice body, TextureRegion region) {
		super(body, region);
	}

	@Override
	protected void drawShape(ShapeRenderer shapeRenderer) {
		float modelFocalLength = getModelCoords().modelToViewScaleX(opticalDevice.getFocalLength());
		float angle = getHeight() / modelFocalLength;
		// Half-length of the top and bottom lines. For example, width 20, height 100 and a view
		// focal length of 20 give angle 5 and hSeg = (60 - 3.15) / 9, about 6.3, so each line ends
		// about 10.3 from the centre once adjustX is added.
		float hSeg = (3*getWidth() - MathUtils.cos(angle/4) * modelFocalLength / 2) / 9;
		// adjust for edge
		float adjustX = 4;
		float x = getX() + getWidth() / 2;
		float y = getY() + getHeight() / 2;
		shapeRenderer.line(x - hSeg - adjustX, y + getHeight() / 2, x + hSeg + adjustX, y + getHeight() / 2);
		// draw right arc
		shapeRenderer.curve(x + hSeg + adjustX, y + getHeight() / 2, 
				            x, y + getHeight() / 4, 
				            x, y - getHeight() / 4, 
				            x + hSeg + adjustX, y - getHeight()/2, 20);
		shapeRenderer.curve(x - hSeg - adjustX, y + getHeight() / 2, 
				            x, y + getHeight() / 4, 
				            x, y - getHeight() / 4, 
				            x - hSeg - adjustX, y - getHeight() / 2, 20);
		shapeRenderer.line(x - hSeg - adjustX, y - getHeight() / 2, x + hSeg + adjustX, y - getHeight()/2);
	}
}
