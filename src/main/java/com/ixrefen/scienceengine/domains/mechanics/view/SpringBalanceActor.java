/*
 * Draws a spring balance in three layers: a spring texture that shortens and shifts with the
 * model's extension, the balance body texture over it, and a pointer on top that moves with the
 * same offset.
 */
package com.ixrefen.scienceengine.domains.mechanics.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.mechanics.model.SpringBalance;

/**
 * View rep of SpringBalance.
 */
public class SpringBalanceActor extends Science2DActor {

	private final TextureRegion spring;
	private final TextureRegion pointer;
	private final Fixture FixtureSpring;
	private final Fixture FixturePointer;
	private SpringBalance springBalance;

	public SpringBalanceActor(SpringBalance body,
			TextureRegion textureRegion) {
		super(body, textureRegion);
		spring = AbstractLearningGame.getTextureRegion("mechanics/springbalancespring");
		pointer = AbstractLearningGame.getTextureRegion("mechanics/springbalancepointer");
		FixtureSpring = new Fixture("", 
				FixtureType.Scale, 
				Fixture.XAlign.CENTER(15), Fixture.YAlign.MIDDLE(-80), 111, 200, 
				-1, Color.CLEAR);
		FixturePointer = new Fixture("", 
				FixtureType.Scale, 
				Fixture.XAlign.CENTER(15), Fixture.YAlign.MIDDLE(60), 65, 21, 
				-1, Color.CLEAR);
		this.springBalance = body;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// getExtension can latch the balance's lost-elasticity flag, so drawing also updates model
		// state; the scaled value times 50 gives the offset used below.
		float extn =  (ScreenCoords.getScaledY(springBalance.getExtension()))*50;
		// For an offset of 10, the spring's bottom rises by 8 and its height shrinks by 10, so its
		// top edge moves down by 2.
		batch.draw(spring,
				getX() + FixtureSpring.getX(getWidth(), FixtureSpring.getWidth())-5,
				getY() + FixtureSpring.getY(getHeight(), FixtureSpring.getHeight()) + 0.8f*extn,
				0, 0, 
				FixtureSpring.getWidth(), FixtureSpring.getHeight() - extn,
				1, 1, 
				0);
		
		batch.draw(getTextureRegion(),
				getX(), getY(), 
				0, 0, 
				getWidth(), getHeight(), 
				1, 1, 
				0);
		// Drawn last so it sits above the body, rising by the full offset while the spring's
		// bottom rises by only 0.8 of it.
		batch.draw(pointer,
				getX() + FixturePointer.getX(getWidth(), FixturePointer.getWidth()),
				getY() + FixturePointer.getY(getHeight(), FixturePointer.getHeight()) + extn,
				0, 0, 
				FixturePointer.getWidth(), FixturePointer.getHeight(), 
				1, 1, 
				0);
	}
	
}
