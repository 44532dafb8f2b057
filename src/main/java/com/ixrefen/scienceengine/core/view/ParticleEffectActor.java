/*
 * Renders a libGDX ParticleEffect as a Science2DActor. It works from its own copy of the effect
 * preloaded in a ParticleEffects constant. Tutor parameters become configs on the body that read
 * or change emitter 0, emissionRate or lifeTime. act advances the effect by delta scaled by the
 * stage speed and emissionRate. The position setters keep the effect at the actor's x and y. The
 * second constructor swaps emitter 0 for an ActorParticleEmitter, whose visibility then follows
 * this actor.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StreamUtils;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A particle effect actor, drawing a copy of one of the {@link ParticleEffects}.
 */
public class ParticleEffectActor extends Science2DActor {
	
	/**
	 * Multiplies the update time in act, so 0 freezes the effect and 0.5 runs it at half speed;
	 * only the Rate config changes it.
	 */
	private float emissionRate = 1; // normalized to 0 to 1
	
	/**
	 * The start value, 60 * 250 = 15000, is only reported by the Time config; it reaches the
	 * emitter's life only when that config's setValue runs.
	 */
	private float lifeTime = 60 * 250; // milliseconds
	
	/**
	 * Each actor owns this copy, so configs that change emitter 0 do not reach other actors built
	 * from the same constant.
	 */
	private final ParticleEffect particleEffect;

	private String particleEffectName;

	/**
	 * Stays null unless the constructor that takes an emitted actor was used.
	 */
	private ActorParticleEmitter actorParticleEmitter;

	/**
	 * Create a particle effect Actor.
	 * @param name name of the actor
	 * @param body body of the actor
	 * @param particleEffectName name of the {@link ParticleEffects} constant to render
	 */
	public ParticleEffectActor(String name, Science2DBody body, String particleEffectName) {
		// No texture region is given, since drawing comes from the particle effect rather than the
		// superclass.
		super(body, null);
		// Copy the already loaded effect of the named {@link ParticleEffects} constant
		ParticleEffects particleEffect = ParticleEffects.valueOf(particleEffectName);
		// The enum's effect must have been set through setParticleEffect before this actor is
		// built; valueOf needs the exact constant name, e.g. "Fire", and throws for any other
		// string.
		this.particleEffect = new ParticleEffect(particleEffect.getParticleEffect());
		this.particleEffectName = particleEffectName;
		setName(name);
	}
	/**
	 * Create a particle effect actor whose first emitter emits copies of another actor.
	 * @param name
	 * @param body
	 * @param particleEffectName name of the particleEffect
	 * @param actor actor emitted as particles
	 * @param science2DController
	 */
	public ParticleEffectActor(String name, Science2DBody body, String particleEffectName,
			Science2DActor actor, IScience2DController science2DController) {
		this(name, body, particleEffectName);
		// Every config below works on emitter 0, so putting the loaded emitter at index 0 lets all
		// of them drive the emitted actor; set replaces an existing entry, so the named effect
		// needs at least one emitter.
		FileHandle effectFile = Gdx.files.internal("images/particleeffects/actor.p");
		actorParticleEmitter = loadEmitter(effectFile, actor, science2DController);		
		particleEffect.getEmitters().set(0, actorParticleEmitter);
	}
	
	public String getTextureName() {
		// Returns the effect name, as this actor has no texture of its own.
		return particleEffectName;
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (actorParticleEmitter != null) {
			actorParticleEmitter.setVisible(visible);
		}
	}

	@Override
	protected IModelConfig<?> addParameter(TutorData.Param param) {
		IModelConfig<?> parameterConfig;
		// Each matched name builds an anonymous config, registers it on the body and returns it;
		// names with no match go to the superclass; every config here reports possible only while
		// the body is active.
		if (CoreParameter.Rate.name().equals(param.name)) {
			parameterConfig = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, getBody(), CoreParameter.Rate, "", 
					new Float[] { 0f, 1f }) {

				@Override
				public Float getValue() {
					return emissionRate;
				}

				@Override
				public void setValue(Float value) {
					emissionRate = value;
				}

				@Override
				public boolean isPossible() {
					return getBody().isActive();
				}
				
			};
			getBody().addConfig(parameterConfig);
		} else if (CoreParameter.Duration.name().equals(param.name)) {
			parameterConfig = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, getBody(), CoreParameter.Duration, "", 
					new Float[] { 0f, 60f }) {

				@Override
				public Float getValue() {
					return particleEffect.getEmitters().get(0).duration;
				}

				@Override
				public void setValue(Float value) {
					// Duration writes emitter 0's duration field directly, within the 0 to 60
					// range given to the config.
					particleEffect.getEmitters().get(0).duration = value;
				}

				@Override
				public boolean isPossible() {
					return getBody().isActive();
				}
				
			};
			getBody().addConfig(parameterConfig);
		} else if (CoreParameter.Generate.name().equals(param.name)) {
			parameterConfig = new AbstractModelConfig<String>(IModelConfig.ConfigType.COMMAND, getBody(), CoreParameter.Generate, "",
					new String[] {}) {

				@Override
				public String getValue() {
					return null;
				}

				@Override
				public void setValue(String value) {
					ParticleEmitter particleEmitter = particleEffect.getEmitters().get(0);
					// A burst as large as the emitter's maximum count; the command's string value
					// is ignored.
					particleEmitter.addParticles(particleEmitter.getMaxParticleCount());
				}

				@Override
				public boolean isPossible() {
					return getBody().isActive();
				}
				
			};
			getBody().addConfig(parameterConfig);
		} else if (CoreParameter.Count.name().equals(param.name)) {
			parameterConfig = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, getBody(), CoreParameter.Count, "",
					new Float[] { 0f, 1000f }) {

				@Override
				public Float getValue() {
					return (float)particleEffect.getEmitters().get(0).getMaxParticleCount();
				}

				@Override
				public void setValue(Float value) {
					final ParticleEmitter particleEmitter = particleEffect.getEmitters().get(0);
					// The float is truncated, so a Count of 2.7 gives a maximum of 2 particles.
					particleEmitter.setMaxParticleCount(value.intValue());
					particleEmitter.addParticles(particleEmitter.getActiveCount());
				}

				@Override
				public boolean isPossible() {
					return getBody().isActive();
				}
				
			};
			getBody().addConfig(parameterConfig);
		} else if (CoreParameter.Continuous.name().equals(param.name)) {
			parameterConfig = new AbstractModelConfig<Boolean>(IModelConfig.ConfigType.TOGGLE, getBody(), CoreParameter.Continuous, "",
					new Boolean[] { true }) {

				// Held by the config and starting as true; it is not read back from the emitter.
				private Boolean isContinuous = true;

				@Override
				public Boolean getValue() {
					return isContinuous;
				}

				@Override
				public void setValue(Boolean value) {
					isContinuous = value;
					ParticleEmitter emitter = particleEffect.getEmitters().get(0);
					emitter.setContinuous(isContinuous);
					emitter.setMaxParticleCount(emitter.getMaxParticleCount());
				}

				@Override
				public boolean isPossible() {
					return getBody().isActive();
				}
				
			};
			getBody().addConfig(parameterConfig);
		} else if (CoreParameter.Time.name().equals(param.name)) {
			// Time is in milliseconds
			parameterConfig = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, getBody(), CoreParameter.Time, "", 
					new Float[] { 0f, 30000f }) {

				@Override
				public Float getValue() {
					return lifeTime;
				}

				@Override
				public void setValue(Float value) {
					lifeTime = value;
					// Low and high of the life are set to the same value, so every new particle
					// lives exactly lifeTime milliseconds, e.g. 5000 for five seconds.
					particleEffect.getEmitters().get(0).getLife().setLow(lifeTime);
					particleEffect.getEmitters().get(0).getLife().setHigh(lifeTime);
				}

				@Override
				public boolean isPossible() {
					return getBody().isActive();
				}
				
			};
			getBody().addConfig(parameterConfig);
		} else {
			return super.addParameter(param);
		}
		return parameterConfig;
	}
	
	/** Loads the emitters of the effect file and returns the last one. */
	private ActorParticleEmitter loadEmitter (FileHandle effectFile, Science2DActor actor, IScience2DController science2DController) {
		// Each pass parses one emitter from the reader, skips a line and takes the next as its
		// only image path. Two more lines are then read, and end of stream on either ends the
		// loop. Only the last emitter parsed is returned, so earlier ones in the file are dropped.
		// An IOException is wrapped with the file name, and the reader is closed in every case.
		InputStream input = effectFile.read();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(input), 512);
			ActorParticleEmitter emitter;
			while (true) {
				emitter = new ActorParticleEmitter(reader, actor, science2DController);
				reader.readLine();
				emitter.setImagePaths(new Array<String>(new String[] {reader.readLine()}));
				if (reader.readLine() == null) break;
				if (reader.readLine() == null) break;
			}
			return emitter;
		} catch (IOException ex) {
			throw new GdxRuntimeException("Error loading effect: " + effectFile, ex);
		} finally {
			StreamUtils.closeQuietly(reader);
		}
	} 
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// super.draw will not be called, as we draw directly from particleEffect
		if (!isVisible()) return;
		// The effect draws at its own position, which setPosition keeps in step with the actor;
		// parentAlpha is not applied.
		particleEffect.draw(batch);
	}
	
	@Override
	public void reset() {
		particleEffect.reset();
		ParticleEmitter particleEmitter = particleEffect.getEmitters().get(0);
		if (particleEmitter instanceof ActorParticleEmitter) {
			ActorParticleEmitter actorParticleEmitter = (ActorParticleEmitter)particleEmitter;
			// After the effect reset, an actor emitter has its current maximum count applied
			// again.
			actorParticleEmitter.setMaxParticleCount(actorParticleEmitter.getMaxParticleCount());
		}
	}
	
	@Override
	public void setX (float x) {
		super.setX(x);
		// Routed through setPosition so that changing one axis also moves the effect.
		setPosition(x, getY());
	}
	
	@Override
	public void setY (float y) {
		super.setY(y);
		setPosition(getX(), y);
	}
	
	@Override
	public void setPosition (float x, float y) {
		super.setPosition(x, y);
		particleEffect.setPosition(x, y);
	}


	
	@Override
	public void act(float delta) {
		super.act(delta);
		// Hidden actors still run super.act but their particles do not advance.
		if (!isVisible()) return;
		float speed = 1;
		if (getStage() instanceof IScience2DView) {
			speed = ((IScience2DView)getStage()).getSpeed();
		}
		// For example, delta 0.016, stage speed 2 and rate 0.5 advance the effect by 0.016
		// seconds; stages that are not an IScience2DView use speed 1.
		particleEffect.update(delta * speed * emissionRate);
	}
}
