/*
 * Plays the inherited sequence as a game with lives. Each result is shown on the protagonist
 * actor, and a failure costs a life and opens a try-again dialog. childFinished replays a failed
 * child while lives remain. It also replays a successful child one level higher until the maximum
 * level is reached, then moves on. The life counter is fetched in prepareToTeach, so that must run
 * before the finish, teach or replay methods. With no lives left, teaching is skipped and the
 * dialog aborts the manager.
 */
package com.ixrefen.scienceengine.tutor.manager;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.dialogs.TryAgainDialog;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.core.view.ParticleEffects;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.LifeActor;
import com.ixrefen.scienceengine.tutor.TutorData;
import com.ixrefen.scienceengine.tutor.TutorType;

/**
 * Tutor manager that plays a sequence of tutors as a game with a limited number of lives
 */
public class Gamifier extends AbstractTutorManager {

	/**
	 * The total number of lives, shown beside the lives left in the try-again dialog.
	 */
	private static final int NUM_TRIES = 3;
	private LifeActor lifeActor;
	private final int numTries;
	private long musicId;
	private String protagonistActor;

	public Gamifier(TutorType tutorType, Topic subTopic,
			AbstractTutorGroup parentTutor, TutorData tutorData) {
		super(tutorType, subTopic, parentTutor, tutorData);
		numTries = NUM_TRIES;
		// The name used to find the actor that shows success or failure effects.
		protagonistActor = tutorData.protagonist;
		// A null count becomes NUM_TRIES.
		tutorData.count = tutorData.count == null ? NUM_TRIES : tutorData.count;
	}

	/**
	 * Shows the outcome on the protagonist; on failure a life is lost and
	 * the user is offered to try again.
	 *
	 * @param child
	 * @param success whether child has succeeded
	 */
	@Override
	public void systemReadyToFinish(ITutor child, boolean success) {
		Actor protagonist = getScience2DController().getView().findActor(
				protagonistActor);
		this.success = success;
		if (!Boolean.TRUE.equals(success)) {
			getTutorHelper().showFinish(protagonist, ParticleEffects.Fire,
					ScienceSoundManager.ScienceEngineSound.FAILURE, 2);
			// Every failure costs one life before the dialog shows how many are left.
			lifeActor.decrementLives();
			new TryAgainDialog(lifeActor.numLivesLeft(), numTries, 
					getTutorHelper().getSkin(), new IDoneCallback<Boolean>() {
				@Override
				public void done(Boolean tryAgain) {
					// The child is told to finish only if the user chooses to try again.
					if (tryAgain) {
						currentTutor.userReadyToFinish(true);
					}
				}
			}).show(getStage());
		} else {
			getTutorHelper().showFinish(protagonist, ParticleEffects.Balloons,
					ScienceSoundManager.ScienceEngineSound.CELEBRATE, 2);
			currentTutor.userReadyToFinish(currentTutor.isTutorManager());
		}
	}

	@Override
	public void childFinished() {
		log.info("Child tutor finished: " + getId() + " " + success);

		// If not already aborted
		if (currentTutor.getState() != ITutor.TutorState.Aborted) {
			// A failure with lives left replays the same child at the same level; with 3 lives,
			// the first failure leaves 2, so it repeats.
			if (lifeActor.numLivesLeft() > 0 && !Boolean.TRUE.equals(success)
					&& currentTutor.getState() != ITutor.TutorState.Aborted) {
				teachCurrentTutorAgain();
				return;
			}
			// A success below the maximum level raises the level and replays; at the maximum level
			// it falls through to the sequence step.
			if (Boolean.TRUE.equals(success)
					&& currentTutor.getLevel() < currentTutor.getMaxLevel()) {
				currentTutor.setLevel(currentTutor.getLevel() + 1);
				teachCurrentTutorAgain();
				return;
			}
		}
		super.childFinished();
	}

	@Override
	public void abort(boolean uptoRoot) {
		// Music stops before the inherited abort runs.
		AbstractLearningGame.getInstance().getMusicManager().stop();
		super.abort(uptoRoot);
	}

	@Override
	public void teach() {
		// With no lives left, teach does nothing.
		if (lifeActor.numLivesLeft() != 0)
			super.teach();
	}

	@Override
	public void prepareToTeach() {
		super.prepareToTeach();
		lifeActor = getTutorHelper().getLifeActor();
		if (lifeActor.numLivesLeft() == 0) {
			new TryAgainDialog(lifeActor.numLivesLeft(), numTries, 
					getTutorHelper().getSkin(), new IDoneCallback<Boolean>() {
				@Override
				public void done(Boolean flag) {
					// The inherited abort is called directly, which bypasses this class's
					// override, whatever the user chose.
					Gamifier.super.abort(false);
				}
			}).show(getStage());
		}
		getTutorHelper().showNext(false);
	}

}
