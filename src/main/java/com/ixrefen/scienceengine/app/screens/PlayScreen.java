/*
 * Sets up the play activity for a topic by handing ActivityScreen a topic controller built over a
 * model area that sits between the control panel and the top bar. On first show it launches the
 * tutor and builds the input chain; later shows reinstall that same chain. reload replaces the
 * screen with a fresh instance built from the same arguments.
 */
package com.ixrefen.scienceengine.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.reports.Syllabus;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.view.Science2DGestureDetector;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.ITutor;

import java.util.Set;

/**
 * Activity screen for playing with the Science2D scene of a topic.
 * The model area lies between the control panel at the bottom and the top bar.
 * Input goes to a gesture detector, the stage and the camera controller, in that order.
 */
public class PlayScreen extends ActivityScreen {

	/**
	 * Built on the first show and reused on later shows.
	 */
	private InputMultiplexer inputMultiplexer;
	public PlayScreen(ILearningGame learningGame,
			            Syllabus syllabus, Topic topic, Topic subTopic, String tutorId, Set<String> tutorIdSet, 
			            String titleType, String title, 
			            AbstractScreen previousScreen,
			            IDoneCallback<ITutor> doneCallback) {

		// The controller is built inside the super call, so its model coordinates come from a
		// static helper rather than instance state.
		super(learningGame, topic, subTopic, tutorId, tutorIdSet, titleType, title,
				previousScreen, 
				learningGame.createTopicController(createModelCoords(), 
							topic, subTopic, learningGame.getSkin(),
				            Fixture.SubmitButton, Fixture.TopBar, Fixture.TopBarShadow, 
				            Fixture.Help, Fixture.GoalPlay),
				syllabus,
				doneCallback,
				Fixture.Title);
		setBackgroundColor(Fixture.PLAY_BACKGROUND_COLOR);
	}

	@Override
	public void reload() {
		learningGame.loadScreen(this,
				new PlayScreen(learningGame, getSyllabus(), topic, subTopic, 
						tutorId, tutorIdSet, titleType, title, getPreviousScreen(), doneCallback), this);
	}

	/**
	 * The model spans the full viewport width, and its height excludes the control panel and top
	 * bar. It starts at the control panel's height. For example, a viewport 800 high with a
	 * 100-high panel and a 50-high top bar gives a model 650 high starting at y=100.
	 */
	private static ModelCoords createModelCoords() {
		return new ModelCoords(ScreenCoords.VIEWPORT_WIDTH, 
					ScreenCoords.VIEWPORT_HEIGHT - Fixture.ControlPanel.getHeight() - Fixture.TopBar.getHeight(),
				ScreenCoords.VIEWPORT_DEPTH,0f, Fixture.ControlPanel.getHeight(), 0f, true);
	}
	
	@Override
	public void show() {
		super.show();
		// Once the stage is set up, the existing chain is reinstalled so the tutor is not launched
		// twice.
		if (isStageSetupCompleted()) {
			Gdx.input.setInputProcessor(inputMultiplexer);
		} else {
			launchTutor();
			InputProcessor gestureListener =
					new Science2DGestureDetector(
							(Stage) this.science2DView, getScience2DController());
			// The multiplexer hands each event down the list until one processor handles it, so
			// gestures take precedence over stage actors and the camera.
			inputMultiplexer = new InputMultiplexer(
					gestureListener, (Stage) this.science2DView, this.science2DView.getCameraController());
			setInputProcessor(inputMultiplexer);		
			Gdx.app.log("com.ixrefen.scienceengine", "Set gesture detector");
		}
	}
}
