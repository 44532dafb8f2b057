/*
 * Shows the body's text as a wrapping label whenever the actor has no texture region. The label
 * follows the actor's size and gets the actor's listeners, but only those present when the
 * constructor runs.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.core.model.Science2DBody;

public class LabelActor extends Science2DActor {
	private Label label;
	private static final float PAD_X = ScreenCoords.padX(20);
	public LabelActor(Science2DBody body, TextureRegion textureRegion) {
		super(body, textureRegion);
		label = new Label(body.toString(), AbstractLearningGame.getInstance().getSkin(),  "default-normal", Fixture.TEXT_COLOR);
		label.setWrap(true);
		// The same listeners are added to the label, so touches on the text reach the same
		// handlers.
		for (EventListener listener: super.getListeners()) {
			label.addListener(listener);
		}
	}

	@Override
    public void setSize (float width, float height) {
		super.setSize(width, height);
		// label is still null if setSize is called from the superclass constructor.
		if (label != null) label.setSize(getWidth(), getHeight());
    }

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// A texture region, when there is one, is drawn by super. The label is drawn only when
		// there is none.
		super.draw(batch, parentAlpha);
		// Draw the label when there is no texture region.
		if (isVisible() && getTextureRegion() == null) {
			// The label covers the actor (x,y is its lower left corner, where touches land), after the padding
			label.setPosition(getX() + PAD_X, getY());
			label.draw(batch, parentAlpha);
		}
	}
}
