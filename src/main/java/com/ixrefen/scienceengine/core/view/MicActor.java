/*
 * Shows a microphone icon that switches between an on and an off texture on each draw, following
 * the body's isActivated.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.model.Science2DBody;

public class MicActor extends Science2DActor {
	private TextureRegion micOff = AbstractLearningGame.getTextureRegion("root/mic-off");
	private TextureRegion micOn = AbstractLearningGame.getTextureRegion("root/mic-on");

	private final Science2DBody mic;

	public MicActor(Science2DBody body) {
		super(body, null);
		// The actor starts with a copy of the off region.
		super.setTextureRegion(new TextureRegion(micOff));
		mic = body;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		
		// The region is chosen again just before each draw, so the icon follows the body with no
		// extra update call.
		this.setTextureRegion(mic.isActivated() ? micOn : micOff);
		super.draw(batch, parentAlpha);
	}
}
