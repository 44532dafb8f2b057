package com.ixrefen.scienceengine.tutor.manager;

import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorData;
import com.ixrefen.scienceengine.tutor.TutorType;

/**
 * Simple tutor manager that replays a tutor again and again, till it succeeds.
 */
public class Repeater extends AbstractTutorManager {
	private int finishedCount = 0;
	private float percentSuccess = 0;

	public Repeater(TutorType tutorType, Topic subtopic, AbstractTutorGroup parentTutor, TutorData tutorData) {
		super(tutorType, subtopic, parentTutor, tutorData);
		// A null count defaults to one required finish.
		tutorData.count = tutorData.count == null ? 1 : tutorData.count;
	}

	/**
	 * The record stats happen when eventually lesson finishes.
	 * @param child
	 * @param success whether child has succeeded
	 */
	@Override
	public void systemReadyToFinish(ITutor child, boolean success) {
		boolean finished = true;
		// When questions in an internal manager finishes, we need to consider all those questions also
		if (child != null && child.getChildTutors() != null) {
			// A nested manager contributes one finish per child, weighted by its progress.
			finishedCount += child.getChildTutors().size();
			percentSuccess += child.getChildTutors().size()*child.getStats()[2];
		} else {
			finishedCount++;
			percentSuccess += currentTutor.getStats()[2];
		}
		// Success needs at least getCount finishes and an average progress of at least 80.
		boolean mySuccess = (finishedCount >= getCount()) && (percentSuccess/finishedCount >= 80);

		// A failure that is not an abort reinitialises the same tutor in place.
		if (!success && currentTutor.getState() != ITutor.TutorState.Aborted) {
			// repeat the teaching
			((AbstractTutor) currentTutor).initializeForTeaching();
			getTutorHelper().showNext(false);
			getTutorHelper().setActiveTutor(currentTutor);
		} else {
			this.success = mySuccess;
			currentTutor.userReadyToFinish(mySuccess ? false : finished);
		}
	}

	@Override
	public void childFinished() {
		log.info("Child tutor finished: " + getId() + " " + success);
		if (currentTutor.getState() != ITutor.TutorState.Aborted) {
			if (!Boolean.TRUE.equals(success)) {
				// repeat the teaching
				teachCurrentTutorAgain();
				return;
			} else if (currentTutor.getLevel() < currentTutor.getMaxLevel()) {
				currentTutor.setLevel(currentTutor.getLevel() + 1);
				// Counters restart so that each level is judged on its own attempts.
				finishedCount = 0;
				percentSuccess = 0;
				teachCurrentTutorAgain();
				return;
			}
		}
		super.childFinished();
	}

}
