/*
 * Draws a single charge. It uses the texture it was given or, when none was given, a positive or
 * negative image chosen by the charge's sign.
 */
package com.ixrefen.scienceengine.domains.electricity.view;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.electricity.model.Charge;

public class ChargeActor extends Science2DActor {

    Vector2 lastTouch = new Vector2();
	Vector2 currentTouch = new Vector2();
    private TextureRegion textureNegative = AbstractLearningGame.getTextureRegion("electricity/negative");
    private TextureRegion texturePositive = AbstractLearningGame.getTextureRegion("electricity/positive");
    private final Charge charge;

	public ChargeActor (Science2DBody charge, TextureRegion textureRegion) {
        // A given region is copied so that the actor holds its own instance. Null passes through
        // unchanged, which enables the sign-based fallback in getTextureRegion.
        super(charge, textureRegion != null ? new TextureRegion(textureRegion) : null);
        this.charge = (Charge) charge;
    }

    @Override
    public TextureRegion getTextureRegion() {
        return super.getTextureRegion() != null ? super.getTextureRegion() :
            (charge.getSign() == Charge.Sign.Positive ? texturePositive : textureNegative);
    }
}
