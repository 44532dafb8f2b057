/*
 * An activity screen for challenges. It builds a topic controller whose model area leaves room for
 * the science journal, the control panel and the top bar, with the challenge box, submit button
 * and goal fixtures, and passes Title to the base screen. The first show launches the tutor and
 * installs an input multiplexer. Later shows reinstall that same multiplexer. reload replaces the
 * screen with a new one built from the same arguments.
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
 * Activity screen for challenges, with a challenge box and submit button.
 */
public class ChallengeScreen extends ActivityScreen {

  /**
   * Created on the first show and reused by every later show.
   */
  private InputMultiplexer inputMultiplexer;

  public ChallengeScreen(ILearningGame scienceEngine, Syllabus syllabus, Topic topic, Topic subTopic,
      String tutorId, Set<String> tutorIdSet, String titleType, String title, 
      AbstractScreen previousScreen, IDoneCallback<ITutor> doneCallback) {
    super(scienceEngine, topic, subTopic, tutorId, tutorIdSet, titleType, title, previousScreen, 
        scienceEngine.createTopicController(createModelCoords(), topic, subTopic, scienceEngine.getSkin(),
            Fixture.ChallengeBox, Fixture.LeftBarLine, Fixture.GoalType, Fixture.GoalChallenge,
            Fixture.SubmitButton, Fixture.Help, Fixture.TopBar, Fixture.TopBarShadow),
      syllabus, doneCallback, Fixture.Title);

  }

  /**
   * Model width is the viewport width less the journal width, and height is the viewport height
   * less the control panel and top bar heights. The journal width and control panel height are
   * passed again as the next two arguments.
   */
  private static ModelCoords createModelCoords() {
    return new ModelCoords(ScreenCoords.VIEWPORT_WIDTH - Fixture.ScienceJournal.getWidth(), 
        ScreenCoords.VIEWPORT_HEIGHT - Fixture.ControlPanel.getHeight() - Fixture.TopBar.getHeight(),
        ScreenCoords.VIEWPORT_DEPTH, Fixture.ScienceJournal.getWidth(), Fixture.ControlPanel.getHeight(), 0, true);
  }
  
  @Override
  public void reload() {
    learningGame.loadScreen(this, new ChallengeScreen(learningGame, getSyllabus(), topic, 
        subTopic, tutorId, tutorIdSet, titleType, title, getPreviousScreen(), doneCallback), this);
  }
  
  @Override
  public void show() {
    super.show();
    // Stage setup is complete only on shows after the first.
    if (isStageSetupCompleted()) {
      Gdx.input.setInputProcessor(inputMultiplexer);
    } else {
      launchTutor();
      // now show the gesture detector
        InputProcessor gestureListener = 
            new Science2DGestureDetector((Stage) science2DView, getScience2DController());
        // InputMultiplexer offers each event to the gesture detector first, then to the stage,
        // then to the camera controller, and stops at the first one that handles it.
        inputMultiplexer = 
            new InputMultiplexer(gestureListener, (Stage) science2DView, science2DView.getCameraController());
        setInputProcessor(inputMultiplexer);
        Gdx.app.log("com.ixrefen.scienceengine", "Set gesture detector");
    }
  }
}
