/*
 * Draws a voltmeter dial made of the body's texture, a needle rotated about the actor's origin to
 * the body's needle angle, and a label reading AC Volts or Volts. In DC mode it also draws white
 * marks at the minimum and maximum needle angles, which requires pausing the sprite batch while a
 * shape renderer draws.
 */
package com.ixrefen.scienceengine.domains.electricity.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.electricity.model.Voltmeter;

public class VoltmeterActor extends Science2DActor {
    private final TextureRegion needle = AbstractLearningGame.getTextureRegion("electricity/ammeterneedle");
    private final float assetScale = AbstractLearningGame.getAssetScale();
    /**
     * The meter is twice the needle texture's size after asset scaling, mapped to screen units,
     * and meterHeight also sets the length of the min and max marks.
     */
    private final float meterWidth = ScreenCoords.getScaledX(needle.getRegionWidth() * assetScale * 2);
    private final float meterHeight = ScreenCoords.getScaledY(needle.getRegionHeight() * assetScale * 2);
    private final Voltmeter voltmeter;
    private final Label unitsLabel;
    
    public VoltmeterActor(Science2DBody body, TextureRegion textureRegion) {
        super(body, textureRegion);
        this.voltmeter = (Voltmeter) body;
        unitsLabel = new Label("", AbstractLearningGame.getInstance().getSkin(), "title-small", Color.DARK_GRAY);
    }

    @Override
    public void reset() {
        super.reset();
        // The label text is set only here, so a change of AC mode shows after the next reset.
        unitsLabel.setText(voltmeter.isACMode() ? "AC Volts" : "Volts");
    }
    
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        
        // The model angle is in radians, while the batch takes degrees with counterclockwise as
        // positive, hence the conversion and the sign flip.
        float needleAngle = -voltmeter.getNeedleAngle() * MathUtils.radDeg;
        batch.draw(needle, 
                getX() + getOriginX()- meterWidth /2, getY() + getOriginY()- meterWidth /2, // Position of origin
                meterWidth/2, meterWidth/2, // origin w.r.t needle
                meterWidth, meterHeight, // Size of the image
                1, 1, // Scale 
                needleAngle); // Angle of the needle
        drawUnitsLabel(batch, parentAlpha);
        if (!voltmeter.isACMode()) {
            // Draw lines for min and max readings
            batch.end();
            // The batch was ended first because a ShapeRenderer cannot draw while the batch is
            // drawing, and the batch is begun again at the end for the rest of the frame.
            final ShapeRenderer shapeRenderer = AbstractLearningGame.getShapeRenderer();
            shapeRenderer.setProjectionMatrix(getStage().getCamera().combined);
            // Resetting the transform before translating keeps the offsets from earlier frames
            // from adding up.
            shapeRenderer.identity();
            // translate to the position of origin within sprite batch
            shapeRenderer.translate(
                    getParent().getX() + getX() + getOriginX(), getParent().getY() + getY() + getOriginY(), 0);
            shapeRenderer.setColor(Color.WHITE);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            // Angles are measured from straight up, with sine as x, so positive angles lean right.
            // For example, an angle of pi/6 with meterHeight 100 gives a mark ending at (50,
            // 86.6).
            float minLen = MathUtils.sin(voltmeter.getMinNeedleAngle()) * meterHeight;
            float minHeight = MathUtils.cos(voltmeter.getMinNeedleAngle()) * meterHeight;
            float maxLen = MathUtils.sin(voltmeter.getMaxNeedleAngle()) * meterHeight;
            float maxHeight = MathUtils.cos(voltmeter.getMaxNeedleAngle()) * meterHeight;
            shapeRenderer.line(0, 0, minLen, minHeight);
            shapeRenderer.line(0, 0, maxLen, maxHeight);
            shapeRenderer.end();
            batch.begin();
        }
    }
    
    private void drawUnitsLabel(Batch batch, float parentAlpha) {
        unitsLabel.setPosition(getX() + getWidth() / 2 - unitsLabel.getPrefWidth() / 2,
                getY() + getHeight() / 5);
        unitsLabel.draw(batch, parentAlpha);
    }

}
