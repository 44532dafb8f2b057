/*
 * Draws a kitchen scale body and, on top of it, a needle turned by the scale's extension. The
 * needle's screen size is worked out once in the constructor, from its region size times the asset
 * scale.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.core.model.KitchenScale;

public class KitchenScaleActor extends Science2DActor {

	private float prevNeedleAngle;
	private final TextureRegion needle;
	private final float assetScale;
	private final float meterWidth;
	private final float meterHeight;
	private KitchenScale kitchenScale;

	public KitchenScaleActor(KitchenScale body, TextureRegion textureRegion) {
		super(body, textureRegion);
		needle = AbstractLearningGame.getTextureRegion("root/needle");
		this.kitchenScale = body;		
		assetScale = AbstractLearningGame.getAssetScale();
		meterWidth = ScreenCoords.getScaledX(needle.getRegionWidth() * assetScale);
		meterHeight = ScreenCoords.getScaledY(needle.getRegionHeight() * assetScale);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		float extension = kitchenScale.getExtension();
		// One unit of extension is two full turns. For example, an extension of 0.25 gives 180
		// degrees.
		float angle = extension * 2 * 360;
		// Hack to smooth the jitter
		float needleAngle = 0.05f * angle + 0.95f * prevNeedleAngle;
		// The raw angle is stored, not the blended one. With a previous angle of 100 and a new one
		// of 120, the needle draws at 0.05*120 + 0.95*100 = 101.
		prevNeedleAngle = angle;
		TextureRegion region = needle;
		// The needle is centred on the actor's origin x and sits 0.7 of origin y above the bottom.
		// It rotates about (meterWidth/2, meterWidth/2) from its own lower left corner.
		batch.draw(region, this.getX() + getOriginX() - meterWidth/2, this.getY() + 0.7f * getOriginY(), meterWidth/2, meterWidth/2, meterWidth, meterHeight, 1, 1, needleAngle);
	}
}
