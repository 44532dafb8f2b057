/*
 * Plays a challenge screen through its tutors to check how an Array tutor teaches its two child
 * tutors together. It checks which tutor is active after a tab click, when each answer is judged,
 * and how the Array finishes and scores. The test runs under the store rule. Answers go through
 * the answer helper, which changes a config value and then carries the change through the rules as
 * the game's loop would between frames.
 */
package com.ixrefen.scienceengine.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.screens.ChallengeScreen;
import com.ixrefen.scienceengine.app.services.ServicesTestSupport;
import com.ixrefen.scienceengine.core.CoreTestSupport;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.controller.IScience2DController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class ArrayTest {

	@Rule
	public final TestRule store = ServicesTestSupport.emptyStore();

	@Test
	public void anArrayTeachesItsTutorsTogetherAndJudgesTheirAnswersAfterSubmit() {
		// Opens the 1011$Probe card of Electricity in Challenge mode.
		ChallengeScreen screen = new ChallengeScreen(CoreTestSupport.startGame(), null, Topic.ROOT,
				Topic.Electricity, "1011$Probe", null, "Challenge", "How the angle goes", null, null);
		Guru guru = TutorTestSupport.show(screen);
		IScience2DController controller = screen.getScience2DController();
		// The second tab is the unit of the Array's first tutor: the Array teaches both, at its first level
		TutorTestSupport.click(controller.getView().findActor("$Tab1"));
		ITutor array = guru.findTutor("1011$Answers"), two = guru.findTutor("1011$Two");
		assertSame(array, guru.getActiveTutor());
		// The Array is taught at level 1, while its other child, Three, is already Teaching
		// alongside it.
		assertEquals(1, array.getLevel());
		assertEquals(ITutor.TutorState.Teaching, guru.findTutor("1011$Three").getState());

		// A wrong answer is judged at once; corrected, it is judged again after Submit, and the Array
		// waits for the other answer
		answer(controller, "Two", 5);
		// The answer 5 is judged wrong at once: isSuccess is FALSE before any Submit.
		assertEquals(Boolean.FALSE, two.isSuccess());
		answer(controller, "Two", 6);
		TutorTestSupport.click(controller.getView().findActor(Fixture.SubmitButton.name()));
		// The answer 6 is sent again after Submit, so that the rules get a fresh event once the
		// answers are submitted.
		answer(controller, "Two", 6);
		assertEquals(Boolean.TRUE, two.isSuccess());
		// Two is now right, but the Array's result stays null until Three is answered as well.
		assertNull(array.isSuccess());
		answer(controller, "Three", 9);
		// With both children right, the Array succeeds and reaches SystemFinished. Only Next moves
		// it on to Finished.
		assertEquals(Boolean.TRUE, array.isSuccess());
		assertEquals(ITutor.TutorState.SystemFinished, array.getState());

		// Next: the Array's progress is its children's, weighted by their levels: 100% at most
		TutorTestSupport.click(controller.getView().findActor("Screen.$Next"));
		assertEquals(ITutor.TutorState.Finished, array.getState());
		// stats[2] is progress in percent.
		assertEquals(100, array.getStats()[2], 0);
	}

	/** The number typed in, told to the rules as the game's timer would. */
	private static void answer(IScience2DController controller, String number, float value) {
		// set alone only changes the value. notifyEvent tells the body's listeners, and
		// processEvents makes the rules act on it now rather than on a later frame.
		IModelConfig<?> config = controller.getModel().getConfig(number + ".Value");
		config.set(value);
		config.getBody().notifyEvent(config.getParameter(), false, value);
		controller.getRules().processEvents();
	}
}
