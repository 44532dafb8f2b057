/*
 * Replaces the tint the parent actor draws with by a grey whose brightness follows the magnitude
 * of the electromagnet's strength, recomputed on every getColor call.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.electromagnetism.model.ElectroMagnet;

/**
 * Draws an electromagnet shaded, as MagnetActor shades a magnet, by the strength its current gives
 * it.
 */
public class ElectromagnetActor extends Science2DActor {
	private final ElectroMagnet electroMagnet;
	private Color strengthColor = new Color();

	public ElectromagnetActor(Science2DBody body, TextureRegion region) {
		super(body, region);
		electroMagnet = (ElectroMagnet) body;
	}

	@Override
	public Color getColor() {
		// Grey level grows with the magnitude of the strength, never below 50%
		float relativeStrength = MathUtils.clamp(Math.abs(electroMagnet.getStrength()) / 8000f + 0.5f, 0.5f, 1);
		strengthColor.set(relativeStrength, relativeStrength, relativeStrength, 1);
		// The same Color instance is returned on every call, so a caller that keeps it sees it
		// change.
		return strengthColor;
	}
}
