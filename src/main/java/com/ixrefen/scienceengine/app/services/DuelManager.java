/*
 * Runs quiz duels between players, online or offline. For online play one OnlineDuel holds the
 * current duel: invokeOnlineDuel creates it and broadcasts it as a JSON message, and incoming duel
 * messages are merged into it, ignored, or offered to the user. When act is called and the duel is
 * ready, a review screen is loaded on the duel's tutors. That screen's callback turns each
 * question's outcome into signed seconds and plays them into the duel. Offline duels bypass
 * OnlineDuel: a Duel object is played directly and its results are shown in a dialog. setPlayer
 * must run before any online duel is created, because createDuel reads the stored profile.
 */
package com.ixrefen.scienceengine.app.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.dialogs.DuelOfflineDialog;
import com.ixrefen.scienceengine.app.dialogs.DuelOneOnOneDialog;
import com.ixrefen.scienceengine.app.dialogs.DuelOnlineDialog;
import com.ixrefen.scienceengine.app.dialogs.Science2DDialog;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.screens.ReviewScreen;
import com.ixrefen.scienceengine.app.services.Duel.Result;
import com.ixrefen.scienceengine.app.services.Duel.Rival;
import com.ixrefen.scienceengine.app.services.Duel.Status;
import com.ixrefen.scienceengine.app.services.ProfileData.Metric;
import com.ixrefen.scienceengine.app.services.ProfileData.Social.Message;
import com.ixrefen.scienceengine.app.services.ProfileData.Social.Message.Type;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.Guru;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorType;
import com.ixrefen.scienceengine.tutor.manager.AbstractTutorManager;
import com.ixrefen.scienceengine.tutor.worker.McqActor.Mode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Duels: both online and offline.
 * Online Duel starts with an invitation from one user carrying the list of tutors
 * to compete in. The invitation is sent publicly so that others can respond.
 * Each user attempts questions on those tutors and his results are merged into the duel.
 *
 */
public class DuelManager  {
	/**
	 * Question count requested from the review screen for both online and offline duels.
	 */
	public static final int NUM_DUEL_QUESTIONS = 5;
	/**
	 * Created eagerly, so this holder is never null, though the duel inside it can be.
	 */
	private OnlineDuel onlineDuel = new OnlineDuel();
	private ILearningGame learningGame;


	public DuelManager(ILearningGame learningGame) {
		this.learningGame = learningGame;
	}

	/**
	 * A request made while a duel is still in progress is dropped. Otherwise any earlier duel,
	 * completed or not yet joined, is replaced.
	 */
	public void invokeOnlineDuel(ArrayList<String> tutorIds) {
		if (onlineDuel.isInProgress()) return;
		onlineDuel.createDuel(tutorIds);
		broadcastDuel();
		// Show status of the duel
		showDuel();
	}

	/**
	 * The same JSON is sent publicly and to the user's own id, so the issuer's inbox also holds
	 * the duel. The DuelsIssued metric is bumped once per broadcast, so it also counts when a duel
	 * is accepted.
	 */
	private void broadcastDuel() {
		ProfileManager profileManager = AbstractLearningGame.getInstance().getProfileManager();
		String myUserId = profileManager.getProfileUserId();
		Profile profile = profileManager.getActiveUserProfile();

		profile.incrementMetric(Metric.DuelsIssued);
		String text = onlineDuel.getDuel().toJson();
		Message message = new Message(0, myUserId, Type.Duel, text);
		// Send duel to public - this will allow anyone to respond to this duel
		profile.sendPublicMessage(message);
		// Send duel to myself
		profile.sendMessage(myUserId, Type.Duel, text);
	}

	/**
	 * A message with the current duel's id is merged even if expired, since it carries another
	 * rival's results. A different expired duel is dropped. With no duel in progress the user is
	 * asked first. A live duel arriving during another duel goes to respondToDuel, which merges it
	 * into the current duel.
	 */
	public void respondToOnlineDuelRequest(final Duel duel) {
		if (onlineDuel.getDuel() != null && duel.id.equals(onlineDuel.getDuel().id)) {
			onlineDuel.getDuel().mergeDuel(duel); // another rival responding
		} else if (duel.isExpired()) {
			return; // ignore this stale message
		} else if (!onlineDuel.isInProgress()) {
			final AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
			IDoneCallback<Boolean> doneCallback = new IDoneCallback<Boolean>() {
				@Override
				public void done(Boolean callbackStatus) {
					if (callbackStatus) {
						onlineDuel.respondToDuel(duel);
						// After accepting, the duel can still be not in progress if the incoming
						// duel expired before the user answered, since respondToDuel then creates
						// no fresh duel.
						if (!onlineDuel.isInProgress()) {
							screen.displaySpeechBubble(false, getMsg("DuelDialog.DuelExpired"), Fixture.TEXT_COLOR, 
								false, 30, null);
						} else {
							broadcastDuel();
							showDuel();
						}
					}
				}
			};
			
			// The prompt is posted to the render thread so the speech bubble is built there. The
			// first rival is shown as the challenger.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					Rival challenger = duel.rivals.get(0);
					screen.displaySpeechBubble(true, 
							getMsg("DuelDialog.DuelRequest", challenger.name, challenger.avatarId),
							Fixture.TEXT_COLOR, false, 30, doneCallback);
				}
			});
		} else {
			onlineDuel.respondToDuel(duel);
		}
	}

	private void showDuel() {
		AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
		Stage stage = screen.getStage();
		Science2DDialog duelDialog = new DuelOnlineDialog(null, onlineDuel.getDuel(), 
				AbstractLearningGame.getInstance().getSkin(),
		new IDoneCallback<Boolean>() {
			@Override
			public void done(Boolean callbackStatus) {
				if (onlineDuel.isInProgress()) {
					onlineDuel.endDuel();
				}
			}
		});
		duelDialog.show(stage);
	}

	private static String getMsg(String msgId, Object... args) {
		return AbstractLearningGame.getMsg().getMessage(Topic.ROOT, msgId, args);
	}
	
	private Profile getProfile() {
		return AbstractLearningGame.getInstance().getProfileManager().getActiveUserProfile();
	}

	/**
	 * Loads a review screen limited to the duel's tutor ids, in contest mode, and plays the
	 * results into the online duel when the review finishes.
	 */
	private void internalInvokeOnlineDuel() {
		AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
		IScience2DController science2DController = screen.getScience2DController();
		Guru guru = science2DController.getGuru();

		final ReviewScreen tutorScreen = (ReviewScreen) AbstractScreen.createActivityScreen(learningGame, 
				guru.getSyllabus(), Topic.Review, null, new HashSet<String>(onlineDuel.getTutorIds()), 
				getMsg("ScienceEngine.$Duel"), getMsg("ScienceEngine.$Duel"),
				TutorType.Reviewer, screen, new IDoneCallback<ITutor>() {			
					@Override
					public void done(ITutor invokedTutor) {
						AbstractTutorManager manager = (AbstractTutorManager) invokedTutor;
						int numQuestions = manager.getNumChildren();
						// Sign encodes the outcome: a correct answer after 12 seconds is stored as
						// -12, a wrong or unanswered one as 12.
						byte[] resultSeconds = new byte[numQuestions];
						for (int i = 0; i < numQuestions; i++) {
							ITutor tutor = invokedTutor.getChildTutors().get(i);
							// A null success value counts as a failure.
							if (Boolean.TRUE.equals(tutor.isSuccess())) {
								resultSeconds[i] = (byte) (-tutor.getSimulationTimeElapsed());
							} else {
								resultSeconds[i] = (byte) tutor.getSimulationTimeElapsed();
							}
						}
						Profile profile = getProfile();
						// The profile's current user id is used here instead of the id stored in
						// OnlineDuel.
						onlineDuel.play(resultSeconds, 
								AbstractLearningGame.getInstance().getProfileManager().getProfileUserId(), profile);
					}
				}, Topic.ROOT);
		// No filter, at most NUM_DUEL_QUESTIONS questions.
		tutorScreen.setReviewFilterAndCount(null, NUM_DUEL_QUESTIONS);
		tutorScreen.setMcqMode(Mode.Contest);
		// Switch to the review screen for the duel
		learningGame.loadScreen(screen, tutorScreen, null);
	}

	OnlineDuel getDuelModel() {
		return onlineDuel;
	}


	/**
	 * isReadyToPlay sets the status to RivalTurn when it returns true, so repeated calls load the
	 * review screen once per turn.
	 */
	public void act(float delta) {
		if (onlineDuel.isReadyToPlay()) {
			internalInvokeOnlineDuel();
		}
	}

	/**
	 * Starts a fresh offline duel against one rival. tutorId names the reference tutor under the
	 * root topic, whose first ref selects the questions.
	 */
	public void invokeOfflineDuel(String tutorId, String rivalPlayerId, String rivalName, int rivalAvatarId) {
		Duel duel = createOfflineDuel(rivalPlayerId, rivalName, rivalAvatarId);
		getProfile().incrementMetric(Metric.DuelsIssued);
		internalInvokeOfflineDuel(duel, null, tutorId);
	}
	
	/**
	 * Replays an existing offline duel on the tutors already recorded in it, with DuelResponse as
	 * the reference tutor.
	 */
	public void invokeOfflineDuel(Duel duel) {
		Set<String> tutorIdSet = new HashSet<String>(duel.tutorIds);
		getProfile().incrementMetric(Metric.DuelsIssued);
		internalInvokeOfflineDuel(duel, tutorIdSet, "DuelResponse");
	}
	
	private void internalInvokeOfflineDuel(final Duel duel, Set<String> tutorIdSet, String tutorId) {
		final AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
		final IScience2DController science2DController = screen.getScience2DController();
		// Tutor ids are looked up as the root topic id, a dollar sign, then the given id. If no
		// such tutor exists, the method returns without starting a duel.
		final ITutor invokedRefTutor = science2DController.getGuru().findTutor(Topic.ROOT.getTopicId() + "$" + tutorId);
		if (invokedRefTutor == null) return;
		String refId = invokedRefTutor.getRefs().isEmpty() ? null : invokedRefTutor.getRefs().iterator().next();
		final Guru guru = science2DController.getGuru();
		final ReviewScreen tutorScreen = (ReviewScreen) AbstractScreen.createActivityScreen(learningGame,
				guru.getSyllabus(), Topic.Review, refId,
				tutorIdSet, getMsg("ScienceEngine.$Duel"),
				getMsg("ScienceEngine.$Duels"),
				TutorType.Reviewer, screen, new IDoneCallback<ITutor>() {
					@Override
					public void done(ITutor invokedTutor) {
						AbstractTutorManager manager = (AbstractTutorManager) invokedTutor;
						int numQuestions = manager.getNumChildren();
						byte[] resultSeconds = new byte[numQuestions];
						for (int i = 0; i < numQuestions; i++) {
							ITutor tutor = invokedTutor.getChildTutors().get(i);
							resultSeconds[i] = (Boolean.TRUE.equals(tutor.isSuccess()) ? 
									(byte) (-tutor.getSimulationTimeElapsed()) : (byte) (tutor.getSimulationTimeElapsed()));
							// Each question's tutor is recorded once, so a later
							// invokeOfflineDuel(duel) can replay the same tutors.
							if (!duel.tutorIds.contains(tutor.getId())) {
								duel.tutorIds.add(tutor.getId());
							}
						}
						Profile profile = getProfile();
						duel.playAndCheckCompletion(resultSeconds, 
								AbstractLearningGame.getInstance().getProfileManager().getProfileUserId(), profile);
						// The news dialog, if found by name on the stage, becomes the parent of
						// the result dialog.
						Science2DDialog parent = (Science2DDialog) screen.getStage().getRoot().findActor("$NewsDialog");
						// Exactly two rivals get the one-on-one view; any other count gets the
						// general offline view.
						if (duel.rivals.size() == 2) {
							new DuelOneOnOneDialog(parent, duel, AbstractLearningGame.getInstance().getSkin()).show(screen.getStage());
						} else {
							new DuelOfflineDialog(parent, duel, AbstractLearningGame.getInstance().getSkin()).show(screen.getStage());
						}
						// notify completion of the reference tutor
						science2DController.notifyEvent((AbstractTutor) invokedRefTutor, CoreParameter.TutorComplete, false, Boolean.TRUE.equals(invokedTutor.isSuccess()));
					}
				}, Topic.ROOT);
		tutorScreen.setReviewFilterAndCount(null, NUM_DUEL_QUESTIONS);
		tutorScreen.setMcqMode(Mode.Contest);
		// Switch to the review screen for the duel
		learningGame.loadScreen(screen, tutorScreen, null);
	}
		/**
		 * The current user goes in as the first rival, then the challenged player, with the online
		 * flag false.
		 */
		private Duel createOfflineDuel(String rivalPlayerId, String rivalName, int rivalAvatarId) {
		String myUserId = AbstractLearningGame.getInstance().getProfileManager().getProfileUserId();
		Duel duel = new Duel(myUserId, getProfile().getName(), getProfile().getAvatarId(), false);
		duel.addRival(rivalPlayerId, rivalName, rivalAvatarId);
		return duel;
	}

	public void setPlayer(String userId, Profile profile) {
		onlineDuel.setPlayer(userId, profile);
	}

	/**
	 * Holds at most one online duel plus the player who plays it. The duel becomes null only
	 * through endDuel.
	 */
	static class OnlineDuel {
		private Duel duel;
		/**
		 * User id of the current player - used along with the profile to play the duel
		 */
		private String userId;
		private Profile profile;

		Duel getDuel() {
			return duel;
		}

		public boolean isInProgress() {
			return (duel != null && !duel.hasCompleted());
		}

		/**
		 * Create a new duel being challenged by the current user.
		 */
		public void createDuel(ArrayList<String> tutorIds) {
			duel = createDuel();
			duel.tutorIds = tutorIds;
		}
		
		/**
		 * A fresh local duel is created only when the incoming duel is live and none is active.
		 * Otherwise the incoming duel is merged into the existing one. If this.duel is null and
		 * the incoming duel has expired, nothing is merged.
		 */
		public void respondToDuel(Duel duel) {
			if (!duel.isExpired() && (this.duel == null || this.duel.hasCompleted())) {
				this.duel = createDuel();
			}
			if (this.duel != null) {
				this.duel.mergeDuel(duel);
			}
		}

		private Duel createDuel() {
			// Uses the stored profile, so setPlayer must have been called first.
			Duel duel = new Duel(userId, profile.getName(), profile.getAvatarId(), true);
			duel.isOnline = true;
			return duel;
		}

		public void endDuel() {
			duel = null;
		}

		/**
		 * Plays as the player stored by setPlayer.
		 */
		public void play(byte[] resultSeconds) {
			duel.playAndCheckCompletion(resultSeconds, userId, profile);
		}
		
		void play(byte[] resultSeconds, String userId, Profile profile) {
			duel.playAndCheckCompletion(resultSeconds, userId, profile);
		}

		public List<String> getTutorIds() {
			return duel.tutorIds;
		}

		/**
		 * Ready when the duel is waiting for the network, not completed, done waiting for rivals,
		 * and it is this player's turn. Returning true moves the status to RivalTurn; other calls
		 * leave it unchanged.
		 */
		public boolean isReadyToPlay() {
			if (duel != null && duel.status == Status.WaitingForNetwork && !duel.hasCompleted()) {
				Rival me = duel.getRival(userId);
				if (!duel.isDoneWaitingForRivals())
					return false;
				if (me.result != Result.MyTurn)
					return false;
				// If only this player is in the duel once waiting ends, the duel is marked expired
				// instead of played.
				if (duel.rivals.size() == 1) {
					duel.status = Status.Expired;
					return false;
				}
				duel.status = Status.RivalTurn;
				return true;
			}
			return false;
		}

		public void setPlayer(String userId, Profile profile) {
			this.userId = userId;
			this.profile = profile;
		}
		
		
	}


}
