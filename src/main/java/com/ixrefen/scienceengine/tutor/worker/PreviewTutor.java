/*
 * Plays a recorded preview for a topic and reports success when playback ends. On its first call,
 * prepareToTeach resolves the configured marker tutor ids into id and goal pairs, which teach
 * hands to the recorder. getLearnings builds a playlist of messages: an optional intro, the
 * chapter and title, the subtopic preamble, then the learnings of the card tutor trees. Completion
 * counts as success, and finish records stats without calling the base finish.
 */
package com.ixrefen.scienceengine.tutor.worker;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.core.utils.Pair;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorData;
import com.ixrefen.scienceengine.tutor.TutorType;

import java.util.ArrayList;
import java.util.List;

public class PreviewTutor extends AbstractTutor {
	public static final String GROUP_NAME = "PreviewTutorGroup";
	/**
	 * Filled once from markerTutorIds; ids the guru cannot resolve are skipped, so this can hold
	 * fewer entries than the ids array.
	 */
	private List<Pair<String,String>> markers = new ArrayList<Pair<String,String>>();
	private String[] markerTutorIds;
	private String filePath;
	
	public PreviewTutor(TutorType tutorType, Topic subTopic, AbstractTutorGroup parentTutor, 
			TutorData tutorData) {
		super(tutorType, subTopic, parentTutor, tutorData);
		setSize(ScreenCoords.VIEWPORT_WIDTH, ScreenCoords.VIEWPORT_HEIGHT);
		filePath = tutorData.path;
		markerTutorIds = tutorData.markers;
	}
	
	@Override
	public void prepareToTeach() {
		AbstractLearningGame.getAbstractScreen().getStage().addActor(this);
		if (markers.isEmpty()) {
			for (String tutorId: markerTutorIds) {
				ITutor tutor = getScience2DController().getGuru().findTutor(tutorId);
				if (tutor != null) {
					markers.add(new Pair<String, String>(tutor.getId(), tutor.getGoal()));
				}
			}
		}
		// A tutor still teaching is moved to Aborted first, so PreparedToTeach is never entered
		// straight from Teaching.
		if (getState() == TutorState.Teaching) {
			changeState(TutorState.Aborted);
		}
		changeState(TutorState.PreparedToTeach);
	}

	@Override
	public void teach() {
		setVisible(true);
		success = null;
		// Index 0 counts attempts; finish increments index 1 for completions.
		getStats()[0]++;
		changeState(TutorState.Teaching);
		getTutorHelper().setActiveTutor(this);
		// Created on first use at the stage root and reused by later previews.
		Group previewGroup = (Group) getStage().getRoot().findActor("$PreviewGroup");
		if (previewGroup == null) {
			previewGroup = new Group();
			previewGroup.setName("$PreviewGroup");
			getStage().addActor(previewGroup);
		}
		previewGroup.addActor(this);
		// With no marker tutors, the tutor takes zero size instead of the full viewport set in the
		// constructor.
		if (isOnlyForFirstClickFree()) {
			setSize(0, 0);
		}
		// The preview plays its recording and is done when the playback ends
		if (!AbstractLearningGame.getInstance().getRecorder().startPlayback(AbstractLearningGame.getInstance(),
				filePath, getScience2DController(), getStage(), markers, false, new IDoneCallback<Boolean>() {
					@Override
					public void done(Boolean result) {
						systemReadyToFinish(null, result);
					}
				})) {
			// If playback cannot start, the tutor finishes at once, and systemReadyToFinish still
			// records it as a success.
			systemReadyToFinish(null, false);
		}
		// Keeps an existing events player in the preview group drawn above this tutor.
		Actor eventsPlayer = previewGroup.findActor("$EventsPlayer");
		if (eventsPlayer != null) eventsPlayer.toFront();
	}
	
	private String getMsg(String key) {
		return AbstractLearningGame.getMsg().getMessage(key);
	}

	@Override
	public int getNumUnits() {
		return 0;
	}

	public boolean isOnlyForFirstClickFree() {
		// True only when the tutor data lists no marker tutor ids.
		return (markerTutorIds.length == 0);
	}
	
	@Override
	public List<String> getLearnings() {
		List<String> tutorPlaylist = new ArrayList<String>();
		
		if (! isOnlyForFirstClickFree()) {
			tutorPlaylist.add(getMsg("Preview.Intro"));
		}
		// The chapter line is the Preview.Chapter message, the uppercased topic message, a <br/>
		// break and the uppercased title.
		String topicMsg = String.valueOf(getScience2DController().getTopic());
		topicMsg = getMsg("ScienceEngine." + topicMsg).toUpperCase();
		String title = getScience2DController().getTitle().toUpperCase();
		tutorPlaylist.add(getMsg("Preview.Chapter") + topicMsg + "<br/>" + title);
		String preambleId = getScience2DController().getSubTopic() + ".Preamble";
		tutorPlaylist.add(getMsg(preambleId));

		for (ITutor tutor: getScience2DController().getGuru().getCardTutors()) {
			// Reviewer and Preview tutors add nothing; every other card tutor adds its learnings.
			if (tutor.getType() == TutorType.Reviewer || tutor.getType() == TutorType.Preview) continue;
			addLearnings(tutorPlaylist, tutor);
		}
		return tutorPlaylist;
	}

	/**
	 * Depth-first: a tutor's own learnings come before those of each child, recursively.
	 */
	private void addLearnings(List<String> tutorPlaylist, ITutor tutor) {
		tutorPlaylist.addAll(tutor.getLearnings());
		if (tutor.getChildTutors() != null) {
			for (ITutor child: tutor.getChildTutors()) {
				addLearnings(tutorPlaylist, child);	
			}
		}
	}
	
	@Override
	public void systemReadyToFinish(ITutor tutor, boolean success) {
		// Repeat calls after SystemFinished do nothing, and the incoming success flag is ignored,
		// so the preview always counts as succeeded.
		if (getState() == TutorState.SystemFinished) {
			return;
		}
		this.success = true;
		userReadyToFinish(true);
		super.systemReadyToFinish(tutor, this.success);
	}

	
	@Override
	public void finish() {
		log.info("finish: " + getId());
		// The base finish is not called: the tutor detaches itself from its group and records
		// stats directly.
		changeState(TutorState.Finished);
		setVisible(false);
		remove();
		getStats()[1] ++;
		recordStats();
	}

	public String getFilePath() {
		return filePath;
	}

	public List<Pair<String, String>> getMarkers() {
		return markers;
	}

}
