/*
 * Floating score text that starts at a given point, moves up 160 scaled units if success or down
 * if not over 4 seconds at the model's speed multiple, then removes itself. The score is drawn in
 * green or red in a doubled font.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.core.model.AbstractScience2DModel;

/**
 * Shows points earned across a screen
 * 
 */
public class SuccessFailureText extends Group {
    private final boolean success;
    
    private final String message;    
    private BitmapFont font;

    public SuccessFailureText(Vector3 origin, boolean success, int score, Skin skin) {
        ScreenCoords.scaleSize(this, getWidth() * 2, getHeight() * 2);
        this.success = success;
        this.font = skin.getFont("default-big");
        this.setPosition(origin.x, origin.y);
        this.message = 
        		AbstractLearningGame.getPlatformAdapter().formatNumber(score, "+###;-###");
        float moveBy = ScreenCoords.getScaledY(success == true ? 160 : -160);
        this.addAction(Actions.timeScale(
        		AbstractScience2DModel.getSpeedMultiple(),
        		Actions.sequence(Actions.moveBy(0, moveBy, 4),
				Actions.removeActor())));
    }
    
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Copied because setColor below changes the object getColor returns; the shared skin font
        // is restored after drawing.
        Color previousColor = new Color(font.getColor());
        // scale adds to the current scale, so 1 becomes 2 here and the later −1 puts it back.
        font.getData().scale(1);
        font.setColor(success ? Color.GREEN : Color.RED);
        font.draw(batch, message, getX() + (getWidth() / 2), getY() + (getHeight() / 2));
        font.setColor(previousColor);     
        font.getData().scale(-1);
    }
    
}
