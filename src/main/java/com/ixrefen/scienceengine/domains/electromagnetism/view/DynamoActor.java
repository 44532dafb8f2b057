/*
 * Draws the dynamo texture and keeps a separate label showing the body's angular velocity in
 * revolutions per minute. The label's text and position are refreshed on every draw so it stays
 * centred on the body's world centre. It lives on the parent group: it is added on reset and taken
 * off when the actor is removed, so its life follows the actor's.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.Science2DActor;

/**
 * Draws a dynamo with its rate of rotation, in revolutions per minute, over its centre.
 */
public class DynamoActor extends Science2DActor {
	private Vector3 newPos = new Vector3();
	private Label rpmLabel;

	public DynamoActor(Science2DBody body, TextureRegion region) {
		super(body, region);
		rpmLabel = new Label("", AbstractLearningGame.getInstance().getSkin(), "title-small", Color.WHITE);
		// Over the dynamo's centre: a tap there is the dynamo's
		rpmLabel.setTouchable(Touchable.disabled);
	}

	@Override
	public void reset() {
		super.reset();
		// On the parent, so that the label is not turned with the dynamo.
		getParent().addActor(rpmLabel);
	}

	@Override
	public boolean remove() {
		// Without this the label would stay on the parent after the dynamo is gone.
		rpmLabel.remove();
		return super.remove();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// Radians per second times 60 over 2π: an angular velocity of π gives 30. The sign is
		// kept, so reverse spin shows a negative count.
		int rpm = Math.round(getBody().getAngularVelocity() * 60 / MathUtils.PI2);
		rpmLabel.setText(String.valueOf(rpm));
		// The label is packed before positioning so that the centring uses the width of the new
		// text.
		rpmLabel.pack();
		Vector2 pos = getBody().getWorldCenter();
		getModelCoords().modelToView(newPos.set(pos.x, pos.y, 0));
		rpmLabel.setPosition(newPos.x - rpmLabel.getWidth() / 2, newPos.y - rpmLabel.getHeight() / 2);
	}
}
