/*
 * Draws a bag of charges: the bag image, then one charge image per model position. All charges use
 * the positive image when the bag's strength is above zero and the negative one otherwise, and
 * they rotate with the actor.
 */
package com.ixrefen.scienceengine.domains.electricity.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.electricity.model.ChargeBag;

import java.util.List;

public class ChargeBagActor extends Science2DActor {

    private TextureRegion textureNegative = AbstractLearningGame.getTextureRegion("electricity/negative");
    private TextureRegion texturePositive = AbstractLearningGame.getTextureRegion("electricity/positive");
    private float chargeWidth;

	private final ChargeBag chargeBag;

    public ChargeBagActor(Science2DBody chargeBag, TextureRegion textureRegion) {
        super(chargeBag, textureRegion);
        this.chargeBag = (ChargeBag) chargeBag;
    }

    @Override
    public void reset() {
        super.reset();
        // The charge size is 0.8 model units converted to view units, recomputed on each reset.
        chargeWidth = getModelCoords().modelToViewScaleX(0.8f);
    }
    
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		List<Vector2> charges = chargeBag.getCharges();
		TextureRegion textureRegion;
		if (chargeBag.getStrength() > 0) {
		    textureRegion = texturePositive;
        } else {
            textureRegion = textureNegative;
        }
		// Drawn in reverse, so the first charge in the list is drawn last and ends up on top.
		for (int i = charges.size()-1; i >= 0; i--) {
			Vector2 charge = charges.get(i);
			// Model positions from -1 to 1 map to 20% to 80% of the actor's size; e.g. x = 1 lands
			// at 0.8 of the width.
			float x = getWidth()/2 + charge.x * 0.6f * getWidth()/2;
			float y = getHeight()/2 + charge.y * 0.6f * getHeight()/2;
            // The origin is given relative to the charge's own corner, so every charge rotates
            // about the actor's origin.
            batch.draw(textureRegion,
                    getX() + x, getY() + y,
                    getOriginX()-x, getOriginY()-y,
                    chargeWidth, chargeWidth, 1, 1, getRotation());
		}
	}
}
