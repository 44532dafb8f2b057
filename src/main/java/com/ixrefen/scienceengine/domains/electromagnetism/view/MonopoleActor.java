/*
 * Colours a monopole's drawing by the sign of its strength, read fresh each time the actor asks
 * for its colour.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.electromagnetism.model.Monopole;

/**
 * Draws a monopole red when it is a north pole and blue when it is a south pole.
 */
public class MonopoleActor extends Science2DActor {
	private final Monopole monopole;

	public MonopoleActor(Science2DBody body, TextureRegion region) {
		super(body, region);
		monopole = (Monopole) body;
	}

	@Override
	public Color getColor() {
		// A strength of exactly zero counts as north and shows red. The shared libGDX colour
		// constants are returned, so callers must not modify them.
		return monopole.getStrength() >= 0 ? Color.RED : Color.BLUE;
	}
}
