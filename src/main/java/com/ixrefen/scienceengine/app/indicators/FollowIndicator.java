/*
 * Base group for both ends of a follow session. Constructing it switches the services run mode to
 * FOLLOW, attaches it to a shared "$PreviewGroup" on the current stage and prepares a hidden
 * Following indicator. Clicking that indicator opens a Yes/No dialog asking whether to stop
 * following. Yes removes the group, deletes the channel the subclass reports through
 * getFollowChannel and clears the event logger's listeners. While grayedOut is set, draw paints a
 * translucent dark layer across the group's bounds beneath its children.
 */
package com.ixrefen.scienceengine.app.indicators;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.app.dialogs.MessageDialog;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.Recorder;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.core.channel.IChannel;
import com.ixrefen.scienceengine.core.rules.lang.LogEvent;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

/**
 * Shows follow indicator. 
 * Also handles stopping following action.
 *
 */
public abstract class FollowIndicator extends Group {

    /**
     * Dark gray at 90% opacity, turned into a texture region through a PixmapSpec when each
     * instance is created.
     */
    private static final Color GRAY_COLOR = new Color(0.25f, 0.25f, 0.25f, 0.9f);
    /**
     * Set by subclasses and read by draw on every frame.
     */
    protected boolean grayedOut;
    private final TextureRegion GRAY = AbstractLearningGame.getTextureRegion(new PixmapSpec(GRAY_COLOR));
    /**
     * Created hidden; subclasses decide when to show it.
     */
    protected Actor followIndicator;

	public FollowIndicator(final ILearningGame learningGame, final Profile profile) {
        setName("Follow");
        AbstractScreen currentScreen = AbstractLearningGame.getAbstractScreen();
        learningGame.getServices().setRunMode(Recorder.RunMode.FOLLOW);
        // The group lives inside the preview group rather than directly on the stage, so it can be
        // moved with that group to another screen's stage.
        final Group previewGroup = getPreviewGroup(currentScreen);
        previewGroup.addActor(this);
        AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.CHIME);
        followIndicator = FixtureFactory.populateComponent(this, currentScreen, 
                Fixture.Following, learningGame.getSkin());
        followIndicator.setVisible(false);
        // Cancel follow indicator on click
        followIndicator.addListener(new CommandClickListener(followIndicator) {

            @Override
            public void doCommand() {
                final MessageDialog dialog = new MessageDialog(
                        learningGame.getSkin(), 
                        "SyncIndicator.Follow", 
                        AbstractLearningGame.getMsg().getMessage("SyncIndicator.StopFollowing"), 
                        "Message.Yes", "Message.No", new IDoneCallback<Boolean>() {

                            @Override
                            public void done(Boolean result) {
                                // Only a Yes answer stops following; getFollowChannel is called at
                                // answer time, so a subclass field set after construction is seen
                                // here.
                                if (result) {
                                    FollowIndicator.this.remove();
                                    profile.deleteChannel(getFollowChannel());
                                    AbstractLearningGame.getEventLogger().clearListeners();
                                }
                            }    
                        });
                dialog.show(getStage());
                // Adding the dialog to the preview group after show moves it from the stage root
                // into that group, because scene2d reparents an actor on addActor.
                previewGroup.addActor(dialog);
            }
        });
	}

    private static Group getPreviewGroup(AbstractScreen screen) {
        // findActor searches all descendants of the root, so an existing preview group is reused
        // wherever it sits; otherwise one is created at the stage's top level.
        Group previewGroup = (Group) screen.getStage().getRoot().findActor("$PreviewGroup");
        if (previewGroup == null) {
            previewGroup = new Group();
            previewGroup.setName("$PreviewGroup");
            screen.getStage().addActor(previewGroup);
        }
        return previewGroup;
    }

    @Override
    public void draw(Batch batch, float alpha) {
        // The gray layer covers the group's full size at its position and is drawn before the
        // children, so they appear on top of it.
        if (grayedOut) {
            batch.draw(GRAY, getX(), getY(), 0, 0, getWidth(), getHeight(), 1, 1, 0);
        }
        super.draw(batch, alpha);
    }

    protected abstract IChannel<LogEvent> getFollowChannel();
}
