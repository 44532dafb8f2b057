package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;

/**
 * Named particle effects, each holding its file name and the loaded effect.
 */
public enum ParticleEffects {
	Balloons("balloons"),
	Bomb("bomb"),
	Fire("fire"),
	Smoke("smoke"),
	Stars("stars"),
	Bulb("bulbs"),
	Actor("actor");
	
	/**
	 * Null until setParticleEffect is called. ParticleEffectActor copies this value, so it must be
	 * loaded first.
	 */
	private ParticleEffect particleEffect;
	public final String fileName;

	ParticleEffects(String filename) {
		this.fileName = filename;
	}
	
	public void setParticleEffect(ParticleEffect particleEffect) {
		this.particleEffect = particleEffect;
	}
	
	public ParticleEffect getParticleEffect() {
		return particleEffect;
	}
}
