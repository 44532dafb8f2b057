/*
 * Draws a circuit switch whose image follows the model. Before every draw, the texture is swapped
 * to the closed or the open picture according to isClosed, and then the base class draws it in the
 * circuit component colour.
 */
package com.ixrefen.scienceengine.domains.electricity.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.core.model.circuits.Switch;
import com.ixrefen.scienceengine.core.view.Science2DActor;

public class SwitchActor extends Science2DActor {

	private TextureRegion textureSwitchOpen = AbstractLearningGame.getTextureRegion("electricity/switchopen");
	private TextureRegion textureSwitchClosed = AbstractLearningGame.getTextureRegion("electricity/switchclosed");
	private final Switch circuitSwitch;

	public SwitchActor(Switch model, TextureRegion texture) {
		// A null texture falls back to the open image so the base constructor always gets a
		// region, although draw replaces it anyway.
		super(model, texture == null ? AbstractLearningGame.getTextureRegion("electricity/switchopen") : texture);
		circuitSwitch = model;
        setColor(Fixture.CIRCUIT_COMPONENT_COLOR);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		setTextureRegion(circuitSwitch.isClosed() ? textureSwitchClosed : textureSwitchOpen);
        super.draw(batch, parentAlpha);
	}
}
