/*
 * Learning-mode activity screen. Its topic controller gets a model area equal to the viewport
 * minus the science journal width and minus the control panel and top bar heights, along with the
 * learn-specific fixtures such as GoalLearn, SubmitButton and Help. reload() asks the game to load
 * a fresh LearnScreen built from the same arguments. On the first show() it launches the tutor and
 * builds the input chain; later shows only put the stored chain back on Gdx.input.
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

public class LearnScreen extends ActivityScreen {

    private InputMultiplexer inputMultiplexer;

    public LearnScreen(ILearningGame learningGame, Syllabus syllabus, Topic topic,
			Topic activityTopic, String tutorId, Set<String> tutorIdSet,
			String titleType, String title, AbstractScreen previousScreen, IDoneCallback<ITutor> doneCallback) {
		super(learningGame, topic, activityTopic, tutorId, tutorIdSet, titleType,
		        title, previousScreen, learningGame.createTopicController(
		                createModelCoords(),
		                topic, activityTopic,
		                learningGame.getSkin(), Fixture.TopBar,
		                Fixture.TopBarShadow,
		                Fixture.GoalLearn, Fixture.SubmitButton, Fixture.Help),
		                syllabus,
		                doneCallback,
		                Fixture.Title);
	}

	/**
	 * Width and height are what remains after the journal, control panel and top bar are taken
	 * off. The next two values are the journal width and the control panel height that were
	 * subtracted.
	 */
	private static ModelCoords createModelCoords() {
		return new ModelCoords(
				ScreenCoords.VIEWPORT_WIDTH - Fixture.ScienceJournal.getWidth(), 
				ScreenCoords.VIEWPORT_HEIGHT - Fixture.ControlPanel.getHeight() - Fixture.TopBar.getHeight(), 
                ScreenCoords.VIEWPORT_DEPTH, 
                Fixture.ScienceJournal.getWidth(), 
                Fixture.ControlPanel.getHeight(), 
                0, 
                true);
	}

	@Override
	public void reload() {
		learningGame.loadScreen(this, new LearnScreen(learningGame, getSyllabus(), 
			        topic, subTopic, tutorId, tutorIdSet, titleType, title, getPreviousScreen(), doneCallback), this);
		
	}
	
    @Override
	public void show() {
		super.show();
		// After the stage is set up, the multiplexer built on the first show is reused rather than
		// rebuilt.
		if (isStageSetupCompleted()) {
		    Gdx.input.setInputProcessor(inputMultiplexer);
		} else {
            launchTutor();
			InputProcessor gestureListener = 
					new Science2DGestureDetector((Stage) science2DView, getScience2DController());
			// An InputMultiplexer passes each event to its processors in order and stops at the
			// first one that handles it, so the gesture detector sees events before the stage and
			// the camera controller.
			inputMultiplexer = new InputMultiplexer(gestureListener, (Stage) science2DView, 
			        science2DView.getCameraController());
			setInputProcessor(inputMultiplexer);
			Gdx.app.log("com.ixrefen.scienceengine", "Set gesture detector");
		}
	}


}
