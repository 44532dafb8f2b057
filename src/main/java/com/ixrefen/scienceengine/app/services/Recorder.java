/*
 * Records user interaction events and replays them, either from a saved recording, from an event
 * log built for a diagnostic run, or from a remote channel. startRecording switches to RECORD
 * mode, installs a recording profile and clears the global event logger; stopRecording writes that
 * logger as JSON and returns to NORMAL. startPlayback finds the recording, loads it directly or
 * through the asset manager, and puts an EventsPlayer and its actor on the stage in PLAYBACK mode.
 * Each frame, replayEventIfApplicable advances the player until every event is replayed or a
 * replay fails, and then endPlayback undoes the setup. The fields eventsPlayer, eventsPlayerActor,
 * savedUserProfile and doneCallback are set by startPlayback and read or cleared by endPlayback.
 */
package com.ixrefen.scienceengine.app.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.SerializationException;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.ServicesManager;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.indicators.EventsPlayerActor;
import com.ixrefen.scienceengine.app.indicators.LoadingIndicator;
import com.ixrefen.scienceengine.app.reports.Syllabus;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.screens.HomeScreen;
import com.ixrefen.scienceengine.app.screens.NavScreen;
import com.ixrefen.scienceengine.app.screens.ReviewScreen;
import com.ixrefen.scienceengine.app.screens.TopicScreen;
import com.ixrefen.scienceengine.app.utils.TopicUtil;
import com.ixrefen.scienceengine.core.channel.IChannel;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.AbstractScience2DModel;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.rules.lang.LogEvent;
import com.ixrefen.scienceengine.core.utils.Pair;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorType;

import java.util.ArrayList;
import java.util.List;

/**
 * Recorder does:
 * 1. Recording events
 * 2. Replay of recorded events or of events received from a remote player
 * 
 */
public class Recorder {
    /**
     * Callback for the current playback. endPlayback passes it whether all events were replayed
     * and then clears it, so it fires at most once per playback.
     */
    private IDoneCallback<Boolean> doneCallback;

    /**
     * The user's own profile, held while a test profile is active during a non-looping playback.
     * It is null for looping demos, so endPlayback leaves the active profile as it is.
     */
    private Profile savedUserProfile;

    /**
     * Player for the current or latest playback, or for remote replay. endPlayback clears its log
     * but keeps the player, so getReplayErrors and isPaused still reach it.
     */
    private EventsPlayer eventsPlayer;
    /**
     * On-stage control for the player, placed inside the "$PreviewGroup" group. It is null
     * whenever no playback is shown.
     */
    private Group eventsPlayerActor;
    
    /**
     * Source of remote events. While it is null, replayRemoteEventIfApplicable only advances the
     * stage.
     */
    private IChannel<LogEvent> remotePlayerEventReceiver;
    /**
     * A remote event already taken from the channel but not yet due. It is tried again before the
     * channel is read for the next frame.
     */
    private LogEvent pendingRemoteEvent;
    private ServicesManager servicesManager;

    public static enum RunMode { NORMAL, RECORD, PLAYBACK, FOLLOW};

    /**
     * Controls the recording or playback of events.
     */
    public Recorder(ServicesManager servicesManager) {
        this.servicesManager = servicesManager;
    }

    /**
     * Initialize for a new recording session.
     */
    public void startRecording() {
        servicesManager.setRunMode(RunMode.RECORD);
        // The run mode is set first, so the id built here is "RECORD@" and the name read back from
        // the services manager is "RECORD". The profile is registered and given 500 points before
        // it becomes the active user.
        Profile userProfile = new Profile(); // recording profile
        userProfile.setUserIdLocally(RunMode.RECORD.name() + "@");
        userProfile.setUserNameLocally(servicesManager.getRunMode().name());
        userProfile.testSetIsRegistered();
        userProfile.addPoints(500);
        servicesManager.getProfileManager().setActiveUserProfile(userProfile);
        Gdx.app.log("com.ixrefen.scienceengine", "Start recording");
        
        // Events logged before this point are dropped, so the saved recording holds only this
        // session.
        AbstractLearningGame.getEventLogger().clearAllEvents();
    }

    /** 
     * Stops the recording and writes the logged events on external storage, at the topic's
     * recording file of that name, where startPlayback finds it.
     */
    public void stopRecording(String eventsFileName) {
        Json json = new Json();

        // The whole global event logger is serialized, so it holds everything logged since
        // startRecording.
        String str = json.toJson(AbstractLearningGame.getEventLogger());
        Gdx.app.log("com.ixrefen.scienceengine", "Stop Recording");
        // The folder comes from the topic of the current screen's controller, so this must be
        // called while that screen is still active.
        FileHandle eventsFile = Gdx.files.external(TopicUtil.getTopicRecFilename(
                AbstractLearningGame.getAbstractScreen().getScience2DController().getTopic(), eventsFileName));
        // false overwrites any existing file of the same name.
        eventsFile.writeString(str, false);
        // Only the mode changes back; the logger keeps its events and the recording profile stays
        // active.
        servicesManager.setRunMode(RunMode.NORMAL);
    }

    
    /**
     * Initiate or continue a replay recording
     */
    public boolean startPlayback(final ILearningGame learningGame, String recFileName, 
            final IScience2DController science2DController, final Stage stage, final List<Pair<String, String>> markers, 
            final boolean loopForever, final IDoneCallback<Boolean> doneCallback) {
        // Looping demos restart often, so only one-off playbacks are logged.
        if (!loopForever) Gdx.app.log("com.ixrefen.scienceengine", "Start Playback: " + recFileName);

        final Topic topic = science2DController.getTopic();
        // dir/tutor => tutor name after the last slash, recording file from the part before it
        String cardTutorTitle = null;
        String fullEventsFileName;
        // For "a/b", the card tutor title is "b" and the recording file is resolved from "a". A
        // name with no slash is resolved whole, and the title stays null.
        int subDirEndPos = recFileName.lastIndexOf('/');
        if (subDirEndPos != -1) {
            // only play card which was specified
            cardTutorTitle = recFileName.substring(subDirEndPos + 1);
            String subDirName = recFileName.substring(0, subDirEndPos);
            fullEventsFileName = TopicUtil.getTopicRecFilename(topic, subDirName);
        } else {
            // either only file is specified - or directory is specified
            fullEventsFileName = TopicUtil.getTopicRecFilename(topic, recFileName);
        }

        FileHandle eventsFile = Utils.getExternalClasspathInternalFile(fullEventsFileName);
        // If no file handle is found, this returns false before the stage or the run mode is
        // touched.
        if (eventsFile  == null) {
            return false;
        }
        // Makes sure the stage has a group named "$PreviewGroup", creating and adding one if
        // needed.
        Group previewGroup = (Group) stage.getRoot().findActor("$PreviewGroup");
        if (previewGroup == null) {
            previewGroup = new Group();
            previewGroup.setName("$PreviewGroup");
            stage.addActor(previewGroup);
        }
        if (learningGame == null) {
            // Without a game, the log is read synchronously and the private overload's result is
            // returned directly.
            EventLogger replayEventLog = loadEventLog(fullEventsFileName);
            return startPlayback(science2DController, stage, replayEventLog, markers, cardTutorTitle, loopForever, doneCallback);
        } else {
            // The log is loaded through the asset manager, and LoadingIndicator calls back once
            // loading is done. The caller's callback runs first, and the asset is unloaded
            // afterwards; a playback that cannot start calls them at once, as failed.
            final AssetDescriptor<EventLogger> eventsLogAsset  = new AssetDescriptor<EventLogger>(fullEventsFileName, EventLogger.class);
            // The load is only queued here. The log can be read back in the LoadingIndicator
            // callback because the indicator waits for the asset manager.
            learningGame.getAssetManager().load(eventsLogAsset);
            final String localFileName = fullEventsFileName;
            final String localCardTutorTitle = cardTutorTitle;
            new LoadingIndicator(learningGame, learningGame.getScreen(), null, new IDoneCallback<Boolean>() {
                @Override
                public void done(Boolean cancelled) {
                    // The asset is fetched by the same file name that was used in the queued
                    // descriptor.
                    EventLogger replayEventLog = learningGame.getAssetManager().get(localFileName, EventLogger.class);
                    IDoneCallback<Boolean> playbackDoneCallback = new IDoneCallback<Boolean>() {
                            @Override
                            public void done(Boolean cancelled) {
                                doneCallback.done(cancelled);
                                learningGame.getAssetManager().unload(eventsLogAsset.fileName);
                            }
                        };
                    // Uses the controller of the screen that is current when loading ends, not the
                    // science2DController argument.
                    if (!startPlayback(AbstractLearningGame.getAbstractScreen().getScience2DController(), 
                        stage, replayEventLog, markers, localCardTutorTitle, loopForever, playbackDoneCallback)) {
                        playbackDoneCallback.done(false);
                    }
                }
            });
        }
        // True here means only that the file was found and loading was queued, not that playback
        // started.
        return true;
    }

    /**
     * Sets up a player for an already loaded log. The card tutor title from the public overload
     * arrives here as endEventId.
     */
    private boolean startPlayback(final IScience2DController science2DController, 
            final Stage stage, EventLogger replayEventLog, 
            List<Pair<String, String>> markers, String endEventId, 
            boolean demoLoopForever, IDoneCallback<Boolean> doneCallback) {
        // A null log returns false before any state changes.
        if (replayEventLog == null) return false;
        // Any earlier player is replaced, and its state is dropped.
        eventsPlayer = new EventsPlayer(replayEventLog, demoLoopForever);
        // The actor is given this recorder along with the controller's topic and subtopic.
        eventsPlayerActor = new EventsPlayerActor(science2DController.getTopic(), science2DController.getSubTopic(), 
                eventsPlayer, markers, this);
        Group previewGroup = (Group) stage.getRoot().findActor("$PreviewGroup");
        if (previewGroup == null) {
            previewGroup = new Group();
            previewGroup.setName("$PreviewGroup");
            stage.addActor(previewGroup);
        }
        previewGroup.addActor(eventsPlayerActor);
        // Returns false when the end event id is not found, taking the preview group and the
        // player actor off the stage again, as endPlayback does; run mode is unchanged.
        if (endEventId != null && !eventsPlayer.fastForward(endEventId)) {
            previewGroup.remove();
            eventsPlayerActor = null;
            return false;
        }
        // Start in replay mode
        servicesManager.setRunMode(RunMode.PLAYBACK);
        // Zoomed out, as screens shown during playback are, so the player's toolbar shows
        AbstractLearningGame.getAbstractScreen().setZoomed(true);
        // Only non-looping runs swap in a test profile. Looping runs clear savedUserProfile, so
        // endPlayback does not restore a profile saved by an earlier playback.
        if (!demoLoopForever) {
            activateUserTestProfile(science2DController.getTopic());
        } else {
            savedUserProfile = null;
        }
        // Stored last, so a playback that fails above never keeps a callback.
        this.doneCallback = doneCallback;
        return true;
    }

    /**
     * Initiate diagnostic run.
     * Builds an event log for the current screen: on the home screen each unit
     * is clicked, its topic events are added and Back is clicked.
     */
    public boolean startDiagnostics(final Stage stage, IDoneCallback<Boolean> doneCallback1) {
        Gdx.app.log("com.ixrefen.scienceengine", "Start Diagnostics");
        // Diagnostics replay at three times normal speed; endPlayback resets the multiple to 1.
        AbstractScience2DModel.setSpeedMultiple(3f);
        AbstractScreen abstractScreen = AbstractLearningGame.getAbstractScreen();
        final IScience2DController science2DController = abstractScreen.getScience2DController();
        List<Pair<String, String>> markers = new ArrayList<Pair<String, String>>();
        Syllabus syllabus = abstractScreen.getSyllabus();
        EventLogger eventLog = new EventLogger();
        // For a home screen with units U1 and U2, the log holds: click U1, U1's topic events,
        // click Back, then the same three steps for U2. Any other kind of screen gets an empty
        // log.
        if (abstractScreen instanceof HomeScreen) {
            for (Syllabus unit: syllabus.subunits) {
                eventLog.logActorEvent(unit.id, CoreParameter.Click, false);
                addTopicEvents(unit, markers, eventLog);
                eventLog.logActorEvent(Fixture.Back.name(), CoreParameter.Click, false).setDeltaTime(-0.1f);
            }
        } else if (abstractScreen instanceof ReviewScreen) {
            eventLog.logActorEvent(Fixture.Back.name(), CoreParameter.Click, false).setDeltaTime(-0.1f);
        } else if (abstractScreen instanceof TopicScreen) {
            addTopicEvents(syllabus, markers, eventLog);
            eventLog.logActorEvent(Fixture.Back.name(), CoreParameter.Click, false).setDeltaTime(-0.1f);
        }
        // No end event and no looping, so the user profile is swapped for a test profile as in a
        // normal playback.
        boolean success = startPlayback(science2DController, stage, eventLog, markers, null, false, doneCallback1);
        // The log here is never null and no end event is given, so startPlayback returns true and
        // the player is unpaused at once.
        eventsPlayer.setPaused(!success);
        return success;
    }
    
    /**
     * Adds to the given log and returns it. A subunit uses its saved recording when one can be
     * read; otherwise it gets generated card clicks.
     */
    private EventLogger addTopicEvents(
            Syllabus topic,
            List<Pair<String, String>> markers, EventLogger eventLog) {
        for (Syllabus subunit: topic.subunits) {
            // Subunits with no topics add neither events nor markers.
            if (subunit.topics.isEmpty()) continue;
            EventLogger subunitEventLog = null;
            try {
                // The recording is looked up by the first card tutor's subtopic, as its lowercased
                // name plus ".rec" in its parent topic's folder.
                Topic subTopic = subunit.cardTutors.get(0).getSubTopic();
                subunitEventLog = 
                    loadEventLog(TopicUtil.getTopicRecFilename(subTopic.getParent(), 
                            subTopic.name().toLowerCase() + ".rec"));
            } catch (SerializationException se) {
            }
            // A recording that could not be parsed leaves subunitEventLog null, so this subunit
            // falls back to generated events.
            if (subunitEventLog != null) {
                // Recording exists - play it back
                Gdx.app.log("com.ixrefen.scienceengine", "Adding events for " + subunit.name);
                // Markers for the recording's tutoring events come first, followed by one marker
                // for the whole subunit.
                addMarkers(markers, subunitEventLog, subunit.name);
                markers.add(new Pair<String, String>(subunit.id, subunit.name));
                eventLog.addTopicEvents(subunitEventLog);
            } else {
                Gdx.app.log("com.ixrefen.scienceengine", "Adding events for " + subunit.name);
                // No recording - generate events
                EventLogger topicEventLog = new EventLogger();
                for (ITutor card : subunit.cardTutors) {
                    ITutor.ITutorType type = card.getType();
                    // Preview and Video cards get no click event and no marker.
                    if (type == TutorType.Preview || type == TutorType.Video) continue;
                    // click on the card
                    topicEventLog.logEvent((Actor) card, CoreParameter.Click, false).setDeltaTime(-0.1f);
                    // The marker is keyed by card id and labelled, for example, "Sub: card1".
                    Pair<String, String> marker = 
                            new Pair<String, String>(card.getId(), subunit.name + ": " + card.getId());
                    markers.add(marker);
                }
                eventLog.addTopicEvents(topicEventLog);
            }            
        }
        return eventLog;
    }

    /**
     * Each Tutoring event marks the actor of the event just before it. For example, [click card1,
     * Tutoring] gives the marker (card1, "Sub: card1").
     */
    private void addMarkers(List<Pair<String, String>> markers,  EventLogger eventLog, String subunitName) {
        for (int i = 0; i < eventLog.getNumEvents(); i++) {
            LogEvent logEvent = eventLog.getEvent(i);
            if (logEvent.getParameter().equals(CoreParameter.Tutoring.name())) {
                LogEvent prevLogEvent = eventLog.getEvent(i-1);
                markers.add(new Pair<String, String>(prevLogEvent.getActor(), subunitName + ": " + prevLogEvent.getActor()));
            }
        }
    }

    private void activateInstallTestProfile() {
        InstallProfile currentInstallProfile = servicesManager.getProfileManager().getInstallProfile();
        // The new install profile replaces the current one before its ids are set.
        InstallProfile installProfile = new InstallProfile();
        servicesManager.getProfileManager().setInstallProfile(installProfile);
        String[] userIds = currentInstallProfile.getUserIds();
        String[] newUserIds = new String[userIds.length+1];
        // Existing ids are copied and the active user's id is appended, so [a, b] becomes [a, b,
        // active].
        System.arraycopy(userIds, 0, newUserIds, 0, userIds.length);
        newUserIds[userIds.length] = servicesManager.getProfileManager().getActiveUserProfile().getUserId();
        installProfile.testSetUserIds(newUserIds);
    }

    /**
     * Reads a recording. A missing file throws SerializationException (addTopicEvents then builds
     * click events instead).
     */
    private EventLogger loadEventLog(String eventsFileName) {
        // May come from external storage, classpath or internal files, depending on where the name
        // resolves.
        FileHandle eventsFile = Utils.getExternalClasspathInternalFile(eventsFileName);
        Json json = new Json();
        // Skip fields not present in the EventLogger model
        json.setIgnoreUnknownFields(true);
        return json.fromJson(EventLogger.class, eventsFile);
    }

    private void activateUserTestProfile(Topic topic) {
        Profile savedUserProfile = servicesManager.getProfileManager().getActiveUserProfile();
        Profile userProfile = new Profile(); // test profile
        // Called after the mode is set to PLAYBACK, so the id is "PLAYBACK@" and the name is
        // "PLAYBACK".
        userProfile.setUserIdLocally(servicesManager.getRunMode().name() + "@");
        userProfile.setUserNameLocally(servicesManager.getRunMode().name());
        // Sound, music, speech and volume are copied from the current user, so playback sounds the
        // way that user set it.
        userProfile.setSoundEnabled(savedUserProfile.isSoundEnabled());
        userProfile.setMusicEnabled(savedUserProfile.isMusicEnabled());
        userProfile.setSpeechEnabled(savedUserProfile.isSpeechEnabled());
        userProfile.setVolume(savedUserProfile.getVolume());
        userProfile.setAvatarId(1);
        userProfile.setCurrentTopic(topic);
        userProfile.addPoints(500);
        userProfile.testSetIsRegistered();
        // The current profile is kept so endPlayback can make it active again.
        this.savedUserProfile = servicesManager.getProfileManager().getActiveUserProfile();
        servicesManager.getProfileManager().setActiveUserProfile(userProfile);
    }

    /**
     * Replays any events if event replay is enabled.
     * @return true if playback is still in progress
     */
    public boolean replayEventIfApplicable(Stage stage, float delta) {
        // With no player, there is nothing to replay, and the stage is left alone.
        if (eventsPlayer == null) return false;
        if (servicesManager.getRunMode() == RunMode.PLAYBACK) {
            // Playback ends either when every event has been replayed or when one replay fails;
            // both go through endPlayback.
            if (eventsPlayer.allEventsReplayed()) {
                endPlayback();
                return false;
            } else if (eventsPlayer.isReadyToPlayEvent(stage, true, delta)) {
                if (!eventsPlayer.replayNextEvent(stage, delta)) {
                    endPlayback();
                    return false;
                }
                return true;
            } else {
                // While no event is due, the stage still advances so animations and timers keep
                // running.
                stage.act(delta);
                return true;
            }
        } 
        // In any other mode, this returns false without advancing the stage.
        return false;
    }
    
    public void setRemotePlayerEventReceiver(IChannel<LogEvent> subscriber) {
        this.remotePlayerEventReceiver = subscriber;
    }

    /**
     * Per-frame replay of remote events. It returns true only when an event was replayed this
     * frame, and the stage advances on every path.
     */
    public boolean replayRemoteEventIfApplicable(Stage stage, float delta) {
        if (remotePlayerEventReceiver == null) {
            stage.act(delta);
            return false;
        }
        // The player is created lazily once a receiver exists and is kept for later frames.
        if (eventsPlayer == null) { 
            // Create an eventsPlayer and set it to not paused as a remote device does not have UI
            eventsPlayer = new EventsPlayer();
            eventsPlayer.setPaused(false);
        }
        LogEvent logEvent = pendingRemoteEvent != null ? pendingRemoteEvent : remotePlayerEventReceiver.getMessage();
        pendingRemoteEvent = null;
        if (! eventsPlayer.isReadyToPlayEvent(stage, logEvent, false, delta)) {
            // An event not yet due has already left the channel: it waits here for a later frame
            pendingRemoteEvent = logEvent;
            stage.act(delta);
            return false;
        } 
        // The result of the replay is returned after the stage advances.
        boolean replayedEvent = eventsPlayer.replayEvent(stage, logEvent);
        stage.act(delta);
        return replayedEvent;
    }
    
     
    /**
     * Called at end of playback 
     */
    public void endPlayback()
    {
        // With no player, only the run mode is reset.
        if (eventsPlayer == null) {
            servicesManager.setRunMode(RunMode.NORMAL);
            return;
        }
        // Success is read before the log is cleared, because clearing would change the answer.
        boolean success = eventsPlayer.allEventsReplayed();
        AbstractScience2DModel.setSpeedMultiple(1f);
        if (savedUserProfile != null)  {
            // restore user profile if it was saved and replaced during replay
            servicesManager.getProfileManager().setActiveUserProfile(savedUserProfile);
        }
        // The report is printed before the log is cleared, so it covers the whole run.
        eventsPlayer.printReplayReport();
        eventsPlayer.clearEventLog();
        // hide events player
        if (eventsPlayerActor != null) {
            // The whole preview group leaves the stage, not just the player actor.
            Group previewGroup = eventsPlayerActor.getParent();
            previewGroup.remove();
            eventsPlayerActor.remove();
            eventsPlayerActor = null;
        }
        // The callback runs and the screen goes back only once per playback. Navigation screens
        // stay where they are.
        if (doneCallback != null) {
            doneCallback.done(success);
            doneCallback = null;
            AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
            if (!(screen instanceof NavScreen)) {
                screen.goBack();
            }
        }
        // The player is unpaused so a later remote replay or playback starts running.
        eventsPlayer.setPaused(false);
        servicesManager.setRunMode(RunMode.NORMAL);
        // Undoes the zoom set when the playback started.
        AbstractLearningGame.getAbstractScreen().setZoomed(false);
    }
    
    /**
     * Get errors found during replay.
     * Used in validation of recording.
     */
    public List<LogEvent> getReplayErrors() {
        // Reads from the player of the latest playback, which endPlayback keeps.
        return eventsPlayer.getReplayErrors();
    }

    public void startPlaying() {
        // Unpauses the current player.
        eventsPlayer.setPaused(false);
        return;
    }

    public boolean isPaused() {
        // False when no player exists yet.
        return (eventsPlayer != null && eventsPlayer.isPaused());
    }

}
