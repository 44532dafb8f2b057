/*
 * Plays its children in order, using only the inherited sequencing.
 */
package com.ixrefen.scienceengine.tutor.manager;

import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorData;

/**
 * Simple tutor manager that plays a sequence of tutors
 */
public class Sequencer extends AbstractTutorManager {
	public Sequencer(ITutor.ITutorType tutorType, Topic subtopic, AbstractTutorGroup parentTutor, TutorData tutorData) {
		super(tutorType, subtopic, parentTutor, tutorData);
		// A null count becomes 0.
		tutorData.count = tutorData.count == null ? 0: tutorData.count;
	}

}
