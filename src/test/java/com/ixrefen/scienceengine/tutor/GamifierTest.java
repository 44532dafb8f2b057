/*
 * Plays the 1011$Game card on a PlayScreen to check that a failed tutor costs one of three lives
 * and that Try Again starts the same tutor over. The wheel is turned through TutorTestSupport, the
 * failure rule marks 1011$Still as unsuccessful, and the LifeActor count falls from 3 to 2.
 */
package com.ixrefen.scienceengine.tutor;

import static org.junit.Assert.assertEquals;

import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.screens.PlayScreen;
import com.ixrefen.scienceengine.app.services.ServicesTestSupport;
import com.ixrefen.scienceengine.core.CoreTestSupport;
import com.ixrefen.scienceengine.core.controller.IScience2DController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class GamifierTest {

	@Rule
	public final TestRule store = ServicesTestSupport.emptyStore();

	@Test
	public void aFailureCostsALifeAndTheLevelIsPlayedAgain() {
		PlayScreen screen = new PlayScreen(CoreTestSupport.startGame(), null, Topic.ROOT, Topic.Electricity,
				"1011$Game", null, "Play", "Keep the wheel still", null, null);
		Guru guru = TutorTestSupport.show(screen);
		IScience2DController controller = screen.getScience2DController();
		ITutor still = guru.findTutor("1011$Still");
		LifeActor lives = guru.getTutorHelper().getLifeActor();
		assertEquals(3, lives.numLivesLeft());

		// The wheel is turned: the failure rule fires, and a life is lost
		TutorTestSupport.turnWheel(controller, 30);
		assertEquals(Boolean.FALSE, still.isSuccess());
		assertEquals(2, lives.numLivesLeft());

		// Try again: the same tutor is taught afresh
		TutorTestSupport.click(controller.getView().findActor("TryAgainButton"));
		assertEquals(ITutor.TutorState.Teaching, still.getState());
		assertEquals(null, still.isSuccess());
	}
}
