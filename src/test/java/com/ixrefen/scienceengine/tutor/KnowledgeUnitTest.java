/*
 * Walks one learning unit of the Wheel card on a LearnScreen from start to finish. The unit is
 * being taught and the journal is waiting for progress. A small turn of the wheel leaves the unit
 * undecided, a larger turn makes it succeed, and Next finishes it and makes 1011$Look the active
 * tutor.
 */
package com.ixrefen.scienceengine.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.screens.LearnScreen;
import com.ixrefen.scienceengine.app.services.ServicesTestSupport;
import com.ixrefen.scienceengine.core.CoreTestSupport;
import com.ixrefen.scienceengine.core.controller.IScience2DController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class KnowledgeUnitTest {

	@Rule
	public final TestRule store = ServicesTestSupport.emptyStore();

	@Test
	public void successRuleFinishesTheUnitWhenTheLearnerGoesOn() {
		LearnScreen screen = new LearnScreen(CoreTestSupport.startGame(), null, Topic.ROOT, Topic.Electricity,
				"1011$Wheel", null, "Guide", "The wheel", null, null);
		Guru guru = TutorTestSupport.show(screen);
		IScience2DController controller = screen.getScience2DController();
		ITutor turn = guru.findTutor("1011$Turn");
		assertSame(turn, guru.getActiveTutor());
		assertEquals(ITutor.TutorState.Teaching, turn.getState());
		// The journal shows the learning to come
		ScienceJournal journal = controller.getView().findActor(ScienceJournal.NAME);
		assertTrue(journal.isVisible());
		assertTrue(journal.isWaitingForProgress());
		TutorTestSupport.act(controller, 5);

		// The learner turns the wheel a little: nothing yet
		TutorTestSupport.turnWheel(controller, 30);
		// After a turn of 30 the result is still null, not FALSE: an unmet goal is not a failure
		// for this unit.
		assertNull(turn.isSuccess());

		// ... then past 45 degrees: the success rule finishes the unit's teaching
		TutorTestSupport.turnWheel(controller, 90);
		// After the turn to 90 the unit succeeds and its progress, stats[2], reaches 100. It stays
		// in SystemFinished with the speech bubble showing until the learner presses Next.
		assertEquals(Boolean.TRUE, turn.isSuccess());
		assertEquals(ITutor.TutorState.SystemFinished, turn.getState());
		assertEquals(100, turn.getStats()[2], 0);
		assertTrue(controller.getView().findActor("$SpeechBubble").isVisible());

		// Next: the unit finishes and the card goes on to its next unit
		Actor next = controller.getView().findActor("Screen.$Next");
		assertTrue(next.isVisible());
		TutorTestSupport.click(next);
		// Only after Next is the unit Finished, and the card's next unit becomes the active tutor.
		assertEquals(ITutor.TutorState.Finished, turn.getState());
		assertSame(guru.findTutor("1011$Look"), guru.getActiveTutor());
	}
}
