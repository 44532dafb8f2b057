/*
 * Draws a capacitor with a red charge bar over its image, filled in proportion to the voltage
 * across it.
 */
package com.ixrefen.scienceengine.domains.electricity.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.electricity.model.Capacitor;

public class CapacitorActor extends Science2DActor {

    private final Capacitor capacitor;

    public CapacitorActor(Science2DBody capacitor, TextureRegion textureRegion) {
        super(capacitor, textureRegion);
        this.capacitor = (Capacitor) capacitor;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        batch.end();
        ShapeRenderer renderer = AbstractLearningGame.getShapeRenderer();
        renderer.setProjectionMatrix(getStage().getCamera().combined);
        renderer.identity();
        // The bar starts 20 units in from the left edge and is 8 units tall, so the offset of 4
        // centers it on the origin's height.
        renderer.translate(getX() + 20, getY() + getOriginY() - 4, 0);
        renderer.begin(ShapeRenderer.ShapeType.Filled);
        renderer.setColor(Color.RED);
        // At MAX_VOLTAGE the bar spans the actor's width less 20 on each side; e.g. a 140-wide
        // actor at half the maximum voltage gets a 50-wide bar.
        renderer.rect(0, 0, (getWidth()-40) * capacitor.getVoltage() / Capacitor.MAX_VOLTAGE, 8);
        renderer.end();
        batch.begin();
        
    }
}
