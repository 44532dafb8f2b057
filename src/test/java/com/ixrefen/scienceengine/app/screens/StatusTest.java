/*
 * Checks, through a shown LearnScreen, how the status button and the speech bubble carry help
 * text. The first test touches the Wheel body, reads the status button, clicks it and looks for
 * the longer text inside the speech bubble. It then pushes the help of every component type that
 * has one into the status and checks that it lays out on one line, in English and in Hindi. The
 * second test checks that a bubble shown with a timeout runs its close callback by itself once a
 * tapped bubble has closed.
 */
package com.ixrefen.scienceengine.app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.ScienceGame;
import com.ixrefen.scienceengine.StatusType;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.ServicesTestSupport;
import com.ixrefen.scienceengine.core.CoreTestSupport;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.CoreComponentType;
import com.ixrefen.scienceengine.core.model.IComponentType;
import com.ixrefen.scienceengine.tutor.ActiveText;
import com.ixrefen.scienceengine.tutor.TutorTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class StatusTest {

	/**
	 * Clears the profile preferences before each test and puts their earlier content back after
	 * it, so a profile or language stored by one test does not carry into another.
	 */
	@Rule
	public final TestRule store = ServicesTestSupport.emptyStore();

	/** The kinds of part of every topic. */
	private static final IComponentType[][] TYPES = {CoreComponentType.values(),
			com.ixrefen.scienceengine.domains.electricity.model.ComponentType.values(),
			com.ixrefen.scienceengine.domains.electromagnetism.model.ComponentType.values(),
			com.ixrefen.scienceengine.domains.energy.model.ComponentType.values(),
			com.ixrefen.scienceengine.domains.mechanics.model.ComponentType.values(),
			com.ixrefen.scienceengine.domains.modernphysics.model.ComponentType.values(),
			com.ixrefen.scienceengine.domains.statesofmatter.model.ComponentType.values(),
			com.ixrefen.scienceengine.domains.waves.model.ComponentType.values()};

	private static String message(String key) {
		return AbstractLearningGame.getMsg().getMessage(key);
	}

	/**
	 * Depth-first search for the first ActiveText at or under the actor, taking children in their
	 * order; gives null when there is none, and also for a null actor, since instanceof is false
	 * for null.
	 */
	private static ActiveText findText(Actor actor) {
		if (actor instanceof ActiveText) return (ActiveText) actor;
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				ActiveText text = findText(child);
				if (text != null) return text;
			}
		}
		return null;
	}

	@Test
	public void aTappedPartsHelpStaysInTheStatusAndATapOnTheStatusTellsMore() {
		// The game is shared by CoreTestSupport across tests, so the language set in the loop
		// below stays set after this test ends.
		ScienceGame game = CoreTestSupport.startGame();
		// The desktop window's size, which sets the fonts' size
		ScreenCoords.setSize(1024, 768, ScreenCoords.VIEWPORT_DEPTH);
		// Each pass repeats every check in one language, because the help texts and so their line
		// breaking differ between languages.
		for (String language : new String[] {"en", "hi"}) {
			game.setLanguage(language);
			// A fresh screen per language, so nothing built in the previous pass is reused.
			LearnScreen screen = new LearnScreen(game, null, Topic.ROOT, Topic.Electricity, "1011$Wheel", null,
					"Guide", "The wheel", null, null);
			TutorTestSupport.show(screen);
			IScience2DController controller = screen.getScience2DController();
			// Touching the body at (40, 30) should put the generic body help into the status
			// button, which is read back next.
			controller.getView().touchBody(controller.getModel().findBody("Wheel"), new Vector3(40, 30, 0));
			TextButton status = controller.getView().findActor(Fixture.Status.name());
			assertEquals(message("Help.Body"), status.getText().toString());
			// Clicking the status asks for more help, which shows in the speech bubble rather than
			// in the status; findText digs the ActiveText out of the bubble's actor tree.
			TutorTestSupport.click(status);
			assertEquals(message("MoreHelp.Body"),
					findText(controller.getView().findActor(SpeechBubble.NAME)).getActiveText());

			// Walks the component types of the core and of every domain listed in TYPES.
			for (IComponentType[] types : TYPES) {
				for (IComponentType type : types) {
					String help = message("Help." + type.name());
					// A message equal to its own key means no text exists for that type, since a
					// missing key comes back unchanged, so the type has no tappable part and is
					// skipped.
					if (help.equals("Help." + type.name())) continue; // no part to tap
					// A type with short help must also have a MoreHelp text, so the lookup must
					// not come back as the bare key; the language is the assertion message, so a
					// failure names it.
					assertNotEquals(language, "MoreHelp." + type.name(), message("MoreHelp." + type.name()));
					// One line, so that a circuit part's readout under it stays in the status too
					AbstractScreen.displayStatusMessage(screen.getStage(), StatusType.INFO, help);
					// Lays the button out again now, so the label's glyph layout reflects the new
					// text before it is read.
					status.validate();
					// Every line of a laid-out label gets at least its own run, so a count of 1
					// shows the text did not wrap.
					assertEquals(language + " " + help, 1, status.getLabel().getGlyphLayout().runs.size);
				}
			}
		}
	}

	@Test
	public void aBubbleWithATimeoutClosesByItselfAfterATappedOne() throws InterruptedException {
		LearnScreen screen = new LearnScreen(CoreTestSupport.startGame(), null, Topic.ROOT, Topic.Electricity,
				"1011$Wheel", null, "Guide", "The wheel", null, null);
		TutorTestSupport.show(screen);
		// The same actor is clicked after the first display and made to act after the second, so
		// this test relies on the screen reusing one bubble actor.
		Actor bubble = screen.getStage().getRoot().findActor(SpeechBubble.NAME);
		screen.displaySpeechBubble(false, message("MoreHelp.Body"), Fixture.STATUS_COLOR, false, 0, null);
		// Tapping closes the first bubble, so the second display starts from a bubble that was
		// tapped shut.
		TutorTestSupport.click(bubble);
		// A one-element array lets the lambda record the call, since locals it captures must be
		// effectively final.
		final boolean[] closed = new boolean[1];
		// Shows a second bubble with a timeout of 1 and a callback that only sets the flag; the
		// test expects the timeout alone to close it.
		screen.displaySpeechBubble(false, message("Help.Body"), Fixture.STATUS_COLOR, false, 1, yes -> closed[0] = true);
		Thread.sleep(1100);
		// One act after the wait gives a close that depends on elapsed time a frame in which to
		// happen.
		bubble.act(0.1f);
		assertTrue(closed[0]);
	}
}
