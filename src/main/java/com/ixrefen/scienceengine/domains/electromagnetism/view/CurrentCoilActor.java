/*
 * Draws a current coil's texture through the parent actor, then marks the current at each of the
 * coil's two wire ends with WireActor's shared routine. The two ends get the same current with
 * opposite signs. That drawing happens in the shape renderer, between ending and restarting the
 * sprite batch.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.electromagnetism.model.CurrentCoil;

/**
 * Draws a current coil with the direction of its current where it crosses the page: out of the
 * page at its top end, into the page at its bottom end, for a positive current.
 */
public class CurrentCoilActor extends Science2DActor {
	private final CurrentCoil currentCoil;
	private Vector3 pos = new Vector3();

	public CurrentCoilActor(Science2DBody body, TextureRegion region) {
		super(body, region);
		currentCoil = (CurrentCoil) body;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// The sprite batch is ended so the shape renderer can draw, and it is restarted at the end
		// so later actors on the stage draw as before.
		batch.end();
		ShapeRenderer shapeRenderer = AbstractLearningGame.getShapeRenderer();
		shapeRenderer.setProjectionMatrix(getStage().getCamera().combined);
		// Marker size is the coil's model diameter converted to view units, and it is the same for
		// both ends.
		float markSize = getModelCoords().modelToViewScaleX(2 * CurrentCoil.RADIUS);
		for (int i = 0; i < 2; i++) {
			getModelCoords().modelToView(currentCoil.getWirePosition(i, pos));
			WireActor.drawCurrent(shapeRenderer, pos, markSize, markSize,
					i == 0 ? currentCoil.getCurrent() : -currentCoil.getCurrent());
		}
		batch.begin();
	}
}
