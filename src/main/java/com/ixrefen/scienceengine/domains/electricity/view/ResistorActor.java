/*
 * Draws a resistor in the circuit component colour and, when the model's isShowLabel is true, its
 * resistance in a label above the sprite. The label text and position are refreshed on every draw,
 * even while it is hidden. This actor draws the label itself instead of adding it to the stage.
 */
package com.ixrefen.scienceengine.domains.electricity.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.electricity.model.Resistor;

public class ResistorActor extends Science2DActor {

	private final Resistor resistor;
	private final Label resistanceLabel;
	
	public ResistorActor(Resistor model, TextureRegion texture) {
		super(model, texture);
		resistor = model;
		resistanceLabel = new Label("10 Ohms", AbstractLearningGame.getInstance().getSkin(),
				"default-small", Fixture.CIRCUIT_COMPONENT_COLOR);
		resistanceLabel.setVisible(false);
        setColor(Fixture.CIRCUIT_COMPONENT_COLOR);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		resistanceLabel.setText(resistor.getResistance() + " Ohms");
		resistanceLabel.pack();
    	resistanceLabel.setPosition(getX() + getWidth()/2 - resistanceLabel.getWidth()/2,
    			getY() + getHeight()/1.4f);
    	if (resistor.isShowLabel()) {
    		resistanceLabel.draw(batch, parentAlpha);
    	}
	}
}
