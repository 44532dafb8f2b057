/*
 * Runs one tutor, or a group of tutors, inside a science view and then returns to the previous
 * screen. The constructor wires the controller and records the sub-topic and tutor id in the
 * profile. addAssets works in rounds: the first queues the guru atlas, the topic image atlases and
 * the tutor file, and the second builds the Guru from the loaded tutor manager. A subclass's show
 * then calls launchTutor, which starts tutoring and builds the unit tabs and the title. goBack
 * reports the tutor being assessed to the done callback, and dispose unloads what addAssets
 * loaded.
 */
package com.ixrefen.scienceengine.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.ScienceAssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.dialogs.MessageDialog;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.reports.Syllabus;
import com.ixrefen.scienceengine.app.services.ProfileData;
import com.ixrefen.scienceengine.app.services.Recorder;
import com.ixrefen.scienceengine.app.services.Tidbit;
import com.ixrefen.scienceengine.app.services.loaders.AsyncTutorLoader;
import com.ixrefen.scienceengine.app.services.loaders.SyllabusLoader;
import com.ixrefen.scienceengine.app.utils.TopicUtil;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.core.view.IScience2DView;
import com.ixrefen.scienceengine.core.view.Tabs;
import com.ixrefen.scienceengine.tutor.Guru;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorData;
import com.ixrefen.scienceengine.tutor.TutorType;
import com.ixrefen.scienceengine.tutor.TutorUtils;
import com.ixrefen.scienceengine.tutor.manager.AbstractTutorManager;
import com.ixrefen.scienceengine.tutor.manager.Sequencer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A ScienceEngine activity launches a tutor and then returns to the previous screen.
 */
public abstract class ActivityScreen extends AbstractScreen {

  /**
   * Public so that launchTutor can place the unit tabs with it: 32 units from the left and 96
   * units below the top bar's canonical height.
   */
  public static final Fixture FixtureTabs = new Fixture( "$Tabs", FixtureType.Button,
          Fixture.XAlign.LEFT(32.0F), Fixture.YAlign.TOP(Fixture.TopBar.canonicalHeight() - 96.0F),
          0, 0, -1, null, "white-title-normal");
  private static final Fixture FixtureTutorTypeTitle = new Fixture("", FixtureType.Label, null, null,
          0, 0, -1, Color.WHITE, "default-tiny");
  private static final Fixture FixtureTitle = new Fixture("", FixtureType.Label, null, null,
          0, 0, -1, Color.WHITE, "default-big");

  /**
   * Flipped on each showHelp call; help is shown only on the calls that flip it to true.
   */
  private boolean showingHelp;
  
  protected final Topic topic;
  protected final Topic subTopic;
  protected final String tutorId;
  /**
   * When not null, launchTutor groups every tutor found in this set into one sequencer; when null,
   * only tutorId is launched.
   */
  protected Set<String> tutorIdSet;
  protected final IDoneCallback<ITutor> doneCallback;
  protected final String title;
  protected final String titleType;
  protected final IScience2DView science2DView;

  /**
   * Built only for tutor managers that are not Reviewers; its selection callback reads its own
   * selected index.
   */
  private Tabs<String> unitTabs;

  public ActivityScreen(ILearningGame scienceEngine, Topic topic, Topic subTopic, String tutorId,
      Set<String> tutorIdSet,
      String titleType, String title, AbstractScreen previousScreen,
      IScience2DController science2DController, Syllabus syllabus, IDoneCallback<ITutor> callback, Fixture ... fixtures) {
    super(scienceEngine, null, previousScreen, syllabus, fixtures);
    this.topic = topic;
    this.subTopic = subTopic;
    this.tutorId = tutorId;
    this.tutorIdSet = tutorIdSet;
    this.doneCallback = callback;
    this.title = title;
    this.titleType = titleType;
    // The controller must be set before its view is read on the next line.
    setScience2DController(science2DController);
    science2DView = science2DController.getView();
    getProfile().setCurrentSubTopic(subTopic);
    getProfile().setCurrentTutorId(tutorId);

    Gdx.graphics.setContinuousRendering(true);
  }

  @Override
  public void show() {
    // The stage is taken from the science view only on the first show; later shows keep it.
    if (!isStageSetupCompleted()) {
      setStage((Stage) science2DView);
    }
    if (this.getScoreboard() != null) this.getScoreboard().addPoints(0);
    // The controller is initialized on every show, before the base screen's show runs.
    getScience2DController().initialize();
    super.show();
  }

  @Override
  public void showHelp(IDoneCallback<ITutor> doneCallback) {
    // A call while help is showing only flips the flag back and shows nothing.
    showingHelp = !showingHelp;
    if (showingHelp) {
      getScience2DController().getGuru().getTutorHelper().showHelp(true, true);
    }
  }

  @Override
  public void goBack() {
    if (isDialogClosed()) return;
    Guru guru = getScience2DController().getGuru();
    // The guru's active tutor is aborted unless the guru itself is the active tutor.
    if (guru.getActiveTutor() != guru) guru.abort(true);
    // The guru's first child tutor is taken as the tutor being assessed, so the guru must have at
    // least one child.
    final AbstractTutorManager tutorBeingAssessed = (AbstractTutorManager) guru.getChildTutors().get(0);
    // For a tutor that was not aborted, the callback and the return both wait until OK is pressed
    // on the completion message.
    if (tutorBeingAssessed.getState() != ITutor.TutorState.Aborted) {
      new MessageDialog(getSkin(), "ScienceEngine.Info",
          getMsg("ScienceEngine.Completed", tutorBeingAssessed.getType().toString(), tutorBeingAssessed.getGoal()),
          "Message.OK", null, new IDoneCallback<Boolean>() {
    
            @Override
            public void done(Boolean result) {
              if (doneCallback != null) doneCallback.done(tutorBeingAssessed);
              ActivityScreen.super.goBack();;
            };
          }).show(stage);
    } else {
      // For an aborted tutor, the callback runs at once and the screen returns with no message.
      if (doneCallback != null) {
        doneCallback.done(tutorBeingAssessed);
        super.goBack();;
      } else {
        super.goBack();;
      }
    }
  }  
  
  /**
   * Offers a spot quiz on the refs of the tutor being assessed and records the resulting assessment.
   * If the quiz is declined, the done callback is invoked directly.
   */
  public void invokeAssessment(ITutor tutorBeingAssessed) {
    // On OK, a review screen quizzes on the assessed tutor's refs. The review's result is recorded
    // through AssessmentRating. On Cancel, this screen's done callback gets the assessed tutor.
    new MessageDialog(getSkin(), "ScienceEngine.Info", 
        getMsg("Assessment.Quiz", tutorBeingAssessed.getGoal()), "Message.OK", "Message.Cancel", new IDoneCallback<Boolean>() {

      @Override
      public void done(Boolean result) {
        if (result) {
          // The review uses the topic's generic-board syllabus and a tutor id built from the
          // Review topic id plus "$Review".
          ReviewScreen reviewScreen = (ReviewScreen) 
              createActivityScreen(SyllabusLoader.loadSyllabus(topic, ProfileData.Board.GENERIC), subTopic, Topic.Review.getTopicId() + "$Review", null,
                  getMsg("Review.SpotQuiz0"), tutorBeingAssessed.getGoal(), TutorType.Reviewer, new IDoneCallback<ITutor>() {
                    @Override
                    public void done(ITutor tutorBeingAssessed2) {
                      // record the assessment earned in the quiz
                      AssessmentRating.recordAssessment(getProfile(), tutorBeingAssessed, tutorBeingAssessed2, stage);
                    }
          });
          // The review is limited to questions whose refs match the assessed tutor, and to
          // NUM_CARD_REVIEW_QUESTIONS (5) of them.
          reviewScreen.setReviewFilterAndCount(TutorUtils.newRefsSetFilter(tutorBeingAssessed.getRefs()), AssessmentRating.NUM_CARD_REVIEW_QUESTIONS);
          learningGame.loadScreen(ActivityScreen.this, reviewScreen, null);
        } else {
          // Pressed Cancel
          if (doneCallback != null) doneCallback.done(tutorBeingAssessed);
        }
      }
    }).show(stage);
  }  
  
  /**
   * Callers pass exactly one of tutor and tutorManager. The type comes from the tutor when it is
   * given, otherwise from the manager.
   */
  protected void launchTutor(final ITutor tutor, AbstractTutorManager tutorManager) {
    final Guru guru = getScience2DController().getGuru();
    // Brought to the front so the tutor's widgets draw above the science view.
    guru.getGroup().toFront();
    Group coreGroup = (Group) getScience2DController().getView().findActor("$CoreGroup");
    FixtureFactory.populateComponent(coreGroup, this, Fixture.Back, getSkin());
    ITutor.ITutorType tutorType = tutor != null ? 
          tutor.getType() : tutorManager.getType();
    if (tutorManager != null) {
      tutorManager.resetScience2DController(getScience2DController());
      guru.beginTutoring(tutorManager, null);
    } else if (!tutor.isTutorManager()) {
      List<ITutor> tutorList = new ArrayList<ITutor>();
      tutorList.add(tutor);
      // construct a singleton-Sequencer here
      AbstractTutorManager sequencer = 
          new Sequencer(tutor.getType() == TutorType.MCQ ? TutorType.Reviewer
              : tutor.getType() == TutorType.KnowledgeUnit ? TutorType.Guide : TutorType.Play,
              topic, guru.getRootTutor(), 
              new TutorData(Tidbit.class.getSimpleName(), Tidbit.class.getSimpleName()));
      // The list and the controller must be set on the sequencer before tutoring begins.
      sequencer.initialize(tutorList);
      sequencer.resetScience2DController(getScience2DController());
      guru.beginTutoring(sequencer, null);
    } else if (tutorType != TutorType.Reviewer) {
      guru.beginTutoring(null, tutor.getId());
      // Set up tabs to correspond to units
      List<String> tabs = new ArrayList<String>();
      final List<ITutor.Unit> units = tutor.getUnits();
      // Levels are shown only when the first two units share a tutor id. Tab names then carry a
      // running number over all units: units A, A, B give levels 1, 2, 3.
      boolean levelInserted = units.size() > 1 && units.get(0).tutorId != null && 
          units.get(0).tutorId.equals(units.get(1).tutorId);
      int unitNum = 1;
      for (final ITutor.Unit unit : units) {
        String unitTabName = levelInserted ? getMsg("Tutor.Level", unitNum++, unit.title) :
            unit.title;
        tabs.add(unitTabName);
      }
      // Guide and Application tutors get one extra spot-quiz tab at index units.size().
      if (tutorType == TutorType.Guide || tutorType == TutorType.Application) {
        tabs.add(getMsg("Assessment.SpotQuiz"));
      }
      unitTabs = new Tabs<String>(tabs, getSkin(), new IDoneCallback<Integer>() {

        @Override
        public void done(Integer i) {
          // Play tutors ignore tab clicks, and clicking the tab that is already selected does
          // nothing.
          if (tutor.getType() == TutorType.Play || i == unitTabs.getSelectedIndex()) {
            return;
          }
          // The extra spot-quiz tab stops the music. It offers the assessment except during
          // playback.
          if (units.size() == i) {
            learningGame.getMusicManager().stop();
            if (learningGame.getRunMode() != Recorder.RunMode.PLAYBACK) {
              invokeAssessment(tutor);
            }
          } else {
            String unitTutorId = units.get(i).tutorId;
            // The level is the place of the unit among the units of its tutor, from 1: a card's
            // units of other tutors do not count.
            int tutorLevel = 1;
            // Example: for units with tutor ids A, A, B, A and i = 3, ids A and A before it match
            // and B does not, so tutorLevel is 3.
            for (int j = 0; j < i; j++) if (unitTutorId.equals(units.get(j).tutorId)) tutorLevel++;
            guru.goTo(unitTutorId, tutorLevel);
          }
          // The selection moves only after the click has been handled; ignored clicks leave it
          // unchanged.
          unitTabs.setSelectedIndex(i);
        }
      }, true);
      coreGroup.addActor(unitTabs);
      FixtureFactory.reinitializeComponent(FixtureTabs, unitTabs);
    } else {
      // Special handling for Reviewer tutors
      guru.beginTutoring(null, tutor.getId());
    }
    TextButton titleButton = (TextButton) getScience2DController().getView().findActor(Fixture.Title.name());

    // The title button is rebuilt in two rows: the type in upper case, left-aligned in the tiny
    // style, then the title in the big style.
    titleButton.clear();
    titleButton.add(new Label(titleType.toUpperCase(), getSkin(), FixtureTutorTypeTitle.getStyleName(), FixtureTutorTypeTitle.getColor())).left();
    titleButton.row();
    titleButton.add(new Label(title, getSkin(), FixtureTitle.getStyleName(), FixtureTitle.getColor()));
    // Sized to its new preferred size before it is repositioned, so the fixture alignment uses the
    // new content.
    titleButton.setSize(titleButton.getPrefWidth(), titleButton.getPrefHeight());
    FixtureFactory.reinitializeComponent(Fixture.Title, titleButton);
    Label goalType = (Label) getStage().getRoot().findActor(Fixture.GoalType.name());
    // The goal-type label is optional and is filled only on screens whose fixtures include it.
    if (null != goalType) {
      // left alignment
      goalType.setAlignment(Align.left, Align.left);
      goalType.setText(titleType.toUpperCase());
    }
  }

  protected void launchTutor() {
    Guru guru = getScience2DController().getGuru();
    ITutor tutor;
    // Find the tutor with given tutorId
    if (tutorIdSet != null) {
      List<ITutor> tutorList = new ArrayList<ITutor>();
      ITutor.ITutorType tutorType = null;
      // Ids that cannot be found are logged and dropped. The tutor type comes from the last tutor
      // found.
      for (String tutorId : tutorIdSet) {
        tutor = guru.findTutor(tutorId);
        if (tutor != null) {
          tutorList.add(tutor);
          tutorType = tutor.getType();
        } else {
          Gdx.app.error("com.ixrefen.scienceengine", "Dropping tutor from lauchTutor: " + tutorId);
        }
      }
      AbstractTutorManager sequencer;
      // If the last found tutor is an MCQ, a Reviewer sequencer is built with a daily-challenge id
      // ending in tidbitId mod 7. A tidbit id of 23 gives "DailyChallenge2". Otherwise a Guide
      // sequencer named Contest is built, including when no tutor is found.
      if (tutorType == TutorType.MCQ) {
        sequencer = new Sequencer(TutorType.Reviewer, topic, guru.getRootTutor(), 
            new TutorData("DailyChallenge" + (getProfile().getTidbitId() % 7), 
                AbstractLearningGame.getMsg().getMessage("DailyChallenge.$DailyChallenge")));
      } else {
        sequencer = new Sequencer(TutorType.Guide, topic, guru.getRootTutor(),
            new TutorData("Contest", AbstractLearningGame.getMsg().getMessage("Contest.Contest")));
      }
      sequencer.initialize(tutorList);
      // reset score
      sequencer.getStats()[6] = 0f;
      launchTutor(null, sequencer);
    } else {
      // Single tutor case
      tutor = guru.findTutor(tutorId);
      // An unknown tutor id is retried once, after tutoring begins from the root tutor.
      if (tutor == null) {
        // begin tutoring from the root tutor so that the tutor becomes available
        guru.beginTutoring(guru.getRootTutor(), tutorId);
        tutor = guru.findTutor(this.tutorId);
      }
      launchTutor(tutor, null);
    }
  }


  /**
   * Counts the calls that reach this class's own loading. A return of true asks for another round,
   * and false means loading is complete.
   */
  private int loadingRound = 0;
  @Override
  public boolean addAssets() {
    // While the base screen still has work, this call does not advance a round.
    if (super.addAssets()) return true;
    loadingRound++;
    ScienceAssetManager assetManager = learningGame.getAssetManager();
    String tutorFileName;
    // A review screen loads the Review sub-topic file of the root topic instead of the screen's
    // own sub-topic file.
    if (this instanceof ReviewScreen) {
      tutorFileName = TopicUtil.getSubTopicFilename(learningGame.getRootTopic(), Topic.Review, ".mls");
    } else {
      tutorFileName = TopicUtil.getSubTopicFilename(topic, subTopic, ".mls");
    }
    if (loadingRound == 1) {
      // Guru atlas
      learningGame.getAssetManager().load(AbstractLearningGame.getAtlasPath("images/guru"), TextureAtlas.class);
      // The bundle is named after the topic. The first time, it holds the image atlas of the topic
      // and of each domain parent whose atlas file exists. Later screens request the same name
      // again, matching the one unload that each dispose makes.
      if (!assetManager.isLoaded("ActivityScreen" + topic.name())) {
        dependentAssets.clear();
        for (Topic t = topic; t != null; t = t.getDomainParent()) {
          String filename = TopicUtil.getTopicImageAtlasName(t); 
          if (Utils.getExternalClasspathInternalFile(filename) != null) {
            dependentAssets.add(new AssetDescriptor<TextureAtlas>(filename, TextureAtlas.class));
          }
        }
        assetManager.loadAssetBundle("ActivityScreen" + topic.name(), dependentAssets);
      } else {
        assetManager.load("ActivityScreen" + topic.name(), String.class);
      }
      AsyncTutorLoader.TutorLoaderParameter param;
      if (this instanceof ReviewScreen) {
        param = new AsyncTutorLoader.TutorLoaderParameter(getScience2DController(), 
            subTopic, null, "McqReview");
      } else {
        // A syllabus with a parent unit loads the topic roots with that parent. The topic's root
        // is then found by the id topicId + "$" + topic name.
        Syllabus syllabus = getSyllabus().parentUnit != null ?
            getSyllabus().parentUnit : getSyllabus();
        // TODO: avoid loading all rootTutors
        AbstractTutorManager rootTutor = TopicUtil.loadTopicRoots(
            learningGame.getAssetManager(), learningGame.getRootTopic(), getScience2DController(),
            syllabus);
        AbstractTutorManager topicRoot = (AbstractTutorManager) 
            rootTutor.findTutor(topic.getTopicId() + "$" + topic.name());
        param = new AsyncTutorLoader.TutorLoaderParameter(getScience2DController(),
            subTopic, topicRoot, subTopic.name());
      }
      AssetDescriptor<AbstractTutorManager> assetDescriptor = new AssetDescriptor<AbstractTutorManager>(tutorFileName,
          AbstractTutorManager.class, param);
      // In playback or no-cache mode, a tutor file that is already loaded is unloaded as many
      // times as it is loaded. It is then queued the same number of times with the new descriptor,
      // so it is parsed again while other users keep their loads.
      if ((learningGame.getRunMode() == Recorder.RunMode.PLAYBACK || AbstractLearningGame.DEV_MODE.isNoCache()) 
          && assetManager.isLoaded(tutorFileName)) {
        int numTimesLoaded = 0;
        while (assetManager.isLoaded(tutorFileName)) {
          learningGame.getAssetManager().unload(tutorFileName);
          numTimesLoaded++;
        }
        for (; numTimesLoaded > 0; numTimesLoaded--) {
          learningGame.getAssetManager().load(assetDescriptor);
        }
      }
      // One more load for this screen itself, which dispose later unloads.
      assetManager.load(assetDescriptor);
      return true;
    } else if (loadingRound == 2) {
      // Round two runs after round one's queue is loaded. It builds the Guru from the tutor
      // manager and loads assets for tutorId and for each id in the set.
      AbstractTutorManager mainTutor = assetManager.get(tutorFileName, AbstractTutorManager.class);
      Guru guru = getScience2DController().createGuru(getSyllabus(), mainTutor,
          learningGame.getProfileManager(), learningGame.getAssetManager());
      guru.loadTutorAssets(tutorId);
      if (tutorIdSet != null) {
        for (String id: tutorIdSet) {
          guru.loadTutorAssets(id);
        }
      }
      return true;
    } 
    return false;
  }

  @Override
  public void dispose() {
    // The unloads below mirror addAssets: the guru atlas, the topic bundle, the tutor file and the
    // tutor assets.
    super.dispose();
    learningGame.getAssetManager().unload(AbstractLearningGame.getAtlasPath("images/guru"));
    learningGame.getAssetManager().unload("ActivityScreen" + topic.name());

    if (this instanceof ReviewScreen) {
      learningGame.getAssetManager().unload(TopicUtil.getSubTopicFilename(learningGame.getRootTopic(), 
          Topic.Review, ".mls"));
    } else {
      learningGame.getAssetManager().unload(TopicUtil.getSubTopicFilename(topic, subTopic, ".mls"));
    }
    Guru guru = getScience2DController().getGuru();
    guru.unloadTutorAssets(tutorId);
    if (tutorIdSet != null) {
      for (String id: tutorIdSet) {
        guru.unloadTutorAssets(id);
      }
    }
  }
}
