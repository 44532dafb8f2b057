/*
 * Finishes a tutor through rules. The constructor tags the success and failure rules, and
 * loadStage registers both with the controller, whose callbacks finish with true or false. teach
 * finishes as success at once when no success rule exists, and getLearnings adds the success
 * rule's activeText.
 */
package com.ixrefen.scienceengine.tutor.worker;

import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.rules.Event;
import com.ixrefen.scienceengine.core.rules.RuleData;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

/**
 * KnowledgeUnit. Tutoring: <br>
 * Finishes when its success or failure rule fires.
 * success.activeText is the learned Fact that is added to the learnings.
 */
public class KnowledgeUnit extends AbstractTutor {

	public KnowledgeUnit(ITutor.ITutorType tutorType, Topic topic,
			AbstractTutorGroup parentTutor, TutorData tutorData) {
		super(tutorType, topic, parentTutor, tutorData);
		if (tutorData.success != null) tutorData.success.type = RuleData.RuleType.Success;
		if (tutorData.failure != null) tutorData.failure.type = RuleData.RuleType.Failure;
	}
	
	@Override
	public List<String> getLearnings() {
		List<String> learnings = super.getLearnings();
		if (tutorData.success != null && tutorData.success.activeText != null) 
			learnings.add(tutorData.success.activeText);
		return learnings;
	}

	@Override
	public void loadStage() {
		super.loadStage(); // set up actors, etc.
		// Apply rules and wait for completion
		getScience2DController().getRules().addRule(this, tutorData.success, new IDoneCallback<Event>() {
			public void done(Event event) {
				systemReadyToFinish(KnowledgeUnit.this, true);
			}
		});
		getScience2DController().getRules().addRule(this, tutorData.failure, new IDoneCallback<Event>() {
			public void done(Event data) {
				systemReadyToFinish(KnowledgeUnit.this, false);
			}
		});
	}
	
	@Override
	public void teach() {
		super.teach();
		// With no success rule there is nothing to wait for.
		if (tutorData.success == null) systemReadyToFinish(this, true);
	}
}
