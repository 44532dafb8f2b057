/*
 * Draws a connector as an L of two axis-aligned legs, choosing from a score whether the horizontal
 * or vertical leg comes first; current and animation are ignored. The renderer transform is
 * chained: translate to the start, rotate so the first leg runs in its positive direction, draw
 * it, translate to its end, undo that rotation, rotate for the second leg and draw it.
 */
package com.ixrefen.scienceengine.core.view.circuits;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.model.circuits.ITerminal;

class ManhattanDrawer implements CircuitDrawer {
	private static final Color WIRE_OUTLINE_COLOR = Color.WHITE;
	private static final Color WIRE_COLOR = new Color(0x0091eaff);
	private static final int WIRE_WIDTH = 4;
	private static final int WIRE_OUTLINE_WIDTH = 8;
	private ShapeRenderer shapeRenderer;
	private Vector3 delta = new Vector3();

	public ManhattanDrawer(ShapeRenderer shapeRenderer) {
		this.shapeRenderer = shapeRenderer;
	}

	@Override
	public void setAnimateCurrent(boolean animateCurrent) {
		// IGNORE
	}
	
	@Override
	public void drawConnection(ModelCoords modelCoords, float rate, ITerminal t1,
			ITerminal t2, Batch batch) {
		Vector3 from = t1.getPosition();
		Vector3 to = t2.getPosition();
		if (Float.isNaN(from.x) || Float.isNaN(from.y) || Float.isNaN(to.x) || Float.isNaN(to.y)) {
			return;
		}
		// The difference is taken in model units and then scaled, so leg lengths are in view
		// pixels while the start point is converted with modelToView.
		delta.set(to).sub(from);
		modelCoords.modelToViewScale(delta);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		shapeRenderer.identity();
		// Each terminal must belong to a circuit element, or this throws NullPointerException.
		Vector3 avoid1 = t1.getCircuitElement().opposite(t1).getPosition();
		Vector3 avoid2 = t2.getCircuitElement().opposite(t2).getPosition();
		// Score horizontal-first vs vertical-first routing
		float hscore = (Math.abs(delta.x) >= Math.abs(delta.y) ? 1 : 0) + (float) ((avoid1.y != from.y && avoid2.y != from.y) ? 1 : 0);
		// Each score gains a point when its axis has the larger distance, and another when neither
		// element's opposite terminal shares the start's y (horizontal) or x (vertical). For delta
		// (50, 10) with differing y values, hscore 2 beats vscore of at most 1, so horizontal goes
		// first; ties also pick horizontal.
		float vscore = (Math.abs(delta.x) <  Math.abs(delta.y) ? 1 : 0) + (float) ((avoid1.x != from.x && avoid2.x != from.x) ? 1 : 0);
		// cpy keeps the terminal's own position unchanged.
		Vector3 from1 = modelCoords.modelToView(from.cpy());
		shapeRenderer.translate(from1.x, from1.y, 0);
		// Outline bars are inset by this scaled 10 px at the leg start, and the vertical second
		// leg of the horizontal-first path is trimmed at both ends, while the blue core is always
		// drawn full length.
		float dy = ScreenCoords.getScaledX(10);
		if (hscore >= vscore) {
			// Rotating by 180 for a leftward delta lets each rect use a positive width; the later
			// translate by |delta.x| then lands on the corner before the rotation is undone.
			shapeRenderer.rotate(0, 0, 1, delta.x < 0 ? 180 : 0);
			shapeRenderer.setColor(WIRE_OUTLINE_COLOR);
			shapeRenderer.rect(-1 + dy, -WIRE_OUTLINE_WIDTH/2, Math.abs(delta.x) + 1 - dy, WIRE_OUTLINE_WIDTH);
			shapeRenderer.setColor(WIRE_COLOR);
			shapeRenderer.rect(-1, -WIRE_WIDTH/2, Math.abs(delta.x) + 1, WIRE_WIDTH);
			shapeRenderer.translate(Math.abs(delta.x), 0, 0);
			shapeRenderer.rotate(0, 0, 1, delta.x < 0 ? -180 : 0);
			shapeRenderer.rotate(0, 0, 1, delta.y < 0 ? 180 : 0);
			shapeRenderer.setColor(WIRE_OUTLINE_COLOR);
			shapeRenderer.rect(-WIRE_OUTLINE_WIDTH/2, -1 + dy, WIRE_OUTLINE_WIDTH, Math.abs(delta.y) + 1 - dy - dy);
			shapeRenderer.setColor(WIRE_COLOR);
			shapeRenderer.rect(-WIRE_WIDTH/2, -1, WIRE_WIDTH, Math.abs(delta.y) + 1);
		} else {
			// Same chaining as the other branch with the axes swapped: vertical leg first, then
			// the corner, then the horizontal leg.
			shapeRenderer.rotate(0, 0, 1, delta.y < 0 ? 180 : 0);
			shapeRenderer.setColor(WIRE_OUTLINE_COLOR);
			shapeRenderer.rect(-WIRE_OUTLINE_WIDTH/2, -1 + dy, WIRE_OUTLINE_WIDTH, Math.abs(delta.y) + 1 - dy);
			shapeRenderer.setColor(WIRE_COLOR);
			shapeRenderer.rect(-WIRE_WIDTH/2, -1, WIRE_WIDTH, Math.abs(delta.y) + 1);
			shapeRenderer.translate(0, Math.abs(delta.y), 0);
			shapeRenderer.rotate(0, 0, 1, delta.y < 0 ? -180 : 0);
			shapeRenderer.rotate(0, 0, 1, delta.x < 0 ? 180 : 0);
			shapeRenderer.setColor(WIRE_OUTLINE_COLOR);
			shapeRenderer.rect(-1 + dy, -WIRE_OUTLINE_WIDTH/2, Math.abs(delta.x) + 1 - dy, WIRE_OUTLINE_WIDTH);
			shapeRenderer.setColor(WIRE_COLOR);
			shapeRenderer.rect(-1, -WIRE_WIDTH/2, Math.abs(delta.x) + 1, WIRE_WIDTH);
		}
		shapeRenderer.end();
	}
}
