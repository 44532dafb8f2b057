/*
 * Draws a field sensor body with its texture and then an arrow for the sensed field. The
 * constructor removes the base actor's first two listeners. Each draw pauses the sprite batch so
 * the shared ShapeRenderer can draw the arrow, then restarts the batch so later actors can keep
 * drawing.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.electricity.view.FieldMeterActor;
import com.ixrefen.scienceengine.domains.electromagnetism.model.FieldSensor;

public class FieldSensorActor extends Science2DActor {
	private final FieldSensor fieldSensor;

	public FieldSensorActor(Science2DBody science2DBody, TextureRegion region) {
		super(science2DBody, region);
		fieldSensor = (FieldSensor) science2DBody;
		// Drop the first two listeners installed by the base actor
		removeListener(getListeners().get(0));
		// Index 0 again because the first removal shifts the rest down, so this removes the
		// originally second listener.
		removeListener(getListeners().get(0));
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		batch.end();
		// Show the field using a vector
		ShapeRenderer shapeRenderer = AbstractLearningGame.getShapeRenderer();
		shapeRenderer.setProjectionMatrix(getStage().getCamera().combined);
		// The square root compresses the range and the result is capped at 4, e.g. 9 gives 3 and
		// 25 gives 4.
		float magnitude = (float) Math.min(Math.sqrt(fieldSensor.getMagnitude()), 4.0);
		float angle = fieldSensor.getAngle() * MathUtils.radiansToDegrees;
		// Java's remainder keeps the sign, so -450 degrees becomes -90.
		angle = angle % (360f);
		float factorZ = 0f;
		FieldMeterActor.drawFieldArrow(shapeRenderer, AbstractLearningGame.getInstance().getSkin().getColor("field"),
				getX() + getOriginX(), getY() + getOriginY(), getWidth(), getHeight(),
				fieldSensor.getThickness(), magnitude, angle, factorZ);
		batch.begin();
	}
}
