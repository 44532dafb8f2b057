/*
 * Runs a single live contest kept in a field, alongside offline contests started on demand, and
 * moves contest state between the player's profile, message channels, a server endpoint and review
 * screens. Incoming Contest messages arrive through the channel callback installed by setPlayer
 * and are merged into or replace the live contest. act checks that state and either starts the
 * review screen when it is this player's turn or closes out a completed or expired contest. Each
 * finished review becomes one signed byte per question, passed to Contest.playAndCheckCompletion.
 * setPlayer must run before the live-contest methods, since they read userId and profile.
 */
package com.ixrefen.scienceengine.app.contest;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.contest.ContestData.Result;
import com.ixrefen.scienceengine.app.contest.ContestData.Status;
import com.ixrefen.scienceengine.app.indicators.FollowLeader;
import com.ixrefen.scienceengine.app.reports.Syllabus;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.screens.ContestScreen;
import com.ixrefen.scienceengine.app.screens.HomeScreen;
import com.ixrefen.scienceengine.app.screens.ReviewScreen;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileData;
import com.ixrefen.scienceengine.app.services.ProfileData.Metric;
import com.ixrefen.scienceengine.app.services.ProfileData.Social.Message;
import com.ixrefen.scienceengine.app.services.ProfileData.Social.Message.Type;
import com.ixrefen.scienceengine.app.services.loaders.SyllabusLoader;
import com.ixrefen.scienceengine.app.utils.Http;
import com.ixrefen.scienceengine.core.channel.IChannel;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.rules.lang.LogEvent;
import com.ixrefen.scienceengine.core.utils.Rand;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.Guru;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorType;
import com.ixrefen.scienceengine.tutor.manager.AbstractTutorManager;
import com.ixrefen.scienceengine.tutor.worker.McqActor;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Encapsulates all logic related to contests.
 * Render responsibility is residual.
 *
 */
public class ContestManager {
    /**
     * The one live contest, or null when none; endLiveContest resets it to null.
     */
    private Contest contest;
    /**
     * Set with profile by setPlayer; locates this player's Rival and tells own messages apart from
     * others'.
     */
    private String userId;
    private Profile profile;
    private ILearningGame learningGame;
    
    public ContestManager(ILearningGame learningGame) {
        this.learningGame = learningGame;
    }
    
    /**
     * Creates a contest only when there is none, this player has completed it, or it expired;
     * otherwise the running contest is kept and tutorIds is ignored. The new contest is counted as
     * issued on the active profile and broadcast at once.
     */
    public void initiateLiveContest(ArrayList<String> tutorIds) {
        if (contest == null || contest.hasCompleted(profile) || 
                contest.getStatus() == Status.Expired) {
            contest = new Contest(userId, profile.getName(), profile.getAvatarId(), true);
            contest.setTutorIds(tutorIds);
            getProfile().incrementMetric(Metric.ContestsIssued);
            broadcastContest(); 
        }
    }

    public Contest getLiveContest() {
        return contest;
    }
    
    /**
     * Checks if Contest is active and it is my turn to play
     * @return true if I can start playing
     */
    public boolean isReadyToPlay() {
        boolean isReady = false;
        // Not ready without a contest, when it is not waiting for the network, or when this player
        // has already completed it.
        if (contest == null ||contest.getStatus() != Status.WaitingForNetwork ||
                contest.hasCompleted(profile)) return isReady;
        Rival me = contest.getRival(userId);
        isReady = contest.isDoneWaitingForRivals() && me.result == Result.MyTurn;
        // Moving to RivalTurn makes the status check above fail on the next call, so act starts
        // the review screen only once per turn.
        if (isReady) contest.setStatus(Status.RivalTurn);
        return isReady;
    }

    /**
     * Records the player's per-question bytes, which may complete the contest, then publishes the
     * updated contest.
     */
    void play(byte[] resultSeconds, String playerId, Profile playerProfile) {
        contest.playAndCheckCompletion(resultSeconds, playerId, playerProfile);
        broadcastContest();    
    }
    
    void play(byte[] resultSeconds) {
        play(resultSeconds, userId, profile);
    }

    /**
     * Posts the contest JSON, UTF-8 encoded, to the "/contest" path of the base URL, with the user
     * id passed as a header parameter.
     */
    private void sendContestToServer() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", profile.getProfileUserId());
        try {
            Http.httpPostParamsInHeader(AbstractLearningGame.getBaseUrl(), 
                    "/contest", "text", params, 
                    contest.toJson().getBytes("UTF-8"),
                    new IDoneCallback<HttpResponse>() {
                @Override
                public void done(HttpResponse response) {
                    // TODO - what to handle failure?
            }});
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not reached
            // in practice.
            e.printStackTrace();
        }

    }
    /**
     * The JSON is always sent to the active profile itself first; single-user contests then go to
     * the server and all others go out as a public message, and pending messages are processed
     * last.
     */
    void broadcastContest() {
        final Profile profile = getProfile();
    	String fromUserId = profile.getProfileUserId();
    	String data = contest.toJson();
    	profile.sendMessage(fromUserId, Message.Type.Contest, data);
    	if (contest.isSingleUserContest()) {
    	    sendContestToServer();
    	} else {
    	    profile.sendPublicMessage(new Message(0, fromUserId, Message.Type.Contest, data));
    	}
    	profile.processMessages();
    }
	
    /**
     * A fresh local contest is started only when the incoming one is joinable and there is no live
     * contest or this player has completed it. Any live contest then absorbs the incoming one;
     * with no live contest and a non-joinable request, nothing changes.
     */
    private void acceptContest(Contest otherContest) {
		if (otherContest.isJoinable(null) && 
				(contest == null || contest.hasCompleted(profile))) {
		    contest = new Contest(userId, profile.getName(), profile.getAvatarId(), true);
		}
		if (contest != null) contest.mergeContest(otherContest);
	}
	
    /**
     * Three cases: the same contest is merged silently; two joinable contests are combined or the
     * local one is closed out; otherwise a joinable request is accepted only when no contest is
     * running, asking the user first when needPermissionFromUser is true.
     */
    public void respondToLiveContestRequest(final Contest otherContest, boolean needPermissionFromUser) {
        if (contest != null && contest.getId().equals(otherContest.getId())) {
            // Merge and don't publish. A rival's Completed is not taken over: this player's own
            // hasCompleted then completes the contest and counts this player's win or loss
            if (otherContest.getStatus() == Status.Completed) otherContest.setStatus(contest.getStatus());
            contest.mergeContest(otherContest);
        } else if (contest != null && contest.isJoinable(profile) && otherContest.isJoinable(null)) {
            // The ids differed before this merge, so the check below passes only if mergeContest
            // aligned them; the joined contest is then published.
            otherContest.mergeContest(contest);
            if (contest.getId().equals(otherContest.getId())) {
                acceptContest(otherContest);       
                broadcastContest();
            } else {
                // Otherwise close out current contest publish it, otherwise merge
                endLiveContest();
                // endLiveContest has set contest to null, so acceptContest starts a fresh contest
                // for the joinable request.
                acceptContest(otherContest);
            }
        } else if (otherContest.isJoinable(null)) {
            if (contest == null || contest.hasCompleted(profile) || contest.getStatus() == Status.Expired) {
                if (needPermissionFromUser) {
                    acceptContestWithPermission(otherContest);
                } else {
                    acceptContest(otherContest);
                }
            } else {
                // In debug mode a request is joined even while another contest is still running.
                if (AbstractLearningGame.DEV_MODE.isDebug()) {
                    acceptContest(otherContest);
                }
            }
        }
    }

	/**
	 * Asks through a speech bubble whether to join. On yes the contest is merged, and if the
	 * result is missing, completed or expired an expiry notice is shown instead of a broadcast.
	 */
	private void acceptContestWithPermission(final Contest otherContest) {
        final AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
        final IDoneCallback<Boolean> doneCallback = new IDoneCallback<Boolean>() {
            @Override
            public void done(Boolean agreed) {
                if (agreed) {
                    acceptContest(otherContest);
                    if (contest == null || contest.hasCompleted(profile) || 
                            contest.getStatus() == Status.Expired) {
                        screen.displaySpeechBubble(false, getMsg("Contest.ContestExpired"), 
                                Color.WHITE, false, 30, null);
                        return;
                    }
                    broadcastContest();
                    // Load contest screen on demand - not prior.
                    if (!(screen instanceof ContestScreen)) {
                        AbstractScreen contestScreen = new ContestScreen(learningGame, screen, screen.getSyllabus()); 
                        learningGame.loadScreen(screen, contestScreen, null);
                        Actor speechBubble = screen.getStage().getRoot().findActor("$SpeechBubble");
                        speechBubble.setVisible(false);
                    } else {
                        screen.reload();
                    }
                }
            }
        };

        // Gdx.app.postRunnable runs the bubble on the rendering thread, where libGDX UI work
        // belongs.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // The first rival of the incoming contest is named as the one making the request.
                Rival rival = otherContest.getRivals().get(0);
                screen.displaySpeechBubble(true, 
                        getMsg("Contest.ContestRequest", rival.name, rival.avatarId), 
                        Color.WHITE, false, 30, doneCallback );
            }
        });
    }

    /**
     * True only while a live contest exists that this player has not completed and that has not
     * expired.
     */
    public boolean isInProgress() {
		return contest != null && !contest.hasCompleted(profile) && 
				contest.getStatus() != Status.Expired;
	}
	
    private static String getMsg(String msgId, Object... args) {
        return AbstractLearningGame.getMsg().getMessage(msgId, args);
    }

    /**
     * Reads the active user profile from the profile manager on each call, not the profile field
     * set by setPlayer.
     */
    private Profile getProfile() {
        return learningGame.getProfileManager().getActiveUserProfile();
    }

    /**
     * Loads a review screen over the live contest's tutor ids, using a generic-board syllabus,
     * with NUM_CONTEST_QUESTIONS questions in contest MCQ mode. When it finishes, each child tutor
     * yields one result byte.
     */
    private void playLiveContest() {
        final AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
        final Syllabus syllabus = SyllabusLoader.loadSyllabus(
                learningGame.getRootTopic(), ProfileData.Board.GENERIC);
        ReviewScreen tutorScreen = (ReviewScreen) AbstractScreen.createActivityScreen(
                learningGame, syllabus, 
                Topic.Review, null, new LinkedHashSet<String>(contest.getTutorIds()), 
                getMsg("Contest.$Contest"), getMsg("Contest.$Contest"), 
                TutorType.Reviewer, screen,
                new IDoneCallback<ITutor>() {
                    @Override
                    public void done(ITutor invokedTutor) {
                        AbstractTutorGroup tutorManager = (AbstractTutorManager) invokedTutor;
                        int numQuestions = tutorManager.getNumChildren();
                        byte[] resultSeconds = new byte[numQuestions];
                        // Success is stored as negative elapsed time, failure as positive, no
                        // outcome as 0: correct in 12 s gives -12, wrong after 7 s gives 7. The
                        // byte cast keeps only the low 8 bits, so 200 becomes -56.
                        for (int i = 0; i < numQuestions; i++) {
                            ITutor tutor = invokedTutor.getChildTutors().get(i);
                            if (Boolean.TRUE.equals(tutor.isSuccess())) {
                                resultSeconds[i] = (byte) -tutor.getSimulationTimeElapsed(); 
                            } else if (Boolean.FALSE.equals(tutor.isSuccess())) {
                                resultSeconds[i] = (byte) tutor.getSimulationTimeElapsed(); 
                            } else {
                                resultSeconds[i] = 0;
                            }
                        }
                        // The contest may have been ended while the review ran, in which case the
                        // results are dropped.
                        if (contest != null) {
                            play(resultSeconds); 
                            getProfile().incrementMetric(Metric.ContestsParticipated);
                        }
                    }
                }, learningGame.getRootTopic());
        tutorScreen.setReviewFilterAndCount(null, Contest.NUM_CONTEST_QUESTIONS);
        tutorScreen.setMcqMode(McqActor.Mode.Contest);
        learningGame.loadScreen(screen, tutorScreen, null);        
    }
    
    /**
     * When it is this player's turn the review is started; a completed or expired contest is
     * instead ended and its outcome announced, with an offer to open the contest screen unless it
     * is already showing.
     */
    public void act(float delta) {
        if (isReadyToPlay()) {
            playLiveContest();    
        } else if (contest != null && (contest.getStatus() == Status.Expired || 
                contest.getStatus() == Status.Completed)) {
            // Read before endLiveContest, which clears the contest field.
            final Rival me = contest.getRival(userId);
            final String status = contest.getStatusString(me);
            final AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
            endLiveContest();
            if (!(screen instanceof ContestScreen)) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        String statusMsg = getMsg("Contest.ContestStatus", status.toUpperCase(), 
                                profile.getAvatarId());
                        screen.displaySpeechBubble(false, statusMsg, Color.WHITE, false, 30, 
                                new IDoneCallback<Boolean>() {

                            @Override
                            public void done(Boolean isYes) {
                                // Only a yes opens the contest screen; otherwise the bubble simply
                                // closes.
                                if (isYes) {
                                    AbstractScreen contestScreen = new ContestScreen(learningGame, screen, screen.getSyllabus()); 
                                    learningGame.loadScreen(screen, contestScreen, null);
                                }
                            }});
                    }
                    
                });
            }
        }
        
    }

    /**
     * A contest that did not complete is marked Expired and broadcast; the final state is then
     * sent to this user's own channel, pending messages are processed, and the live contest is
     * cleared.
     */
    public void endLiveContest() {
        if (contest != null) {
            if (contest.getStatus() != Status.Completed) {
                contest.setStatus(Status.Expired);
                broadcastContest();
            }
            getProfile().sendMessage(userId, Type.Contest, contest.toJson());
            getProfile().processMessages();
            contest = null;
        }
    }

    /**
     * Plays a new offline contest between this player and the given opponent, counted as issued,
     * using the tutor found under chapterId to pick the questions.
     */
    public void invokeOfflineContest(String chapterId, String opponentId, String opponentName, int opponentAvatarId) {
        Contest contest = createOfflineContest(opponentId, opponentName, opponentAvatarId);
        getProfile().incrementMetric(Metric.ContestsIssued);
        internalInvokeOfflineContest(contest, null, chapterId);        
    }

    /**
     * Replays a received offline contest over the same question ids, using the "ContestResponse"
     * tutor.
     */
    public void invokeOfflineContest(Contest contest) {
        Set<String> questionIds = new HashSet<String>(contest.getTutorIds());
        getProfile().incrementMetric(Metric.ContestsIssued);
        internalInvokeOfflineContest(contest, questionIds, "ContestResponse");        
    }

    /**
     * Finds the reference tutor "<rootTopicId>$<filterTutorId>" through the Guru and returns
     * silently if it is missing. Its first ref, or null when it has none, scopes the review
     * screen.
     */
    private void internalInvokeOfflineContest(final Contest contest, Set<String> questionIds, String filterTutorId) {
        final AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
        final IScience2DController science2DController = screen.getScience2DController();        
        final ITutor invokedRefTutor = science2DController.getGuru().findTutor(
                learningGame.getRootTopic().getTopicId() + "$" + filterTutorId);
        if (invokedRefTutor == null) return;
        String tutorRef = invokedRefTutor.getRefs().isEmpty() ? null : invokedRefTutor.getRefs().iterator().next();
        Guru guru = science2DController.getGuru();
        ReviewScreen tutorScreen = (ReviewScreen) AbstractScreen.createActivityScreen(
                learningGame, guru.getSyllabus(), 
                Topic.Review, tutorRef, 
                questionIds, 
                getMsg("Contest.$Contest"), getMsg("Contest.$Contests"), 
                TutorType.Reviewer, screen,
                new IDoneCallback<ITutor>() {
                    @Override
                    public void done(ITutor invokedTutor) {
                        AbstractTutorGroup tutorManager = (AbstractTutorManager) invokedTutor;
                        int numQuestions = tutorManager.getNumChildren();
                        byte[] resultSeconds = new byte[numQuestions];
                        for (int i = 0; i < numQuestions; i++) {
                            ITutor tutor = invokedTutor.getChildTutors().get(i);
                            // Unlike the live contest, a missing outcome is stored as a positive
                            // time, the same as a failure.
                            resultSeconds[i] = (byte) (Boolean.TRUE.equals(
                                    tutor.isSuccess())? -tutor.getSimulationTimeElapsed() : tutor.getSimulationTimeElapsed());
                            // Adds each question played to the contest's tutor ids, skipping ones
                            // already present, so a reply can replay the same set.
                            if (!contest.getTutorIds().contains(tutor.getId())) {
                                contest.getTutorIds().add(tutor.getId());
                            }
                        }
                        Profile profile = getProfile();
                        contest.playAndCheckCompletion(resultSeconds, profile.getProfileUserId(), profile);
                        // Reports the reference tutor as complete, with success taken from the
                        // review group's own result.
                        science2DController.notifyEvent((AbstractTutor) invokedRefTutor, CoreParameter.TutorComplete, 
                                false, Boolean.TRUE.equals(invokedTutor.isSuccess()));
                    }
                }, Topic.ROOT);
        tutorScreen.setReviewFilterAndCount(null, Contest.NUM_CONTEST_QUESTIONS);
        tutorScreen.setMcqMode(McqActor.Mode.Contest);
        learningGame.loadScreen(screen, tutorScreen, null);        
    }

    /**
     * Built from the active profile with false as the last argument, where live contests pass
     * true, and the opponent added as a rival.
     */
    private Contest createOfflineContest(String opponentId, String opponentName, int opponentAvatarId) {
        String userId = getProfile().getProfileUserId();
		Contest contest = new Contest(userId, getProfile().getName(), getProfile().getAvatarId(), false);
		contest.addRival(opponentId, opponentName, opponentAvatarId);
		return contest;
	}
	
    /**
     * Stores the player, then registers a handler for that user's channels. Contest messages from
     * other users go to respondToLiveContestRequest. The user's own LogEvent messages, when the
     * product enables following, offer to follow a leader.
     */
    public void setPlayer(Profile profile) {
        this.userId = profile.getProfileUserId();
        this.profile = profile;
        // Ensures there is a channel from user to which others can send to.
        // (similar to my email account - so others can send me an
        // email).
        profile.initializeChannels(new IDoneCallback<Message>() {
            @Override
            public void done(Message data) {
                if (Type.Contest == data.messageType && !userId.equals(data.userId)) {
                    respondToLiveContestRequest(ContestManager.this, data);
                } else if (userId.equals(data.userId) && Type.LogEvent == data.messageType &&
                        learningGame.getProduct().isFollowUserEnabled()) {
                    Json json = new Json();
                    final LogEvent logEvent = json.fromJson(LogEvent.class, data.text);
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // The log event carries the actor name, with the channel key at
                            // args[0] and the avatar id as a Float at args[1].
                            String actorName = (String)logEvent.getActor();
                            final String channelKey = (String)logEvent.getArgs()[0];
                            Float avatarId = (Float)logEvent.getArgs()[1];
                            final AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
                            screen.displaySpeechBubble(true, getMsg("Screen.FollowMe", actorName, avatarId.intValue()), 
                                    Color.WHITE, false, 30, new IDoneCallback<Boolean>() {
                                        @Override
                                        public void done(Boolean follow) {
                                            // On agreement a channel to the key is opened and
                                            // registered with the event logger. A global Pause is
                                            // logged, the home screen loaded, the random seed
                                            // synchronized and a FollowLeader started over that
                                            // channel.
                                            if (follow) {
                                                IChannel<LogEvent> channel = profile.createChannel(
                                                        userId, channelKey, 1, LogEvent.class);
                                                Gdx.app.error("com.ixrefen.scienceengine", "Sender Follow Channel opened: " + channelKey);
                                                AbstractLearningGame.getEventLogger().addListener(channel);
                                                AbstractLearningGame.getEventLogger().logActorEvent("Global",
                                                        CoreParameter.Pause);
                                                Syllabus homeSyllabus = SyllabusLoader.loadSyllabus(learningGame.getRootTopic(), 
                                                        profile.getBoard());
                                                AbstractScreen homeScreen = new HomeScreen(learningGame, homeSyllabus); 
                                                learningGame.loadScreen(screen, homeScreen, screen);
                                                Rand.synchronizeSeed();
                                                new FollowLeader(learningGame, profile, channel);
                                            }
                                        }});
                        }
                        
                    });
                }
            }

        });
    }

    /**
     * Parses the message into a Contest, ignoring unknown JSON fields, and always responds with
     * user permission required.
     */
    static void respondToLiveContestRequest(ContestManager contestManager, Message data) {
        Json json = new Json(JsonWriter.OutputType.javascript);
        json.setIgnoreUnknownFields(true);
        Contest otherContest = Contest.fromJson(json, data);
        contestManager.respondToLiveContestRequest(otherContest, true);
    }

}
