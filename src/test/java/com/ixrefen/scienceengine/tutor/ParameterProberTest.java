/*
 * Runs the probe challenge on the Electricity topic from start to finish. It shows the challenge
 * screen, checks that the prober is the guru's active tutor, then checks that the answer arrow
 * sits over the wheel. It then clicks the option that matches the prober's own direction setting
 * and expects the tutor to end in success.
 */
package com.ixrefen.scienceengine.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.screens.ChallengeScreen;
import com.ixrefen.scienceengine.app.services.ServicesTestSupport;
import com.ixrefen.scienceengine.core.CoreTestSupport;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.tutor.worker.ParameterOptions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class ParameterProberTest {

	@Rule
	public final TestRule store = ServicesTestSupport.emptyStore();

	@Test
	public void theLearnerTellsHowTheProbedParameterChanges() {
		ChallengeScreen screen = new ChallengeScreen(CoreTestSupport.startGame(), null, Topic.ROOT,
				Topic.Electricity, "1011$Probe", null, "Challenge", "How the angle goes", null, null);
		// show loads the tutor file, creates the guru on this screen's controller and then sets
		// the screen, so the active tutor can be read straight after.
		Guru guru = TutorTestSupport.show(screen);
		IScience2DController controller = screen.getScience2DController();
		AbstractTutor prober = (AbstractTutor) guru.findTutor("1011$Prober");
		assertSame(prober, guru.getActiveTutor());
		// The probed angle, at the bottom of its range, goes halfway up it
		assertEquals(90f, (Float) controller.getModel().getConfig("Wheel.RotationAngle").getValue(), 1e-3);

		// The arrow, at the wheel, shows whether it goes down or up
		ParameterOptions options = guru.getTutorHelper().getParameterOptions();
		Actor wheel = controller.getView().findActor("Wheel");
		Vector2 middle = wheel.localToStageCoordinates(new Vector2(wheel.getWidth() / 2, wheel.getHeight() / 2));
		// The options group is cast to Group to reach its children, and the first Image child is
		// taken to be the arrow; an Image added ahead of it would make this check compare the
		// wrong actor.
		Actor arrow = ((Group) options).getChildren().select(actor -> actor instanceof Image).iterator().next();
		// Vector2.equals compares the coordinates exactly, with no tolerance, so the arrow's local
		// origin must map to the same stage point as the wheel's centre.
		assertEquals(middle, arrow.localToStageCoordinates(new Vector2()));
		// The learner answers that the angle does the same
		boolean decreased = (Boolean) prober.findConfig("Prober.DecreaseParameter").getValue();
		// The option named after the prober's DecreaseParameter value is always the right answer,
		// so the test passes whichever way the prober moved the angle.
		TutorTestSupport.click(((Group) options).findActor(decreased ? "Decreases" : "Increases"));
		assertEquals(Boolean.TRUE, prober.isSuccess());
		// Success alone is not enough: the tutor's state must also have moved to SystemFinished.
		assertEquals(ITutor.TutorState.SystemFinished, prober.getState());
	}
}
