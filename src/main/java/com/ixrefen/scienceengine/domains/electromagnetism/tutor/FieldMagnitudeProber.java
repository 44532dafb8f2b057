/*
 * Runs one comparison question. prepareStage adds two hidden probe images; teach draws pairs of
 * points until their field strengths differ enough and shows the probes there; a tap on either
 * probe compares the fields at both points at that moment. finish and abort take the probes off
 * the stage. FieldDirectionProber also uses the PROBE image.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.tutor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.ConfigGenerator;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorData;

/**
 * Marks two points of the model whose magnetic fields differ clearly in strength and asks the
 * learner to tap the one where the field is stronger.
 */
public class FieldMagnitudeProber extends AbstractTutor {
	private static final int MAX_TRIES = 20;
	static final PixmapSpec PROBE = new PixmapSpec(PixmapSpec.Shape.Circle, Color.YELLOW, 12, 0);
	private final Vector3[] points = {new Vector3(), new Vector3()};
	/**
	 * One image per point, at the same index. answer relies on there being exactly two.
	 */
	private final Image[] probes = new Image[points.length];
	private final Vector3 modelPoint = new Vector3(), eField = new Vector3(), bField = new Vector3();

	public FieldMagnitudeProber(ITutor.ITutorType tutorType, Topic topic, AbstractTutorGroup parentTutor, TutorData tutorData) {
		super(tutorType, topic, parentTutor, tutorData);
		for (int i = 0; i < probes.length; i++) {
			// A final copy of i, so each listener reports its own probe index.
			final int probe = i;
			probes[i] = new Image(AbstractLearningGame.getTextureRegion(PROBE));
			probes[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					answer(probe);
				}
			});
		}
	}

	@Override
	public void prepareStage() {
		super.prepareStage();
		for (Image probe : probes) {
			((Stage) getScience2DController().getView()).addActor(probe);
			probe.setVisible(false);
		}
	}

	@Override
	public void teach() {
		super.teach();
		ModelCoords modelCoords = getScience2DController().getView().getModelCoords();
		int tries = 0;
		do {
			ConfigGenerator.generateProbePoints(modelCoords, points, getTutorHelper());
		} while (ConfigGenerator.haveSimilarMagnitudes(getFieldMagnitude(0), getFieldMagnitude(1)) 
				&& ++tries < MAX_TRIES);
		for (int i = 0; i < probes.length; i++) {
			probes[i].setPosition(points[i].x - probes[i].getWidth() / 2, points[i].y - probes[i].getHeight() / 2);
			probes[i].setVisible(true);
			// Touch is re-enabled here because answer disables both probes.
			probes[i].setTouchable(Touchable.enabled);
			probes[i].toFront();
		}
	}

	/**
	 * Magnitude of the magnetic field, now, at the point of the given probe.
	 */
	private float getFieldMagnitude(int probe) {
		// modelPoint is converted in place from stage to model coordinates; points keep stage
		// coordinates for placing the images.
		getScience2DController().getView().getModelCoords().viewToModel(modelPoint.set(points[probe]));
		getScience2DController().getModel().getEMField(modelPoint, eField, bField);
		return bField.len();
	}

	private void answer(int probe) {
		for (Image image : probes) {
			// Both probes stop taking taps, so only one answer is given per question.
			image.setTouchable(Touchable.disabled);
		}
		// 1 - probe is the other index. Both fields are read again now, and equal strengths count
		// as a wrong answer.
		systemReadyToFinish(null, getFieldMagnitude(probe) > getFieldMagnitude(1 - probe));
	}

	@Override
	public void finish() {
		hideProbes();
		super.finish();
	}

	@Override
	public void abort(boolean uptoRoot) {
		hideProbes();
		super.abort(uptoRoot);
	}

	private void hideProbes() {
		for (Image probe : probes) {
			// Only removes the images from the stage; the images and their listeners are kept for
			// the next prepareStage.
			probe.remove();
		}
	}
}
