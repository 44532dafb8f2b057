/*
 * Turns touches into point sequences of a Drawing and renders those points into an off-screen
 * texture that a Coach group shows. A touch-down starts a new sequence and each drag adds a point,
 * both converted from actor coordinates to model units. takeSnapshot draws every sequence into a
 * fresh frame buffer, creates the coach or gives it the new texture, frees the previous buffer,
 * and records the point count. hasChangedSinceSnapshot compares that count with the current one.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.core.model.Drawing;

import java.util.List;

/**
 * The user draws a train coach here; a snapshot of the drawing becomes the Coach that rides the
 * ScienceTrain. The actor is named "Coach".
 */
public class CoachDrawingActor extends DrawingActor {
	public static final String NAME = "Coach";
	protected Profile profile;
	private final Drawing drawing;
	private final Skin skin;
	private Coach coach;
	private FrameBuffer frameBuffer;
	/**
	 * -1 until the first snapshot, so hasChangedSinceSnapshot is true before then, even for an
	 * empty drawing.
	 */
	private int numPointsAtSnapshot = -1;
	/**
	 * Scratch vector reused by toModel for every touch.
	 */
	private final Vector3 modelPoint = new Vector3();

	/**
	 * A coach of the train, showing a picture of the drawing.
	 */
	public static class Coach extends Group {
		private final Image image;

		public Coach(Texture texture, Skin skin) {
			image = new Image();
			addActor(image);
			setTexture(texture);
		}

		void setTexture(Texture texture) {
			// Frame buffer textures are upside down
			TextureRegion region = new TextureRegion(texture);
			region.flip(false, true);
			image.setDrawable(new TextureRegionDrawable(region));
			// Both the image and the group take the texture's pixel size, which is the actor's
			// size when the snapshot was taken.
			image.setSize(texture.getWidth(), texture.getHeight());
			setSize(texture.getWidth(), texture.getHeight());
		}
	}

	public CoachDrawingActor(Profile profile, Drawing drawing, BitmapFont font, Skin skin) {
		super(drawing, null);
		this.profile = profile;
		this.drawing = drawing;
		this.skin = skin;
		setName(NAME);
		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Returning true claims the touch, so the touchDragged events that follow come to
				// this listener.
				toModel(x, y);
				CoachDrawingActor.this.drawing.beginSequence(modelPoint.x, modelPoint.y);
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				toModel(x, y);
				CoachDrawingActor.this.drawing.addPoint(modelPoint.x, modelPoint.y);
			}
		});
	}

	/** Actor coordinates to the model units of the drawing's points. */
	private void toModel(float x, float y) {
		// Dividing by the scaled size of one unit undoes screen scaling before the model scale
		// applies; e.g. with a scale of 2, x = 100 becomes 50 before viewToModelScale.
		getModelCoords().viewToModelScale(modelPoint.set(x / ScreenCoords.getScaledX(1), y / ScreenCoords.getScaledY(1), 0));
	}

	protected Coach createCoach(Texture texture, Skin skin) {
		return new Coach(texture, skin);
	}

	/** The coach, made from a first snapshot when there is none yet. */
	public Coach getCoach() {
		if (coach == null) {
			// takeSnapshot always sets coach, so the result is not null after it.
			takeSnapshot();
		}
		return coach;
	}

	public boolean hasChangedSinceSnapshot() {
		// Only the total number of points is compared, so an edit that leaves the count the same
		// counts as no change.
		return numPoints() != numPointsAtSnapshot;
	}

	private int numPoints() {
		int numPoints = 0;
		for (List<Vector2> sequence : drawing.getPointSequences()) {
			numPoints += sequence.size();
		}
		return numPoints;
	}

	/**
	 * Renders the drawing into a texture and puts it on the coach.
	 */
	public void takeSnapshot() {
		// At least 1 pixel in each direction, so an actor smaller than one pixel still gets a 1 by
		// 1 buffer.
		int width = Math.max(1, (int) getWidth()), height = Math.max(1, (int) getHeight());
		FrameBuffer oldFrameBuffer = frameBuffer;
		// A new buffer each time, because the coach still shows the old buffer's texture until
		// setTexture below.
		frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
		frameBuffer.begin();
		// A transparent clear, so only the strokes show on the coach.
		Gdx.gl.glClearColor(0, 0, 0, 0);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		ShapeRenderer shapeRenderer = AbstractLearningGame.getShapeRenderer();
		// The projection maps buffer pixels one to one, with the origin at the bottom left.
		shapeRenderer.setProjectionMatrix(new Matrix4().setToOrtho2D(0, 0, width, height));
		shapeRenderer.identity();
		drawUserDrawing(shapeRenderer, drawing.getPointSequences());
		shapeRenderer.end();
		frameBuffer.end();
		Texture texture = frameBuffer.getColorBufferTexture();
		if (coach == null) {
			coach = createCoach(texture, skin);
		} else {
			coach.setTexture(texture);
		}
		// The old buffer is freed only after the coach shows the new texture, so the coach is not
		// left on a disposed texture.
		if (oldFrameBuffer != null) {
			oldFrameBuffer.dispose();
		}
		// Counted after drawing, so every point present at this call counts as captured.
		numPointsAtSnapshot = numPoints();
	}
}
