/*
 * Models a nucleus that raises a Decay event at random. Each simulateStep call adds elapsed time,
 * and once a full second has built up, a random draw is compared with a chance derived from the
 * half life. addParameter exposes the half life as an adjustable range and Decay as an event
 * parameter, each possible only while the body is active.
 */
package com.ixrefen.scienceengine.domains.modernphysics.model;

import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.utils.Rand;
import com.ixrefen.scienceengine.tutor.TutorData;

/**
 * A radioactive nucleus which decays randomly according to its half life.
 */
public class Radioactive extends Science2DBody {
	/**
	 * Elapsed seconds not yet used for a decay check, carried over between calls.
	 */
	private float timeQuantum;
	private float halfLifeSeconds  = 1;
	
	public Radioactive(IScience2DModel model, String name, float x, float y, float angle) {
		super(model, name, ComponentType.Radioactive, x, y, angle);
	}

	@Override
	public IModelConfig<?> addParameter(TutorData.Param param) {
		IModelConfig<?> config;
		if (Parameter.HalfLife.name().equals(param.name)) {
			// Bounds of 1 to 10000 seconds keep the per-second chance 0.5/halfLife between 0.5 and
			// 0.00005.
			config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this, Parameter.HalfLife,
					"", new Float[] {1f, 10000f}) {
				@Override
				public Float getValue() {
					return Radioactive.this.getHalfLifeSeconds();
				}

				@Override
				public void setValue(Float value) {
					Radioactive.this.setHalfLifeSeconds(value);
				}

				@Override
				public boolean isPossible() {
					return Radioactive.this.isActive();
				}
			};
			addConfig(config);
		} else if (Parameter.Decay.name().equals(param.name)) {
			config = new AbstractModelConfig<String>("", this, Parameter.Decay, "") {
				@Override
				public boolean isPossible() {
					return Radioactive.this.isActive();
				}
			};
			addConfig(config);
		} else {
			// Parameter names other than HalfLife and Decay go to the base body.
			config = super.addParameter(param);
		}
		return config;
	}

	@Override
	public void simulateStep(float dt) {
		timeQuantum += dt;
		// Only one second is taken off per call, so a call makes at most one draw and any surplus
		// from a large dt carries into later calls.
		if (timeQuantum < 1) return;
		timeQuantum -= 1;
		// Compute probability for this time quantum
		// For a radioactive nucleus with half life, 
		// Probability of decay over timePeriod HalfLife is 0.5
		// => probability over 1 sec = 1/(2 * HalfLife)
		float probabilityOfDecayIn1Sec = 0.5f/halfLifeSeconds;
		// For example, a half life of 10 gives 0.05, so about one check in twenty fires Decay.
		if (Rand.random() <= probabilityOfDecayIn1Sec) {
			notifyEvent(Parameter.Decay, true);
		}
	}

	public float getHalfLifeSeconds() {
		return halfLifeSeconds;
	}

	public void setHalfLifeSeconds(float halfLifeSeconds) {
		this.halfLifeSeconds = halfLifeSeconds;
	}
}
