/*
 * Shows a full-screen gray overlay with a wait spinner until a remote player's screen event
 * arrives, then hands the event channel to the game's recorder. The constructor attaches the
 * overlay to the current screen's stage, plays a chime and starts the polling. After a
 * three-second delay, an action on the wait actor checks the channel every frame. The overlay goes
 * away when a matching event arrives or when the user clicks it.
 */
package com.ixrefen.scienceengine.app.indicators;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.core.channel.IChannel;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.rules.lang.LogEvent;
import com.ixrefen.scienceengine.core.view.CommandClickListener;

public class SyncIndicator extends Group {

	private static final String MSG_SYNCING = AbstractLearningGame.getMsg().getMessage(Topic.ROOT, "Loader.Syncing");

	private static final Color GRAY_COLOR = new Color(0.25f, 0.25f, 0.25f, 0.9f);

	/**
	 * Filled with GRAY_COLOR and stretched over the whole overlay in draw.
	 */
	private final TextureRegion GRAY = AbstractLearningGame.getTextureRegion(new PixmapSpec(GRAY_COLOR));

	public SyncIndicator(final ILearningGame learningGame, 
			final IChannel<LogEvent> eventReceiver) {
		setName("Syncing");
		AbstractScreen currentScreen = AbstractLearningGame.getAbstractScreen();
		// The overlay goes on the stage straight away, so it covers what the screen already shows;
		// actions only run while the actor is on a stage.
		currentScreen.getStage().addActor(this);
		setSize(ScreenCoords.VIEWPORT_WIDTH, ScreenCoords.VIEWPORT_HEIGHT);
		AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.CHIME);
		Actor waitActor = ScreenUtils.createWaitActor(AbstractLearningGame.getInstance().getSkin(), true);
		addActor(waitActor);
		
		addListener(new CommandClickListener(this) {
			
			@Override
			public void doCommand() {
				// Removing the overlay also takes the wait actor off the stage, so the polling
				// stops and the channel is never passed to the recorder.
				SyncIndicator.this.remove();
			}
		});
		
		// After a delay, wait until the remote player's screen event arrives
		waitActor.addAction(
				Actions.sequence(Actions.delay(3), 
						new Action() {
					@Override
					public boolean act(float delta) {
						// Returning false keeps the action alive, so it runs again next frame;
						// only an event whose parameter is the Screen parameter's name ends the
						// wait.
						LogEvent event = eventReceiver.getMessage();
						if (event != null && CoreParameter.Screen.name().equals(event.getParameter())) {
							SyncIndicator.this.remove();
							learningGame.getRecorder().setRemotePlayerEventReceiver(eventReceiver);
							return true;
						}
						return false;
					}
				})
			);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		batch.draw(GRAY, this.getX(), this.getY(), 
				0, 0, getWidth(), getHeight(), 1, 1, 0);
		super.draw(batch, parentAlpha);
	}
	
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Claims every touch, whatever its coordinates, so nothing under the overlay gets input
		// while syncing.
		return this;
	}
}
