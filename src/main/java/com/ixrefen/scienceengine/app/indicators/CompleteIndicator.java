/*
 * Shows a full-screen translucent gray overlay with a wait animation. The overlay removes itself
 * when it is clicked, or after a three-second delay, whichever comes first. The constructor
 * attaches the group to the current screen's stage, plays the completion sound and starts the
 * timed removal on the wait actor. draw paints the gray region beneath the children. hit claims
 * every touch, so nothing under the overlay gets input while it is on the stage.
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
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.core.view.CommandClickListener;

public class CompleteIndicator extends Group {
	private static final Color GRAY_COLOR = new Color(.25f, .25f, .25f, 0.9f);
	private final TextureRegion GRAY = AbstractLearningGame.getTextureRegion(new PixmapSpec(GRAY_COLOR));
	
	public CompleteIndicator(String message) {
		setName("Complete");
		AbstractScreen currentScreen = AbstractLearningGame.getAbstractScreen();
		currentScreen.getStage().addActor(this);
		// The viewport size makes the gray region and the touch area cover the whole screen.
		setSize(ScreenCoords.VIEWPORT_WIDTH, ScreenCoords.VIEWPORT_HEIGHT);

		AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.COMPLETE);
		Actor waitActor = ScreenUtils.createWaitActor(AbstractLearningGame.getInstance().getSkin(), true);
		addActor(waitActor);
		this.addListener(new CommandClickListener(this) {
			@Override
			public void doCommand() {
				CompleteIndicator.this.remove(); //from the parent screen
			}
		});
		// The trailing action runs only after the 3-second delay has elapsed; returning true ends
		// the sequence once the group is removed.
		waitActor.addAction(Actions.sequence(Actions.delay(3), new Action() {
			@Override
			public boolean act(float delta) {
				CompleteIndicator.this.remove(); //from the parent screen
				return true;
			}}));
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The region is stretched from the group's position to its full size, and the 0.9 alpha of
		// GRAY_COLOR lets the screen show through faintly.
		batch.draw(GRAY, getX(), getY(), 0f, 0f, getWidth(), getHeight(), 1f, 1f, 0f);
		super.draw(batch, parentAlpha);
	}
	
	@Override
	public Actor hit (float x, float y, boolean touchable) {
		// Returning this for any point blocks touches from reaching the actors behind the overlay.
		return this;
	}	
}
