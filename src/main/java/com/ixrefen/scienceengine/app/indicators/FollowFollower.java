/*
 * Shows a full-screen, grayed-out picker of the online users other than the current profile, and
 * starts following the user chosen with the follow button. The leader's id sets the channel key,
 * which is "public-" plus that id. The id also goes into a Follow log event, sent as a public
 * social message, and the picker is replaced by a wait spinner. After a three-second delay, the
 * wait action polls the channel each frame until a Pause event arrives. It then lifts the gray
 * overlay, hands the channel to the recorder as the remote event source and synchronizes the
 * random seed. followChannel stays null until the follow button runs, so getFollowChannel returns
 * null before that.
 */
package com.ixrefen.scienceengine.app.indicators;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Json;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileData;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.app.services.UserData;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.core.channel.IChannel;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.rules.lang.LogEvent;
import com.ixrefen.scienceengine.core.utils.Rand;
import com.ixrefen.scienceengine.core.view.CommandClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog to select leader to follow - Shows list of users who are online.
 *
 */
public class FollowFollower extends FollowIndicator {

    private static final Fixture FixtureFollow =
            new Fixture("Menu.$FollowUser", 
                    FixtureType.Scale, null, null, 
                    300, 70, -1, Color.WHITE, "default-normal");
    public static final Fixture FixtureBackButton = 
            new Fixture("LaunchDialog.$Cancel", FixtureType.Button, null, null, 
                    0, 0, -1, Fixture.BAR_COLOR, "blue-default-normal");

    /**
     * Set only by inititateFollowRequest and read on each frame by the wait action; null means no
     * follow has been requested yet.
     */
    private IChannel<LogEvent> followChannel;
	public FollowFollower(final ILearningGame learningGame, 
			final Profile profile, Skin skin) {
		super(learningGame, profile);
        // Makes FollowIndicator.draw paint the translucent gray layer over the whole group until
        // the leader's Pause event clears it.
        grayedOut = true;
        // Touchable and sized to the full viewport, so the group covers the screen and catches
        // clicks that miss the picker and buttons.
        setTouchable(Touchable.enabled);

		setSize(ScreenCoords.VIEWPORT_WIDTH, ScreenCoords.VIEWPORT_HEIGHT);
        List<UserData> users = learningGame.getProfileManager().getOnlineUsers();
        Map<String, Integer> userAvatarMap = new HashMap<String, Integer>();
        String myUserId = profile.getProfileUserId();
        // Skipping our own id stops a user from picking themselves; since the map is keyed by id,
        // a repeated id keeps the last avatar seen.
        for (UserData user : users) {
            if (user.getUserId().equals(myUserId)) {
                continue;
            }
            userAvatarMap.put(user.getUserId(), user.getAvatarId());
        }
        // The choice made in this selector is read back later through getSelectedUserId on the
        // same avatar manager.
        Actor userSelector = AbstractLearningGame.getAvatarManager().
                createUserAvatarSelector(userAvatarMap, myUserId, skin);
        final Table followTable = new Table();
        followTable.add(userSelector).width(userSelector.getWidth()).height(userSelector.getHeight());
        followTable.row();
        // followTable is passed down so the follow action can clear it and swap in the wait
        // spinner.
        Table buttonTable = createButtonTable(learningGame, profile, skin, myUserId, followTable);
        followTable.add(buttonTable);
        followTable.row();
        addActor(followTable);
        followTable.setPosition(ScreenCoords.VIEWPORT_WIDTH / 2, ScreenCoords.VIEWPORT_HEIGHT / 2);
        // Clicks that land on the background group rather than the picker or buttons only play the
        // failure sound.
        addListener(new CommandClickListener(this) {

			@Override
			public void doCommand() {
				learningGame.getSoundManager().play(ScienceSoundManager.ScienceEngineSound.FAILURE);
			}
        	
        });
	}

    private Table createButtonTable(final ILearningGame learningGame, final Profile profile, final Skin skin, final String myUserId,
            final Table followTable) {
        Table buttonTable = new Table(skin);
        Table followButton = ScreenUtils.createButton(FixtureFollow.name(), 
                FixtureFollow, AbstractLearningGame.getMsg().getMessage("Menu.$FollowUser"), skin, false);
        followButton.addListener(new CommandClickListener(followButton) {

            @Override
            public void doCommand() {
                learningGame.getSoundManager().play(ScienceSoundManager.ScienceEngineSound.CHIME);
                final String leaderUserId = AbstractLearningGame.getAvatarManager().getSelectedUserId();
                // Order matters: the stop-following indicator is shown, then the channel is
                // created, so followChannel is set before the wait action starts polling it.
                followIndicator.setVisible(true);
                inititateFollowRequest(profile, myUserId, leaderUserId);
                waitForFollowResponse(learningGame, skin, followTable);
            }
        });
        Actor cancelButton = FixtureFactory.populateComponent(null, null, FixtureBackButton, skin);
        cancelButton.addListener(new CommandClickListener(cancelButton) {

            @Override
            public void doCommand() {
                // Cancel detaches the whole dialog, picker and buttons included, from its parent.
                FollowFollower.this.remove();
            }
        });
        // Cancel sits on the left and follow on the right, with an expanding empty cell between
        // that pushes them to the table edges.
        buttonTable.add(cancelButton).left().padLeft(ScreenCoords.padX(-5));
        buttonTable.add().expandX().fillX();
        buttonTable.add(followButton).right().padRight(ScreenCoords.padX(-5));
        return buttonTable;
    }

    @Override
    protected IChannel<LogEvent> getFollowChannel() {
        return followChannel;
    }

    /**
     * Initiate a request to follow the leader
     * @param profile our profile
     * @param myUserId our user id
     * @param leaderUserId the leader's user id
     */
    private void inititateFollowRequest(Profile profile,
            final String myUserId, final String leaderUserId) {
        System.err.println("Waiting for sync - Following Player: " + leaderUserId);
        // Example: a leader id of u42 gives the key public-u42; the same key goes into the Follow
        // log event, with the profile's avatar id as its float value.
        String channelKey = "public-" + leaderUserId;
        followChannel = profile.createChannel(
                myUserId, channelKey, 1, LogEvent.class);
        Gdx.app.error("com.ixrefen.scienceengine", "Receiver Follow Channel opened: " + channelKey);
        LogEvent logEvent = AbstractLearningGame.getEventLogger().logActorEvent(myUserId, 
                CoreParameter.Follow, channelKey, (float) profile.getAvatarId());
        // The log event travels as JSON inside a LogEvent-type social message addressed by the
        // leader's id.
        profile.sendPublicMessage(new ProfileData.Social.Message(0, String.valueOf(leaderUserId),
                ProfileData.Social.Message.Type.LogEvent, new Json().toJson(logEvent)));
    }

    /**
     * Wait for the response from the server to receive events
     * @param learningGame the game (to set the recoder event receiver)
     * @param skin skin
     * @param followTable the current table containing buttons
     */
    private void waitForFollowResponse(
            final ILearningGame learningGame, Skin skin, final Table followTable) {
        // Wait for response
        final Actor waitActor = ScreenUtils.createWaitActor(skin, true);
        // The picker and buttons are dropped from the table, so the cancel button is no longer
        // available once waiting starts.
        followTable.clear();
        followTable.add(waitActor).width(waitActor.getWidth()).height(waitActor.getHeight());
        // Now wait for follow starting signal
        waitActor.addAction(Actions.sequence(
            Actions.delay(3),
            new Action() {
                public boolean act(float delta) {
                    boolean isDone = false;
                    if (followChannel != null) {
                        // At most one message is taken per frame; a message whose parameter is not
                        // Pause is read here and not acted on.
                        LogEvent event = followChannel.getMessage();
                        if (event != null && 
                                CoreParameter.Pause.name().equals(event.getParameter())) {
                            grayedOut = false;
                            waitActor.remove();
                            // The recorder gets the channel as the remote player's event receiver
                            // before the seed is synchronized; waitActor.remove also detaches the
                            // spinner from followTable.
                            learningGame.getRecorder().setRemotePlayerEventReceiver(followChannel);
                            Rand.synchronizeSeed();
                            isDone = true;
                        }
                    }
                    return isDone;
                }
            }
        ));
    }
}
