/*
 * Plays child tutors one at a time, tracking the active one by tutorIndex. prepareToTeach must run
 * before teach: it turns an unset or stale index into a valid one and skips Referrer children.
 * teach prepares and starts the current child. systemReadyToFinish then asks that child to finish,
 * and childFinished moves to the next child. After the last child, stats are recorded and the
 * result goes to the parent, or the manager aborts. Subclasses change systemReadyToFinish and
 * childFinished, and use teachCurrentTutorAgain to replay a child.
 */
package com.ixrefen.scienceengine.tutor.manager;

import com.badlogic.gdx.Gdx;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorData;
import com.ixrefen.scienceengine.tutor.TutorType;

/**
 * Simple tutor manager that plays a sequence of tutors
 */
public abstract class AbstractTutorManager extends AbstractTutorGroup {

	protected ITutor currentTutor;
	/**
	 * A value of -1 means not yet positioned; resetScience2DController sets it back to -1.
	 */
	private int tutorIndex = -1;
	private String version;

	public AbstractTutorManager(ITutor.ITutorType tutorType, Topic subtopic,
			AbstractTutorGroup parentTutor, TutorData tutorData) {
		super(tutorType, subtopic, parentTutor, tutorData);
	}

	@Override
	public void goTo(ITutor childTutor, int level) {
		this.tutorIndex = childTutors.indexOf(childTutor);
		this.currentTutor = childTutors.get(tutorIndex);
		currentTutor.setLevel(level);
	}

	@Override
	public boolean isTutorManager() {
		return true;
	}

	@Override
	public int getActiveChildIndex() {
		return this.tutorIndex;
	}

	@Override
	public void prepareToTeach() {
		super.prepareToTeach();
		positionCurrentTutor();
	}

	protected void positionCurrentTutor() {
		// An unset index (-1) or one past the end restarts the sequence at the first child.
		if (tutorIndex < 0 || tutorIndex >= numChildren) {
			tutorIndex = 0;
		}
		if (childTutors.size() == 0) {
			Gdx.app.error("com.ixrefen.scienceengine", "No child tutors: cannot prepare");
		} else {
			// Skip over referrer tutors
			currentTutor = childTutors.get(tutorIndex);
			// The index advances past Referrer children, so it ends on the first child that is not
			// a Referrer.
			while (currentTutor.getType() == TutorType.Referrer) {
				currentTutor = childTutors.get(++tutorIndex);
			}
		}
	}

	/**
	 * Passes the finish on to the current tutor. The record stats happen
	 * when eventually the sequence finishes.
	 * @param child
	 * @param success whether child has succeeded
	 */
	@Override
	public void systemReadyToFinish(ITutor child, boolean success) {
		log.info("Child tutor ready to finish: " + getId());
		// The flag passed is true only when the current child is itself a tutor manager.
		currentTutor.userReadyToFinish(currentTutor.isTutorManager());
	}

	@Override
	public void childFinished() {
		log.info("Child tutor finished: " + getId());
		// Moving past the last child ends the sequence; with 3 children, index 2 finishing makes
		// the index 3, equal to numChildren.
		if (++tutorIndex == numChildren) {
			recordStats();
			// Success needs stats[2] of at least 80 after recordStats has run.
			success = getStats()[2] >= 80;
			// If aborted - abort this manager too
			if (currentTutor.getState() == ITutor.TutorState.Aborted) {
				abort(false);
			} else {
				changeState(ITutor.TutorState.SystemFinished);
				// Rules are cleared before the parent is told this manager is ready to finish.
				getScience2DController().getRules().clearRules(this);
				getParentTutor().systemReadyToFinish(this, success);
			}
		} else {
			currentTutor = childTutors.get(tutorIndex);
			teach();
		}
	}

	@Override
	public void teach() {
		super.teach();
		// Allocated once, with one slot per child plus one, and indexed by tutorIndex.
		if (tutorBeginTime == null)
			tutorBeginTime = new float[childTutors.size() + 1];
		tutorBeginTime[tutorIndex] = AbstractLearningGame.getTime();
		((AbstractTutor) currentTutor).prepareToTeach();
		if (getScience2DController().getGuru().getActiveTutor() != currentTutor) {
			getScience2DController().getView().setSpeed(0);
		}
		// A manager child is not given a stage here; it positions and prepares its own children
		// when taught.
		if (!currentTutor.isTutorManager()) {
			currentTutor.prepareStage();
		}
		currentTutor.teach();
	}

	/** The current child is taught again from its prepared state, with the simulation running. */
	protected void teachCurrentTutorAgain() {
		((AbstractTutor) currentTutor).changeState(ITutor.TutorState.PreparedToTeach);
		if (!currentTutor.isTutorManager()) {
			currentTutor.prepareStage();
		}
		currentTutor.teach();
		// The state goes back to PreparedToTeach so the same child can be taught again at its
		// current level.
		getScience2DController().getModel().setSpeed(1.0f);
	}

	@Override
	public TutorData getTutorData() {
		return tutorData;
	}

	@Override
	public void resetScience2DController(IScience2DController science2DController) {
		// Clearing the index makes the next prepareToTeach start from the first child; the
		// inherited reset runs only for a different controller.
		tutorIndex = -1;
		if (getScience2DController() != science2DController)
			super.resetScience2DController(science2DController);
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

}
