/*
 * Draws a battery whose image flips with the sign of its voltage drop. It adds a current strip
 * whose length grows with the size of the voltage, and a label that reads AC or DC volts. Texture,
 * strip and label are all read from the model on each draw, so they follow voltage and
 * current-type changes without a reset.
 */
package com.ixrefen.scienceengine.domains.electricity.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.electricity.model.Battery;
import com.ixrefen.scienceengine.domains.electricity.model.CurrentSource;

public class BatteryActor extends Science2DActor {
    private static final int assetScale = AbstractLearningGame.getAssetScale();
    /**
     * Reference size of the battery image. 243/assetScale is integer division, so an asset scale
     * of 2 gives a width of 121.
     */
    private static final float origWidth = 243/assetScale;
    private static final float origHeight = 172/assetScale;

	private final Label unitsLabel;
	private TextureRegion currentPositive = AbstractLearningGame.getTextureRegion("electricity/currentpositive");
    private TextureRegion currentNegative = AbstractLearningGame.getTextureRegion("electricity/currentnegative");
    private TextureRegion currentSourcePositive = AbstractLearningGame.getTextureRegion("electricity/currentsourcepos");
    private TextureRegion currentSourceNegative = AbstractLearningGame.getTextureRegion("electricity/currentsourceneg");
	private Battery battery;

	public BatteryActor(Science2DBody battery, TextureRegion textureRegion) {
		super(battery, textureRegion);
		this.battery = (Battery) battery;
        unitsLabel = new Label(AbstractLearningGame.getMsg().getMessage("Unit.Volts"),
                AbstractLearningGame.getInstance().getSkin(), "title-small", Color.DARK_GRAY);
	}

	@Override
	public void reset() {
		super.reset();
	}

	/**
	 * A voltage drop of exactly zero selects the negative image.
	 */
	@Override
	public TextureRegion getTextureRegion() {
	    // Only change true textureRegion on change in sign
	    //   For series connection of two sources, use actual sign of voltage
		return battery.getVoltageDrop() > 0 ? currentSourcePositive
		        : currentSourceNegative;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		drawCurrent(batch, battery.getVoltageDrop() > 0 ? currentPositive : currentNegative, battery.getVoltageDrop());
		drawUnitsLabel(batch, parentAlpha);
	}

	private void drawCurrent(Batch batch, TextureRegion current, float currentVal) {
		// Strip length is proportional to |voltage|/5. At 5 V it spans the full texture width, and
		// at 2.5 V half of it. The same fraction of texels is taken, so the texture is cropped
		// rather than stretched.
		float scaledCurrent = currentVal / 5;
		float xScale = getWidth() / origWidth;
		float width = xScale * current.getRegionWidth();
		float scaledWidth = width * Math.abs(scaledCurrent);
		int sw = Math
				.round(current.getRegionWidth() * Math.abs(scaledCurrent));
		float yScale = getHeight() / origHeight;
		float height = yScale * current.getRegionHeight();
		Texture texture = current.getTexture();
		// The left edge is placed as if the full-width strip were centered, less a fixed offset,
		// so the strip grows rightward from a fixed start. It sits 90 units up, and both offsets
		// scale with the actor's size and the asset scale.
		float x = getX() + getWidth()/2 - width/2 - 20 * xScale / assetScale;
		float y = getY();

		batch.draw(texture, x, y + 90 * yScale / assetScale, scaledWidth,
			height, current.getRegionX(), current.getRegionY(), sw,
			current.getRegionHeight(), false, false);
	}
        
    private void drawUnitsLabel(Batch batch, float parentAlpha) {
        // Replaces the localized text set in the constructor on every draw, choosing by the
        // model's current type.
        unitsLabel.setText(battery.getCurrentType() == CurrentSource.CurrentType.AC ? "AC Volts" : "Volts");
        unitsLabel.setPosition(
                getX() + getWidth() * 3/5 - unitsLabel.getPrefWidth()/2,
                getY() - unitsLabel.getPrefHeight()/2 + getHeight()/3);
        unitsLabel.draw(batch, parentAlpha);
    }
}
