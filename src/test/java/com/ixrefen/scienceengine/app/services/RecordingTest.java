/*
 * Records a session on a LearnScreen through its options menu: the wheel is turned by its slider,
 * a drag is made and Next is tapped. It checks that the file holds log events, then plays the file
 * back on a fresh screen. After playback the wheel angle, the return to normal run mode, an empty
 * error list and the finished tutor all have to match. A second test checks how a LogEvent
 * flattens a vector argument.
 */
package com.ixrefen.scienceengine.app.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.ixrefen.scienceengine.ScienceGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.indicators.EventsPlayerActor;
import com.ixrefen.scienceengine.app.screens.LearnScreen;
import com.ixrefen.scienceengine.app.utils.TopicUtil;
import com.ixrefen.scienceengine.core.CoreTestSupport;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.rules.lang.LogEvent;
import com.ixrefen.scienceengine.tutor.Guru;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

import java.util.ArrayList;

public class RecordingTest {
	/**
	 * The recording's name; every text prompt answers with it, and tearDown deletes the file it
	 * names.
	 */
	private static final String NAME = "recordingtest.rec";
	@Rule
	public final TestRule store = ServicesTestSupport.emptyStore();

	@Before
	public void setUp() {
		// Set before each test and cleared in tearDown, so the property does not reach other tests
		// in the same JVM.
		System.setProperty("scienceengine.record", "true");
		// The options menu asks for the recording's name
		Gdx.input = new MockInput() {
			// Holds the processor the screen registers, so the test can read it back from
			// Gdx.input and send touches to it.
			private InputProcessor processor;

			@Override
			public void setInputProcessor(InputProcessor processor) {
				this.processor = processor;
			}

			@Override
			public InputProcessor getInputProcessor() {
				return processor;
			}

			@Override
			public void getTextInput(TextInputListener listener, String title, String text, String hint) {
				// Answers at once with NAME, so no prompt waits for a user.
				listener.input(NAME);
			}
		};
	}

	@After
	public void tearDown() {
		// Deletes the recording under Topic.ROOT so a later run starts without it.
		Gdx.files.external(TopicUtil.getTopicRecFilename(Topic.ROOT, NAME)).delete();
		System.clearProperty("scienceengine.record");
	}

	@Test
	public void aRecordingInAnActivityReplaysToTheSameState() throws Exception {
		ScienceGame game = CoreTestSupport.startGame();
		// Record: start, turn the wheel with its control, go on to the next unit, stop
		LearnScreen screen = newScreen(game);
		click(screen, "Start Recording");
		((Slider) screen.getScience2DController().getView().findActor("Wheel.RotationAngle")).setValue(90);
		// A drag is a swipe too, told by the screen's gesture detector
		InputProcessor input = Gdx.input.getInputProcessor();
		// The drag goes from (300, 300) to (400, 350), 100 across and 50 down in screen
		// coordinates.
		input.touchDown(300, 300, 0, 0);
		input.touchDragged(400, 350, 0);
		input.touchUp(400, 350, 0, 0);
		// Processes the events queued so far before Next is tapped.
		screen.getScience2DController().getRules().processEvents();
		TutorTestSupport.click(screen.getScience2DController().getView().findActor("Screen.$Next"));
		click(screen, "Stop Recording");
		FileHandle file = Gdx.files.external(TopicUtil.getTopicRecFilename(Topic.ROOT, NAME));
		// The "logEvents" key shows that events were written to the file.
		assertTrue(file.readString().contains("logEvents"));

		// Play it back on a fresh activity
		LearnScreen replay = newScreen(game);
		Guru guru = replay.getScience2DController().getGuru();
		Science2DBody wheel = replay.getScience2DController().getModel().findBody("Wheel");
		// The fresh wheel starts at angle 0, so the final angle can only come from playback.
		assertEquals(0, wheel.getAngle(), 1e-3);
		// A card that the recording doesn't have plays nothing, as the options menu is told
		assertFalse(game.getRecorder().startPlayback(null, NAME + "/NoSuchCard", replay.getScience2DController(),
				replay.getStage(), new ArrayList<>(), false, null));
		// The failed start must not leave a preview group on the stage.
		assertNull(replay.getStage().getRoot().findActor("$PreviewGroup"));
		click(replay, "Playback");
		// Playback starts on the application's next frame (posted)
		for (int i = 0; i < 100 && game.getRunMode() != Recorder.RunMode.PLAYBACK; i++) Thread.sleep(20);
		EventsPlayerActor player = replay.getStage().getRoot().findActor(EventsPlayerActor.NAME);
		assertNotNull(player);
		TutorTestSupport.click(player.findActor("EventsPlayerActor.$PreviewPlayPause"));
		// At most 500 rounds, each sleeping 10 ms and advancing 0.02 s; the loop ends once the run
		// mode leaves PLAYBACK.
		for (int i = 0; i < 500 && game.getRunMode() == Recorder.RunMode.PLAYBACK; i++) {
			// What the screen's render does while replaying
			if (!game.getRecorder().replayEventIfApplicable(replay.getStage(), 0.02f)) replay.getStage().act(0.02f);
			Thread.sleep(10);
		}
		// Playback must have run to its end and put the game back into normal mode.
		assertEquals(Recorder.RunMode.NORMAL, game.getRunMode());
		assertTrue(game.getRecorder().getReplayErrors().isEmpty());
		// The slider was set to 90 and the body angle is in radians: 90 degrees is π/2, about
		// 1.5708.
		assertEquals(Math.PI / 2, wheel.getAngle(), 1e-3);
		assertEquals(ITutor.TutorState.Finished, guru.findTutor("1011$Turn").getState());
	}

	@Test
	public void anEventKeepsAVectorAndTheArgumentsAfterIt() {
		LogEvent event = new LogEvent("Magnet", null, "Position", new Object[] {new float[] {1, 2, 3}, "up", true}, 0);
		assertArrayEquals(new Object[] {1f, 2f, 3f, "up", true}, event.getArgs());
	}

	/**
	 * Each call builds a new LearnScreen for the same activity, so recording and replay start from
	 * the same state.
	 */
	private static LearnScreen newScreen(ScienceGame game) {
		LearnScreen screen = new LearnScreen(game, null, Topic.ROOT, Topic.Electricity, "1011$Wheel", null,
				"Guide", "The wheel", null, null);
		TutorTestSupport.show(screen);
		// A 1024 by 768 viewport with the camera centred, so screen touches map onto the stage.
		screen.getStage().getViewport().update(1024, 768, true);
		// The learner reads the goal a while
		TutorTestSupport.act(screen.getScience2DController(), 5);
		return screen;
	}

	/** Clicks the options menu's command of that text. */
	private static void click(LearnScreen screen, String text) {
		// Child 1 of the menu is taken as the group holding its command buttons.
		Group menu = screen.getStage().getRoot().findActor("OptionsMenu");
		for (Actor actor : ((Group) menu.getChildren().get(1)).getChildren()) {
			// Matches a button's label exactly; a label that differs only in case is not found.
			if (actor instanceof TextButton && text.equals(((TextButton) actor).getText().toString())) {
				TutorTestSupport.click(actor);
				return;
			}
		}
		// Fails the test with the missing command's text.
		throw new AssertionError("No command " + text);
	}
}
