/*
 * Turns every region of an atlas under the domains folder into a looping animation and shows the
 * frame that matches the game clock.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.model.Science2DBody;

public class AnimatedActor extends Science2DActor {
	private Animation<TextureRegion> animation;
	
	public AnimatedActor(Science2DBody body, String atlasPath) {
		super(body, null);
		// At 0.03 seconds a frame, a clock of 0.1 gives frame 3, wrapping to the start once all
		// regions have played.
		float frameDuration = 0.03f;
		TextureAtlas textureAtlas = AbstractLearningGame.getAtlas("com/ixrefen/scienceengine/domains/"+atlasPath);
		animation = new Animation<TextureRegion>(frameDuration, textureAtlas.getRegions());
	}
	
	@Override
	public TextureRegion getTextureRegion() {
		return animation.getKeyFrame(AbstractLearningGame.getTime(), true);
	}
}
