/*
 * Draws a wire body only as a current symbol. The actor has no texture region, so after the
 * parent's draw call it switches from the sprite batch to the shape renderer and marks the body's
 * position. The static drawCurrent is shared with the coil actor, so any change to its sizing
 * affects both.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.model.circuits.Branch;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.electricity.view.FieldMeterActor;

/**
 * Draws a wire that runs perpendicular to the page as a dot (current out of the page) or a cross
 * (current into the page) that grows with its current.
 */
public class WireActor extends Science2DActor {
	private Vector3 pos = new Vector3();

	public WireActor(Science2DBody body) {
		super(body, null);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		batch.end();
		ShapeRenderer shapeRenderer = AbstractLearningGame.getShapeRenderer();
		shapeRenderer.setProjectionMatrix(getStage().getCamera().combined);
		getModelCoords().modelToView(pos.set(getBody().getPosition()));
		// The body must be a Branch or this cast throws. The symbol fills the actor's own width
		// and height.
		drawCurrent(shapeRenderer, pos, getWidth(), getHeight(), ((Branch) getBody()).getCurrent());
		batch.begin();
	}

	/**
	 * A dot for a current out of the page, a cross for one into it, sized by the square root of
	 * the current and at most 4.
	 */
	static void drawCurrent(ShapeRenderer shapeRenderer, Vector3 viewPos, float width, float height, float current) {
		// The square root compresses the range: a current of 4 gives 2, and a current of 16 or
		// more gives the cap of 4.
		float magnitude = (float) Math.min(Math.sqrt(Math.abs(current)), 4.0);
		// Math.signum yields 1, -1 or 0, and that value is what selects the symbol. The colour
		// comes from the skin's "field" entry.
		FieldMeterActor.drawFieldArrow(shapeRenderer,
				AbstractLearningGame.getInstance().getSkin().getColor("field"),
				viewPos.x, viewPos.y, width, height, 1f, magnitude, 0, Math.signum(current));
	}
}
