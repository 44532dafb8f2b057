/*
 * Outlines its own bounds in red each frame and answers every hit test with itself.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ixrefen.scienceengine.AbstractLearningGame;

/**
 * The rectangle the user drags out to take a snapshot of the screen. While on the stage it takes
 * every touch, so its drag listener gets the first one.
 */
public class Snapshotter extends Actor {

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Ignores both the point and the touchable flag.
		return this;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The shape renderer draws with its own begin/end pair, so the batch is ended here. It is
		// begun again after drawing so that the actors drawn after this one still have an open
		// batch.
		batch.end();
		ShapeRenderer shapeRenderer = AbstractLearningGame.getShapeRenderer();
		// The stage camera's matrix puts the outline in the same coordinates as the actor's
		// position; identity clears any transform left from earlier shape drawing.
		shapeRenderer.setProjectionMatrix(getStage().getCamera().combined);
		shapeRenderer.identity();
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
		shapeRenderer.setColor(Color.RED);
		shapeRenderer.rect(getX(), getY(), getWidth(), getHeight());
		shapeRenderer.end();
		batch.begin();
	}
}
