/*
 * Plays its own copy of a libGDX ParticleEffect as a plain scene2d actor: act advances the copy by
 * the frame delta and moves it to the actor's position, and draw renders it.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A particle effect that does not have a body.
 */
public class ParticleEffectNoBody extends Actor {
	
	ParticleEffect particleEffect;

	public ParticleEffectNoBody(ParticleEffect particleEffect) {
		this.particleEffect = new  ParticleEffect(particleEffect);
	}

	@Override
	public void act(float delta) {
		particleEffect.update(delta);
		particleEffect.setPosition(getX(), getY());
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		particleEffect.draw(batch);
	}
}
