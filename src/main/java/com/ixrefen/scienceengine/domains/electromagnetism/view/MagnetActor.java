/*
 * Draws a magnet whose grey level follows its strength and, in rotate mode, a centered label with
 * its rounded angular velocity. The label is only attached to the parent in reset, so it appears
 * once reset has run; draw then shows or hides it each frame based on the movement mode.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.electromagnetism.model.AbstractMagnet;

public class MagnetActor extends Science2DActor {
	private final AbstractMagnet magnet;
	private Vector3 newPos = new Vector3();
	private Color strengthColor = new Color();
	private Label rotationLabel;
	
	public MagnetActor(Science2DBody science2DBody,	TextureRegion region) {
		super(science2DBody, region);
		magnet = (AbstractMagnet)science2DBody;
		rotationLabel = new Label("", AbstractLearningGame.getInstance().getSkin(), "title-small", Color.WHITE);
	}

	@Override
	public Color getColor() {
		// Grey level grows with magnet strength, never below 50%
		float relativeStrength = MathUtils.clamp(0.5f, magnet.getStrength() / 8000f + 0.5f, 1);
		// One Color instance is reused, so a caller holding the returned value sees it change on
		// the next call.
		strengthColor.set(relativeStrength, relativeStrength, relativeStrength, 1);
		return strengthColor;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (magnet.getMovementMode() == Science2DBody.MovementMode.Rotate) {
			drawRpm(batch, parentAlpha);
		} else {
			// Hidden whenever the magnet is not rotating, so a stale value is not left on screen.
			rotationLabel.setVisible(false);
		}
	}
	
	@Override
	public void reset() {
		super.reset();
		// Added to the parent rather than this actor, so its position is in the parent's
		// coordinates; reset needs a parent at this point.
		getParent().addActor(rotationLabel);
	}

	private void drawRpm(Batch batch, float parentAlpha) {
		int angularVelocity = Math.round(magnet.getAngularVelocity());
		rotationLabel.setVisible(true);
		rotationLabel.setText(String.valueOf(angularVelocity));
		// Packing resizes the label to the new text so the centering below uses the current size.
		rotationLabel.pack();
    	Vector2 pos = magnet.getWorldCenter();
		// Converts the model center to view coordinates; a 20 by 10 label at center (100, 50)
		// lands at (90, 45).
		getModelCoords().modelToView(newPos.set(pos.x, pos.y, 0));
		rotationLabel.setPosition(newPos.x - rotationLabel.getWidth()/2, newPos.y - rotationLabel.getHeight()/2);
	}

}
