/*
 * Draws each connector as a band of red curves whose thickness is proportional to its current
 * relative to the largest element current seen so far, tipped by a shaded triangle, with the
 * current value written at the midpoint. The running maximum is kept across calls and frames and
 * never shrinks. The method begins and ends both the shape renderer and the batch itself, so it
 * expects the batch ended on entry.
 */
package com.ixrefen.scienceengine.core.view.circuits;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.model.circuits.Branch;
import com.ixrefen.scienceengine.core.model.circuits.Circuit;
import com.ixrefen.scienceengine.core.model.circuits.ITerminal;

public class SankeyDiagram implements CircuitDrawer {
	private static final float ARROW_WIDTH = ScreenCoords.getScaledY(80);
	private static final Color ARROW_COLOR = Fixture.BAR_COLOR;
	private ShapeRenderer shapeRenderer;
	private Vector3 delta = new Vector3();
	private Vector2 delta2 = new Vector2();
	private float maxNodeCurrent;
	private Circuit circuit;

	public SankeyDiagram(ShapeRenderer shapeRenderer, Circuit circuit) {
		this.shapeRenderer = shapeRenderer;
		this.circuit = circuit;
	}

	@Override
	public void setAnimateCurrent(boolean animateCurrent) {

	}

	@Override
	public void drawConnection(ModelCoords modelCoords, float current, ITerminal t1, ITerminal t2, Batch batch) {
		// The start terminal's element must be a Branch, or this cast throws ClassCastException.
		Branch circuitElement = (Branch) t1.getCircuitElement();
		float nodeCurrent = circuitElement.getCurrent();
		// Nothing is drawn until some element reports a positive current; if all currents are zero
		// or negative, the maximum stays 0.
		maxNodeCurrent = Math.max(nodeCurrent, maxNodeCurrent);
		if (maxNodeCurrent == 0) return;

		Vector3 from = t1.getPosition();
		Vector3 to = t2.getPosition();
		if (Float.isNaN(from.x) || Float.isNaN(from.y) || Float.isNaN(to.x) || Float.isNaN(to.y)) {
			return;
		}
		delta.set(to).sub(from);
		modelCoords.modelToViewScale(delta);
		shapeRenderer.identity();
		shapeRenderer.setColor(ARROW_COLOR);
		Vector3 from1 = modelCoords.modelToView(new Vector3(from));
		shapeRenderer.translate(from1.x, from1.y, 0);
		// Pixels of band width per unit current. Example: if ARROW_WIDTH is 80 and the max is 2,
		// current 1 gives a 40 px band, arrowHeight 30 and a triangle 90 long and 120 wide.
		float arrowWidth = ARROW_WIDTH/maxNodeCurrent;
		float arrowBase = current * arrowWidth;
		// The floor of 3 keeps a visible arrow tip even for tiny or zero currents.
		float arrowHeight = Math.max(0.75f*arrowBase, 3);
		shapeRenderer.setColor(Color.RED);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
		// The band is built from Bezier lines spaced one pixel apart, each a cubic with 10
		// segments ending at delta; zero or negative current draws no lines.
		for (float offset = -arrowBase/2; offset < arrowBase/2; offset += 1) {
			shapeRenderer.curve(0,offset, ScreenCoords.padX(40),delta.y/3 + offset,
					                       delta.x*2/3,offset, delta.x, delta.y + offset, 10);
		}
		shapeRenderer.end();
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		// The translate adds to the earlier one, reaching the end point; the tip is rotated along
		// the straight start-to-end direction, not the curve's tangent.
		shapeRenderer.translate(delta.x, delta.y, 0);
		delta2.set(delta.x, delta.y);
		shapeRenderer.rotate(0, 0, 1, delta2.angle());
		// The tip sits 3h ahead of the end point, with a base 4h wide across it, shaded red at the
		// tip to yellow at the base.
		shapeRenderer.triangle(3*arrowHeight, 0,
				0, -2*arrowHeight,
				0, 2*arrowHeight,
				Color.RED, Color.YELLOW, Color.YELLOW);
		shapeRenderer.end();

		// The label is drawn at the midpoint of the straight line between the terminals, not on
		// the curve.
		batch.begin();
		BitmapFont font = AbstractLearningGame.getInstance().getSkin().getFont("default-small");
		font.setColor(Fixture.TEXT_COLOR);
		font.draw(batch, String.valueOf(current), from1.x + delta.x/2, from1.y + delta.y/2);
		batch.end();
	}
}
