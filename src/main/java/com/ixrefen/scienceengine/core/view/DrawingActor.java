/*
 * Draws the actor's texture through the superclass, then overlays the drawing's point sequences as
 * thick lines using the game's shared ShapeRenderer. Each pair of consecutive points becomes a
 * filled rectangle rotated to match the segment.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.core.model.Drawing;

import java.util.List;

public class DrawingActor extends Science2DActor {

	private static final int LINE_WIDTH = 4;
	private final Drawing drawing;
	private Vector2 pos = new Vector2();
	private Vector2 prevPos = new Vector2();
	private Vector3 prevPos3 = new Vector3();
	private Vector3 pos3 = new Vector3();

	public DrawingActor(Drawing drawing, TextureRegion textureRegion) {
		super(drawing, textureRegion);
		this.drawing = drawing;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// The sprite batch must be ended before shape drawing and restarted afterwards, because
		// the caller expects it to still be open.
		batch.end();
		ShapeRenderer shapeRenderer = AbstractLearningGame.getShapeRenderer();
		shapeRenderer.setProjectionMatrix(getStage().getCamera().combined);
		// Resetting the transform and then translating by the actor's position makes segment
		// coordinates relative to the actor.
		shapeRenderer.identity();
		shapeRenderer.translate(getX(), getY(), 0);
		drawUserDrawing(shapeRenderer, drawing.getPointSequences());
		shapeRenderer.end();
		batch.begin();
	}

	protected void drawUserDrawing(ShapeRenderer shapeRenderer, List<List<Vector2>> pointSequences) {
		shapeRenderer.setColor(getColor());
		// Shape drawing begins here but is ended in draw.
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		for (List<Vector2> pointSequence : pointSequences) {
			if (pointSequence.size() < 1) continue;
			// The first segment of each sequence is zero length, because it starts and ends at the
			// first point.
			prevPos.set(pointSequence.get(0));
			for (Vector2 v: pointSequence) {
				modelToDrawingCoords(prevPos3, prevPos.x, prevPos.y);
				modelToDrawingCoords(pos3, v.x, v.y);
				// If the point is beyond actor bounds, skip it
				if (pos3.x < 0 || pos3.x > getWidth() || pos3.y < 0 || pos3.y > getHeight()) {
					// prevPos is not advanced here, so the next in-bounds point connects back to
					// the last point that was drawn.
					continue;
				}
				// For example, a segment from (0,0) to (3,4) gives length 5 and an angle of about
				// 53.13 degrees, with the rectangle spanning y from -2 to 2. The transforms are
				// undone in reverse order so the next segment starts from the actor's origin.
				shapeRenderer.translate(prevPos3.x, prevPos3.y, 0);
				pos.set(pos3.x, pos3.y).sub(prevPos3.x, prevPos3.y);
				shapeRenderer.rotate(0, 0, 1, pos.angle());
				shapeRenderer.rect(0, -LINE_WIDTH/2, pos.len(), LINE_WIDTH);
				shapeRenderer.rotate(0, 0, 1, -pos.angle());
				shapeRenderer.translate(-prevPos3.x, -prevPos3.y, 0);
				prevPos.set(v);
			}
		}
	}
	private void modelToDrawingCoords(Vector3 pos3, float x, float y) {
		getModelCoords().modelToViewScale(pos3.set(x, y, 0));
		pos3.x = ScreenCoords.getScaledX(pos3.x);
		pos3.y = ScreenCoords.getScaledY(pos3.y);
	}

}
