/*
 * Shows a thermistor exactly as ResistorActor does, including its resistance label, and adds
 * nothing of its own.
 */
package com.ixrefen.scienceengine.domains.electricity.view;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.ixrefen.scienceengine.domains.electricity.model.Resistor;

public class ThermistorActor extends ResistorActor {

	public ThermistorActor(Resistor model, TextureRegion texture) {
		super(model, texture);	}

}
