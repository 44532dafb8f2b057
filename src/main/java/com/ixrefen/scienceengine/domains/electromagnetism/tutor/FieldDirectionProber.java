/*
 * Runs one direction question. prepareStage adds a hidden probe image and, a frame later, a tap
 * listener covering the whole stage. teach picks a probe point that has a field and shows the
 * probe there. The first tap while answering is turned into an angle and compared with the field
 * at the point, and draw then overlays the field arrow until finish or abort removes the probe and
 * the listener. Points are kept in stage coordinates and converted to model coordinates only to
 * read the field.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.tutor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.domains.electricity.view.FieldMeterActor;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.ConfigGenerator;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorData;

/**
 * Marks a point of the model where there is a magnetic field and asks the learner to tap in the
 * direction the field points there; a tap within TOLERANCE of that direction succeeds. The field
 * is then shown as an arrow at the point.
 */
public class FieldDirectionProber extends AbstractTutor {
	/**
	 * That is 30 degrees either way.
	 */
	private static final float TOLERANCE = MathUtils.PI / 6;
	/**
	 * teach rejects points whose field magnitude is below this, for up to MAX_TRIES attempts.
	 */
	private static final float MIN_FIELD = 0.01f;
	private static final int MAX_TRIES = 20;
	/**
	 * An array of one, filled by ConfigGenerator.generateProbePoints; only index 0 is used.
	 */
	private final Vector3[] points = {new Vector3()};
	private final Image probe;
	private final ClickListener directionListener;
	private final Vector3 modelPoint = new Vector3(), eField = new Vector3(), bField = new Vector3();
	/**
	 * isAnswering lets only the first tap after teach count. isFieldShown makes draw show the
	 * arrow once that tap has come.
	 */
	private boolean isAnswering, isFieldShown;

	public FieldDirectionProber(ITutor.ITutorType tutorType, Topic topic, AbstractTutorGroup parentTutor, TutorData tutorData) {
		super(tutorType, topic, parentTutor, tutorData);
		probe = new Image(AbstractLearningGame.getTextureRegion(FieldMagnitudeProber.PROBE));
		directionListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (isAnswering) {
					// Stage coordinates are used because the listener sits on the stage, not on
					// the probe, so a tap anywhere counts.
					answer(event.getStageX(), event.getStageY());
				}
			}
		};
	}

	@Override
	public void prepareStage() {
		super.prepareStage();
		final Stage stage = (Stage) getScience2DController().getView();
		stage.addActor(probe);
		probe.setVisible(false);
		// Listens from the next frame on: the touch that brought this question (e.g. on the Next
		// button) is not an answer
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				stage.addListener(directionListener);
			}
		});
	}

	@Override
	public void teach() {
		super.teach();
		ModelCoords modelCoords = getScience2DController().getView().getModelCoords();
		int tries = 0;
		do {
			ConfigGenerator.generateProbePoints(modelCoords, points, getTutorHelper());
			getField();
		} while (bField.len() < MIN_FIELD && ++tries < MAX_TRIES);
		// Centres the probe image on the point.
		probe.setPosition(points[0].x - probe.getWidth() / 2, points[0].y - probe.getHeight() / 2);
		probe.setVisible(true);
		probe.toFront();
		isFieldShown = false;
		isAnswering = true;
	}

	/**
	 * The magnetic field, now, at the probe point, into bField.
	 */
	private void getField() {
		// modelPoint gets a copy of the stage point and is converted in place, so points[0] stays
		// in stage coordinates for drawing.
		getScience2DController().getView().getModelCoords().viewToModel(modelPoint.set(points[0]));
		getScience2DController().getModel().getEMField(modelPoint, eField, bField);
	}

	private void answer(float stageX, float stageY) {
		isAnswering = false;
		// Reads the field again at answer time, because the model may have changed since teach.
		getField();
		// The direction of the tap as seen from the probe point, in radians.
		float answerAngle = MathUtils.atan2(stageY - points[0].y, stageX - points[0].x);
		float fieldAngle = MathUtils.atan2(bField.y, bField.x);
		// Difference of the two directions, in -PI..PI
		float difference = Math.abs((answerAngle - fieldAngle + 3 * MathUtils.PI) % MathUtils.PI2 - MathUtils.PI);
		isFieldShown = true;
		systemReadyToFinish(null, difference < TOLERANCE);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (!isFieldShown) return;
		// The sprite batch is ended while the ShapeRenderer draws and is begun again afterwards,
		// because only one of them may be drawing at a time.
		batch.end();
		ShapeRenderer shapeRenderer = AbstractLearningGame.getShapeRenderer();
		shapeRenderer.setProjectionMatrix(getStage().getCamera().combined);
		FieldMeterActor.drawFieldArrow(shapeRenderer, AbstractLearningGame.getInstance().getSkin().getColor("field"),
				points[0].x, points[0].y, probe.getWidth() * 4, probe.getHeight() * 4, 1f, 2f,
				MathUtils.atan2(bField.y, bField.x) * MathUtils.radiansToDegrees, 0);
		batch.begin();
	}

	@Override
	public void finish() {
		removeProbe();
		super.finish();
	}

	@Override
	public void abort(boolean uptoRoot) {
		removeProbe();
		super.abort(uptoRoot);
	}

	/**
	 * Clears both flags and takes the probe image and the stage listener away, so taps after this
	 * question ends are not heard. prepareStage adds both again.
	 */
	private void removeProbe() {
		isAnswering = false;
		isFieldShown = false;
		probe.remove();
		((Stage) getScience2DController().getView()).removeListener(directionListener);
	}
}
