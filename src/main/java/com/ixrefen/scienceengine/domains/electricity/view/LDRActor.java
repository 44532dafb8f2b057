/*
 * Shows an LDR model with its given texture, tinted in the shared circuit component colour; all
 * drawing and input come from Science2DActor.
 */
package com.ixrefen.scienceengine.domains.electricity.view;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.electricity.model.LDR;

public class LDRActor extends Science2DActor {

	public LDRActor(LDR model, TextureRegion texture) {
		super(model, texture);
		setColor(Fixture.CIRCUIT_COMPONENT_COLOR);
	}

}
