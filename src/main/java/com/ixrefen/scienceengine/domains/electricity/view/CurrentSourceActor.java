/*
 * Draws a current source as a sprite whose image follows the sign of the model's current. On top
 * of it, it draws a bar whose width grows with the current's size, and a units label naming AC or
 * plain amps. The constructor casts the body to CurrentSource, so it must be given one.
 * getTextureRegion and draw both read getCurrent each time they run, so the images switch as soon
 * as the current changes sign.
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
import com.ixrefen.scienceengine.domains.electricity.model.CurrentSource;

public class CurrentSourceActor extends Science2DActor {

	private static final int assetScale = AbstractLearningGame.getAssetScale();
	/**
	 * 243 / assetScale is integer division before the widening to float, so with a scale of 2 this
	 * is 121, not 121.5. drawCurrent divides getWidth and getHeight by these sizes to get its
	 * scale factors.
	 */
	private static final float origWidth = 243 / assetScale;
	private static final float origHeight = 172 / assetScale;

	private TextureRegion currentPositive = AbstractLearningGame.getTextureRegion("electricity/currentpositive");
	private TextureRegion currentNegative = AbstractLearningGame.getTextureRegion("electricity/currentnegative");
	private TextureRegion currentSourcePositive = AbstractLearningGame.getTextureRegion("electricity/currentsourcepos");
	private TextureRegion currentSourceNegative = AbstractLearningGame.getTextureRegion("electricity/currentsourceneg");
	private CurrentSource currentSource;
	private final Label unitsLabel;

    public CurrentSourceActor(Science2DBody source, TextureRegion texture) {
	    super(source, texture);
	    currentSource = (CurrentSource) source;
    	// The text from Unit.Amps is only the initial text, since drawUnitsLabel replaces it on
    	// every draw.
    	unitsLabel = new Label(AbstractLearningGame.getMsg().getMessage("Unit.Amps"),
    			AbstractLearningGame.getInstance().getSkin(), "title-small", Color.DARK_GRAY);
    }
    @Override
    public void reset() {
    	super.reset();
    }
	@Override
	public TextureRegion getTextureRegion() {
		// A current of exactly zero counts as negative, both here and in draw.
		return currentSource.getCurrent() > 0 ? currentSourcePositive : currentSourceNegative;
	}
	@Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        drawCurrent(batch, currentSource.getCurrent() > 0 ? currentPositive : currentNegative, currentSource.getCurrent());
        drawUnitsLabel(batch, parentAlpha);
	}

	private void drawCurrent(Batch batch, TextureRegion current, float currentVal) {
		// A current of 5 or -5 draws the bar at full region width; a current of 2.5 gives 0.5, so
		// both the drawn width and the sampled source width sw are halved. The texture is
		// therefore cropped rather than squashed.
		float scaledCurrent = currentVal / 5f;
		float xScale = getWidth() / origWidth;
		float width = xScale * current.getRegionWidth();
		float scaledWidth = width * Math.abs(scaledCurrent);
		int sw = Math.round(current.getRegionWidth() * Math.abs(scaledCurrent));
		float yScale = getHeight() / origHeight;
		float height = yScale * current.getRegionHeight();
		Texture texture = current.getTexture();
		// The bar is placed using the full width, not scaledWidth, so its left edge stays fixed
		// while the bar grows to the right.
		float originX = getX() + getWidth()/2 - width/2 -20f * xScale / assetScale;
		float originY = getY() + 90f * yScale / assetScale;
		batch.draw(texture, originX, originY, scaledWidth, height,
			current.getRegionX(), current.getRegionY(), sw,
			current.getRegionHeight(), false, false);
	}
	private void drawUnitsLabel(Batch batch, float parentAlpha) {
		unitsLabel.setText(currentSource.getCurrentType() == CurrentSource.CurrentType.AC ? "AC Amps" : "Amps");
		// The label is centred at three fifths of the actor's width, and its vertical centre sits
		// a third of the way up.
		unitsLabel.setPosition(getX() + getWidth() * 3 / 5 - unitsLabel.getPrefWidth()/2,
				getY() - unitsLabel.getPrefHeight()/2 + getHeight()/3);
		unitsLabel.draw(batch, parentAlpha);
	}
}
