/*
 * Draws a lightbulb sprite plus a glow whose size and strength follow the model's intensity. Once
 * the maximum current is non-zero, it also shows that value in a label. The label is created
 * hidden and joins the scene only in reset, which adds it to this actor's parent, so reset needs
 * the actor to already have a parent.
 */
package com.ixrefen.scienceengine.domains.electricity.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.electricity.model.Lightbulb;

public class LightbulbActor extends Science2DActor {

	private static final int scale = 128;
	private static final Color COLOR_WHITE = new Color(1f, 1f, 1f, 0.1f);
	private static final PixmapSpec PIXMAP_SPEC = new PixmapSpec(PixmapSpec.Shape.Light, COLOR_WHITE, scale, 0);
	private final TextureRegion lightTexture = AbstractLearningGame.getTextureRegion(PIXMAP_SPEC);
	private final Lightbulb lightbulb;
	private final Label maxCurrentLabel;

	public LightbulbActor(Lightbulb model, TextureRegion texture) {
		super(model, texture);
		lightbulb = model;
		// The placeholder text is replaced in draw before the label is ever made visible.
		maxCurrentLabel = new Label("0.10 V", AbstractLearningGame.getInstance().getSkin(),
				"default-small", Color.BLACK);
		maxCurrentLabel.setVisible(false);
	}


	@Override
	public void reset() {
    	super.reset();
    	getParent().addActor(maxCurrentLabel);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		float intensity = Math.abs(lightbulb.getIntensity());
		// Intensity 0.5 gives a 64-pixel glow, and because abs is taken, a negative intensity
		// glows the same as a positive one.
		float diameter = scale * intensity;
		ScreenUtils.drawLight(batch, lightTexture, intensity,
				diameter, lightbulb.getLightColor(),
				getX() + getOriginX(), getY() + getOriginY());
        // Once shown, the label is never hidden again here, even if the maximum current goes back
        // to 0.
        if (lightbulb.getMaxCurrent() != 0) {
			maxCurrentLabel.setText(lightbulb.getMaxCurrent() + " A");
			maxCurrentLabel.pack();
        	maxCurrentLabel.setPosition(getX() + getWidth()/2 - maxCurrentLabel.getWidth()/2,
        			getY() - maxCurrentLabel.getHeight()/2 + getHeight()/3);
			maxCurrentLabel.setVisible(true);
        }
	}
}
