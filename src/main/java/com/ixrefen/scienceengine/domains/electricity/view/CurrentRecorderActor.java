/*
 * Draws a current recorder with a strip whose length follows the recorded current, read from the
 * model on every draw. A click toggles the recorder's playing state and reports the new state as a
 * Switch event.
 */
package com.ixrefen.scienceengine.domains.electricity.view;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.electricity.model.CurrentRecorder;

public class CurrentRecorderActor extends Science2DActor {

	/**
	 * Reference image size. The actor's width and height are divided by it to scale the strip's
	 * height and offsets.
	 */
	private static float origWidth = 243;
	private static float origHeight = 139;

	private TextureRegion currentPositive = AbstractLearningGame
			.getTextureRegion("electricity/currentpositive");
	private TextureRegion currentNegative = AbstractLearningGame
			.getTextureRegion("electricity/currentnegative");
	private CurrentRecorder currentRecorder;

    public CurrentRecorderActor(Science2DBody currentRecorder,
            TextureRegion textureRegion) {
        super(currentRecorder, textureRegion);
        this.currentRecorder = (CurrentRecorder) currentRecorder;
        CommandClickListener listener = new CommandClickListener(this) {
            
            @Override
            public void doCommand() {
                CurrentRecorderActor.this.currentRecorder
                        .setPlaying(!CurrentRecorderActor.this.currentRecorder.isPlaying());
                // Reports the new playing state as a Switch event after it has been toggled.
                CurrentRecorderActor.this.currentRecorder.notifyEvent(CoreParameter.Switch, false,
                        CurrentRecorderActor.this.currentRecorder.isPlaying());
            }
        };
        this.addListener(listener);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// A current of exactly zero selects the negative texture but produces a zero-width strip.
		drawCurrent(batch,
				currentRecorder.getCurrent() > 0 ? currentPositive
						: currentNegative, currentRecorder.getCurrent());
	}

	private void drawCurrent(Batch batch, TextureRegion current,
			float currentVal) {
		// A current of 0.02 fills the full texture width; e.g. 0.01 draws half the width using
		// half of the texels, cropping rather than stretching.
		float scaledCurrent = currentVal / 0.02f;
		float xScale = getWidth() / origWidth;
		float width = xScale * current.getRegionWidth();
		float scaledWidth = width * Math.abs(scaledCurrent);
		int sw = Math
				.round(current.getRegionWidth() * Math.abs(scaledCurrent));
		float yScale = getHeight() / origHeight;
		float height = yScale * current.getRegionHeight();
		Texture texture = current.getTexture();
		// Placed as if the full-width strip were centered, then shifted 20 reference units left
		// and raised 55, both scaled to the actor's size.
		float x = getX() + getWidth()/2 - width/2 - 20 * xScale;
		float y = getY();

		batch.draw(texture, x, y + 55 * yScale, scaledWidth, height,
				current.getRegionX(), current.getRegionY(), sw,
				current.getRegionHeight(), false, false);
	}
}
