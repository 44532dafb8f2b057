package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.MutableFixture;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.model.TextBody;
import com.ixrefen.scienceengine.core.rules.Science2DRules;
import com.ixrefen.scienceengine.tutor.ActiveText;

/**
 * TextActor displays a TextBody. This is typically a label as in a label for a
 * sphere. It uses an ActiveText table to actually display the text and, when
 * the body has no fixture or texture, sizes itself from that table.
 */
public class TextActor extends Science2DActor {

    private static final MutableFixture FixtureText =
            new MutableFixture("", FixtureType.Label,
                    Fixture.XAlign.CENTER(0), Fixture.YAlign.BOTTOM(0), 300, 0, -1, 
							Color.BLACK, "default-normal");

    private Science2DRules science2DRules;
	private String prevText;

    private Table label;

    private final TextBody text;
	
    public TextActor(Science2DRules science2DRules, Science2DBody t, TextureRegion textureRegion) {
        super(t, textureRegion);
		text = (TextBody) t;
        this.science2DRules = science2DRules;
        
        // Hidden placeholder table until the text is first drawn
        label = new Table();
        label.setVisible(false);

        // Ensure clicks on this actor get transmitted to label
        for (EventListener listener : this.getListeners()) {
        	label.addListener(listener);
        }
        prevText = "";
    }

	@Override
	public void setVisible(boolean visible) {
        super.setVisible(visible);
        label.setVisible(visible);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        String currText = text.getValue();
        // The ActiveText table is rebuilt only when the text changes. Rebuilding every frame would
        // be costly.
        if (! currText.equals(prevText)) {
        	// The shared static fixture is resized to this actor's width before it is used, so
        	// every TextActor overwrites it.
        	FixtureText.setWidth(getWidth());
			label = new ActiveText(null, currText, science2DRules, 
					AbstractLearningGame.getInstance().getSkin(), FixtureText, false);
        	label.setColor(getColor());
        	label.setHeight(label.getPrefHeight() * 1.5f);
            setOrigin(label.getWidth() / 2, label.getHeight() / 2);
            setPositionFromViewCoords(false);
            label.setBackground(AbstractLearningGame.newDrawable("core9/card", true));
            // An actor that has a physics fixture and a texture keeps its own size. Otherwise it
            // takes the size of the text table.
            if (getBody().getFixtureList().size == 0 || getTextureRegion() == null) {
	            // Set actor width/height only if body has no fixture or texture
	        	setSize(label.getWidth(), label.getHeight());
            }
            prevText = currText;
        	label.setTouchable(Touchable.disabled);
        }
        label.setPosition(getX(), getY());
        label.setVisible(true);
        label.draw(batch, parentAlpha);
    }

	public Actor getLabel() {
        return label;
    }
    
    @Override
    public void reset() {
        super.reset();
    	// Add it to science2DView
        getParent().addActor(label);
    }
	
}
