/*
 * Runs a review or mock-exam activity as a single tutor session. Callers set the MCQ mode and the
 * refs filter and count through the setters before the first show. The first show takes the tutor
 * found by tutorId; if it is a Randomizer, it filters its questions, applies the count and resets
 * it. It then launches the tutor and installs a gesture, stage and camera input multiplexer. Later
 * shows only restore that multiplexer.
 */
package com.ixrefen.scienceengine.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.dialogs.MessageDialog;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.reports.Syllabus;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.view.Science2DGestureDetector;
import com.ixrefen.scienceengine.tutor.Guru;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorUtils;
import com.ixrefen.scienceengine.tutor.manager.Randomizer;
import com.ixrefen.scienceengine.tutor.worker.McqActor;

import java.util.Set;

/**
 * ReviewScreen: activity screen for reviews and mock exams.
 */
public class ReviewScreen extends ActivityScreen {
	/**
	 * Zero leaves the reviewer's own question count unchanged.
	 */
	private int questionCount;
	private TutorUtils.RefsFilter refsFilter;
	private McqActor.Mode mcqMode = McqActor.Mode.Normal;
	/**
	 * Saved so a later show can reinstall the same input chain.
	 */
	private InputMultiplexer inputProcessor;
	
	public ReviewScreen(ILearningGame learningGame, Syllabus syllabus, Topic topic, Topic subTopic, String tutorId,
			Set<String> tutorIdSet, String titleType, String title, AbstractScreen previousScreen,
			IDoneCallback<ITutor> doneCallback) {
		super(learningGame, topic, subTopic, tutorId, tutorIdSet, titleType, title, previousScreen,
			learningGame.createTopicController(createModelCoords(), topic, subTopic, 
					learningGame.getSkin(), 
					Fixture.GoalReview, Fixture.TopBarReview),
			syllabus, doneCallback, Fixture.Title, Fixture.NextButtonReview);
	}

	/**
	 * Static because it is called inside the super(...) arguments, where instance methods cannot
	 * be used.
	 */
	private static ModelCoords createModelCoords() {
		return new ModelCoords(ScreenCoords.VIEWPORT_WIDTH,
				ScreenCoords.VIEWPORT_HEIGHT, ScreenCoords.VIEWPORT_DEPTH,
				0, 0, 0, true);		
	}
	
	@Override
	public void reload() {
		learningGame.loadScreen(this, new ReviewScreen(learningGame, getSyllabus(), topic, subTopic, 
				tutorId, tutorIdSet, titleType, title, 
				getPreviousScreen(), doneCallback), this);
	}
	
	@Override
	public void goBack() {
		// Normal and Contest modes leave at once; any other mode asks for confirmation first.
		if (mcqMode == McqActor.Mode.Normal || mcqMode == McqActor.Mode.Contest) {
			super.goBack();
			return;
		}
		McqActor mcqActor = getScience2DController().getGuru().getTutorHelper().getMcqActor();
		// Ask for confirmation before leaving a test
		new MessageDialog(getSkin(), "ScienceEngine.Warning", 
					getMsg(
							mcqActor.getMode() == McqActor.Mode.MockExam ? 
								"ReviewScreen.ExitFromTest" : "ReviewScreen.ExitFromTestReview", 
							titleType),
					"Message.Yes", "Message.No", 
					new IDoneCallback<Boolean>() {

				@Override
				public void done(Boolean exit) {
					if (exit) {
						// Calls ActivityScreen's goBack directly, so the confirmation is not shown
						// again.
						ReviewScreen.super.goBack();
					}
				}
			}).show(getStage());
	}
	
	public void setMcqMode(McqActor.Mode mcqMode) {
		this.mcqMode  = mcqMode;
	}
	
	@Override
	public void show() {
		super.show();
		if (isStageSetupCompleted()) { // Screen pushing back on top of stack
			Gdx.input.setInputProcessor(inputProcessor);
			return;
		}
		Guru guru = getScience2DController().getGuru();
		guru.getGroup().toFront();
		// Only a single-tutor review, with no tutorIdSet, gets filtered and reset here.
		if (tutorIdSet == null) { 
			ITutor tutor = guru.findTutor(tutorId);
			if (tutor instanceof Randomizer) {
				Randomizer reviewer = (Randomizer) tutor;
				reviewer.filterRefs(refsFilter);
				int nRemaining = reviewer.getNumChildren();
				// If the filter leaves no questions, the review is reported done and the previous
				// screen returns without launching anything.
				if (nRemaining == 0) {
					doneCallback.done(reviewer);
					learningGame.setScreen(getPreviousScreen());
					return;
				}
				if (questionCount != 0) {
					reviewer.setCount(questionCount);;
				}
				if (mcqMode == McqActor.Mode.MockExam || mcqMode == McqActor.Mode.MockExamReview) {
					// Mock-exam modes reset for the subtopic, or for the topic when the subtopic
					// is Review; other modes reset for Review and clear stats[2] and stats[6].
					reviewer.resetForReview(subTopic == Topic.Review ? topic : subTopic);
				} else {
					reviewer.resetForReview(Topic.Review);
					reviewer.getStats()[2] = 0;
					reviewer.getStats()[6] = 0; // clear assessment rating
				}
			}
		}
		guru.setMcqMode(mcqMode);
		launchTutor();
		// Input goes to gestures, stage and camera controller
		InputProcessor gestureListener = new Science2DGestureDetector((Stage) science2DView, getScience2DController());
		inputProcessor = new InputMultiplexer(gestureListener, (Stage) science2DView, science2DView.getCameraController());
		setInputProcessor(inputProcessor);
	}

	/**
	 * Read only on the first show, so it must be called before the screen is shown.
	 */
	public void setReviewFilterAndCount(TutorUtils.RefsFilter refsFilter, int questionCount) {
		this.refsFilter = refsFilter;
		this.questionCount  = questionCount;
	}
}
