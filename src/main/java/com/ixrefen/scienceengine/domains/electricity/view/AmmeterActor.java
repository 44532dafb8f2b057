/*
 * Draws an ammeter: the base image, a needle rotated to the model's needle angle, and a units
 * label. In DC mode it also draws two white lines marking the needle's minimum and maximum angles.
 * The needle and label go through the sprite batch, while the limit lines use a ShapeRenderer, so
 * the batch is paused around them. The label text is chosen from the AC mode only on reset.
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
import com.ixrefen.scienceengine.domains.electricity.model.Ammeter;

public class AmmeterActor extends Science2DActor {

    private final Ammeter ammeter;
    private final Label unitsLabel;
    private final TextureRegion needle = AbstractLearningGame.getTextureRegion("electricity/ammeterneedle");
    private final float assetScale = AbstractLearningGame.getAssetScale();
    /**
     * The meter size is twice the needle region, scaled by the asset scale and then to screen
     * coordinates. It is fixed once, when the actor is built.
     */
    private final float meterWidth = ScreenCoords.getScaledX(needle.getRegionWidth() * assetScale * 2);
    private final float meterHeight = ScreenCoords.getScaledY(needle.getRegionHeight() * assetScale * 2);
    
    public AmmeterActor(Science2DBody ammeter, TextureRegion textureRegion) {
        super(ammeter, textureRegion);
        this.ammeter = (Ammeter) ammeter;
        unitsLabel = new Label("", AbstractLearningGame.getInstance().getSkin(), "title-small", Color.DARK_GRAY);
    }

    @Override
    public void reset() {
        super.reset();
        unitsLabel.setText(ammeter.isACMode() ? "AC Amps" : "Amps");
    }
    
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The model angle is in radians. Negating it makes a positive angle turn the needle
        // clockwise, since the batch rotates counterclockwise in degrees.
        float needleAngle = -ammeter.getNeedleAngle() * MathUtils.radiansToDegrees;
        batch.draw(needle,
                getX() + getOriginX() - meterWidth/2,
                getY() + getOriginY() - meterWidth/2,
                meterWidth/2,
                meterWidth/2,
                meterWidth,
                meterHeight,
            1, 1, needleAngle);
        drawUnitsLabel(batch, parentAlpha);
        // The batch must be ended before the ShapeRenderer begins and restarted afterwards,
        // because only one of them can draw at a time.
        if (!ammeter.isACMode()) {
            batch.end();
            ShapeRenderer renderer = AbstractLearningGame.getShapeRenderer();
            renderer.setProjectionMatrix(getStage().getCamera().combined);
            renderer.identity();
            // Adds the parent's position so that the lines start at the meter's origin in stage
            // coordinates.
            renderer.translate(getParent().getX() + getX() + getOriginX(),
                    getParent().getY() + getY() + getOriginY(), 0);
            renderer.setColor(Color.WHITE);
            renderer.begin(ShapeRenderer.ShapeType.Line);
            // sin gives x and cos gives y, so angles are measured from straight up toward the
            // right; an angle of zero gives a vertical line of length meterHeight.
            float minX = MathUtils.sin(ammeter.getMinNeedleAngle()) * meterHeight;
            float minY = MathUtils.cos(ammeter.getMinNeedleAngle()) * meterHeight;
            float maxX = MathUtils.sin(ammeter.getMaxNeedleAngle()) * meterHeight;
            float maxY = MathUtils.cos(ammeter.getMaxNeedleAngle()) * meterHeight;
            renderer.line(0, 0, minX, minY);
            renderer.line(0, 0, maxX, maxY);
            renderer.end();
            batch.begin();
        }
    }

	private void drawUnitsLabel(Batch batch, float parentAlpha) {
		unitsLabel.setPosition(
                getX() + getWidth()/2 - unitsLabel.getPrefWidth()/2,
                getY() + getHeight()/5);
        unitsLabel.draw(batch, parentAlpha);
	}
}
