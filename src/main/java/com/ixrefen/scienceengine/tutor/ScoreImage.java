/*
 * Shows a check or a cross at a point, tinted and scaled up four times. It fades in over 0.15
 * seconds, stays for 3 seconds and then removes itself from the stage, with all timings scaled by
 * the model speed.
 */
package com.ixrefen.scienceengine.tutor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.core.model.AbstractScience2DModel;

/**
 * Checkmark or cross when card is progressed, as feedback to the user.
 */
public class ScoreImage extends Image {
    /**
     * Holds the batch colour across each draw call.
     */
    private Color c = new Color();
    public ScoreImage(Vector3 position, boolean success) {
        super(AbstractLearningGame.newDrawable(success ? "core/check" : "core/cross", false));
        setColor(Fixture.BAR_COLOR);
        ScreenCoords.scaleSize(this, getWidth() * 4, getHeight() * 4);
        // Only the x and y of the position are used.
        setPosition(position.x, position.y);
        float fadeout = 3f;
        addAction(Actions.timeScale(AbstractScience2DModel.getSpeedMultiple(),
                Actions.sequence(
                        Actions.alpha(0), Actions.alpha(1f, 0.15f),
                        Actions.delay(fadeout),
                        Actions.removeActor()
                        )
                ));
    }
    
    @Override
    public void draw(Batch b, float parentAlpha) {
        // Restore the batch color after drawing
        c.set(b.getColor());
        // Image.draw sets the batch colour to this image's tint, so the saved colour is restored
        // afterwards for the actors drawn next.
        super.draw(b, parentAlpha);
        b.setColor(c);
    }
}
