/*
 * Draws a connector as a straight bar between the two terminals' view positions: a white 8 px
 * outline under a 4 px blue core, with optional dots that move along the wire to show current. The
 * renderer transform is reset, moved to the start point and rotated along the wire, so every shape
 * is given in wire-local coordinates where x runs from 0 to the wire length.
 */
package com.ixrefen.scienceengine.core.view.circuits;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.model.circuits.ITerminal;

class DirectDrawer implements CircuitDrawer {
	private static final Color WIRE_OUTLINE_COLOR = Color.WHITE;
	private static final Color WIRE_COLOR = new Color(0x0091eaff);
	private static final int WIRE_WIDTH = 4;
	private static final int WIRE_OUTLINE_WIDTH = 8;
	private static final float SCALE = 5f;
	private static final int NUM_STEPS = 7;
	private boolean animateCurrent;
	/**
	 * Scratch vectors reused across calls; set copies the terminal positions into them, so
	 * modelToView does not change the terminals.
	 */
	private Vector3 from1 = new Vector3();
	private Vector3 to1 = new Vector3();
	Vector2 delta = new Vector2();
	private ShapeRenderer shapeRenderer;

	public DirectDrawer(ShapeRenderer shapeRenderer) {
		this.shapeRenderer = shapeRenderer;
	}
	
	@Override
	public void drawConnection(ModelCoords modelCoords, float rate, ITerminal t1,
			ITerminal t2, Batch batch) {
		Vector3 from = t1.getPosition();
		Vector3 to = t2.getPosition();
		// Any NaN coordinate skips the connector before the renderer is begun.
		if (Float.isNaN(from.x) || Float.isNaN(from.y) || Float.isNaN(to.x) || Float.isNaN(to.y)) {
			return;
		}
		modelCoords.modelToView(from1.set(from));
		modelCoords.modelToView(to1.set(to));
		shapeRenderer.identity();
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		shapeRenderer.setColor(WIRE_COLOR);
		shapeRenderer.translate(from1.x, from1.y, 0);
		delta.set(to1.x, to1.y).sub(from1.x, from1.y);
		shapeRenderer.rotate(0, 0, 1, delta.angle());
		shapeRenderer.setColor(WIRE_OUTLINE_COLOR);
		// Starting at x = -1 with length len + 1 lets each bar overlap the joint at the start
		// terminal by one pixel.
		shapeRenderer.rect(-1, -WIRE_OUTLINE_WIDTH/2, Math.abs(delta.len()) + 1, WIRE_OUTLINE_WIDTH);
		shapeRenderer.setColor(WIRE_COLOR);
		shapeRenderer.rect(-1, -WIRE_WIDTH/2, Math.abs(delta.len()) + 1, WIRE_WIDTH);
		if (animateCurrent) {
			// The rate is negated so that positive rate moves the dots back toward t1 as time
			// grows.
			float current = -rate;
			// Example: time 2.3 and rate -1 give round(11.5) = 12 and 12 % 7 = 5, so the first dot
			// sits at 20 px. With rate 1 you get round(-11.5) = -11 and -11 % 7 = -4, which the
			// check below lifts to 3.
			float initialPos = Math.round(AbstractLearningGame.getTime() * SCALE * current) % NUM_STEPS;
			if (initialPos < 0) {
				initialPos += NUM_STEPS;
			}
			shapeRenderer.setColor(Color.BLUE);
			// Dots of radius 4 are spaced 28 px apart, so the phase steps of 4 px make the pattern
			// appear to slide.
			for (float pos = initialPos*WIRE_WIDTH; pos < delta.len(); pos += NUM_STEPS * WIRE_WIDTH) {
				shapeRenderer.circle(pos, 0, WIRE_WIDTH);
			}
		}
		shapeRenderer.end();
	}
	
	@Override
	public void setAnimateCurrent(boolean animateCurrent) {
		this.animateCurrent = animateCurrent;
	}
}
