/*
 * Shows a full-viewport video tutor whose URL comes from the tutor data, and treats any completion
 * as success.
 */
package com.ixrefen.scienceengine.tutor.worker;

import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorData;
import com.ixrefen.scienceengine.tutor.TutorType;

public class VideoTutor extends AbstractTutor {
	public VideoTutor(TutorType tutorType, Topic subTopic, AbstractTutorGroup parentTutor, 
			TutorData tutorData) {
		super(tutorType, subTopic, parentTutor, tutorData);
		setSize(ScreenCoords.VIEWPORT_WIDTH, ScreenCoords.VIEWPORT_HEIGHT);
	}
	
	/**
	 * Ignores boolSuccess and registers success, then disables the MCQ actor; calls after
	 * SystemFinished return early.
	 */
	@Override
	public void systemReadyToFinish(ITutor tutor, boolean boolSuccess) {
		if (getState() == TutorState.SystemFinished) {
			return;
		}
		success = true;
		registerResult(success, false);
		getTutorHelper().getMcqActor().setDisabled(true);
		userReadyToFinish(true);
		super.systemReadyToFinish(tutor, success);
	}
	
	public String getUrl() {
		return tutorData.url;
	}

}
