/*
 * Produces the current that the circuit solver treats as a fixed injection. In DC mode it is plus
 * or minus maxCurrent, depending on direction; in AC mode it is a sine of acAngle, which advances
 * each singleStep. Tutor configs change type, frequency, amplitude, direction and phase, and which
 * of them are offered depends on the current type. Every change reaches the circuit only through
 * setCurrent, which notifies the model when the value moves by more than TOLERANCE.
 */
package com.ixrefen.scienceengine.domains.electricity.model;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig.ConfigType;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.circuits.CircuitComponent;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

/**
 * Current source with DC or AC output, the current twin of Battery; any current change that
 * exceeds TOLERANCE notifies the model, which re-solves the circuit.
 */
public class CurrentSource extends CircuitComponent implements ICircuit.Source {

	public static enum CurrentType { DC, AC }

	/**
	 * Changes of 0.01 or less are dropped; for example, going from 5.0 to 4.995 leaves the stored
	 * current at 5.0 and skips the re-solve.
	 */
	private final static float TOLERANCE = .01f;
	private static final float MIN_STEPS_PER_CYCLE = 10f;
	private CurrentType currentType = CurrentType.DC;
	private boolean isPositiveCurrent = true;
	private Vector3 firstTerminal = new Vector3();
	private Vector3 secondTerminal = new Vector3();
	private Vector2 pos = new Vector2();
	private float frequency = 1.0f; // in Hz = 1/s
	private float acAngle = 0.0f;
	/**
	 * Phase advance per second of simulated time: with frequency 1 and deltaTime 1, each step adds
	 * 2*PI/10 (about 0.628 rad), so one cycle takes 10 steps.
	 */
	private float deltaAngle = MathUtils.PI2 * frequency / MIN_STEPS_PER_CYCLE;
	private float maxCurrent = 5.0f;
	/**
	 * Starts at maxCurrent, matching the default of DC with a positive direction.
	 */
	private float current = maxCurrent;

	public CurrentSource(IScience2DModel model, String name, float x, float y, float angle) {
		super(model, name, ComponentType.CurrentSource, x, y, angle);
	}

	@Override
	protected IModelConfig<?> addKnownConfig(TutorData.Param param, List<IModelConfig<?>> configs) {
		final IModelConfig<?> config;
		if (Parameter.CurrentType.name().equals(param.name)) {
			config = new AbstractModelConfig<CurrentType>(ConfigType.LIST, this, Parameter.CurrentType, 
					"", (Object[]) CurrentType.values()) {
				@Override
				public CurrentType getValue() {
					return getCurrentType();
				}

				@Override
				public void setValue(CurrentType value) {
					setCurrentType(value);
				}

				@Override
				public boolean isPossible() {
					return isActive();
				}
				
				@Override
				public boolean hasProbeMode() {
					return true;
				}
				
				@Override
				public void setProbeMode() {
					// In probe mode the source falls back to steady DC.
					setCurrentType(CurrentType.DC);
				}
			};
			configs.add(config);
		} else if (Parameter.CurrentFrequency.name().equals(param.name)) {
			float[] v = Utils.getRange(param.values, 0f, 1f);
			config = new AbstractModelConfig<Float>(ConfigType.RANGE, this,
					Parameter.CurrentFrequency, "f", (Object[]) new Float[]{v[0], v[1]}) {
				@Override
				public Float getValue() {
					return getFrequency();
				}

				@Override
				public void setValue(Float value) {
					setFrequency(value);
				}

				@Override
				public boolean isPossible() {
					// Frequency and phase matter only for AC and direction only for DC, so each
					// config is offered just in that mode.
					return isActive() && currentType == CurrentType.AC;
				}
			};
			configs.add(config);
		} else if (Parameter.MaxCurrent.name().equals(param.name)) {
			float[] v = Utils.getRange(param.values, 0f, 5f);
			config = new AbstractModelConfig<Float>(ConfigType.RANGE, this,
					Parameter.MaxCurrent, "I_max", (Object[]) new Float[]{v[0], v[1]}) {
				@Override
				public Float getValue() {
					return getMaxCurrent();
				}
	
				@Override
				public void setValue(Float value) {
					setMaxCurrent(value);
				}
	
				@Override
				public boolean isPossible() {
					return isActive();
				}
			};
			configs.add(config);
		} else if (Parameter.CurrentDirection.name().equals(param.name)) {
			config = new AbstractModelConfig<Boolean>(ConfigType.TOGGLE, this, Parameter.CurrentDirection, 
					"", (Object[]) new Boolean[]{isPositiveCurrent}) {
				@Override
				public void setValue(Boolean value) {
					setPositiveCurrent(value);
				}
				
				@Override
				public Boolean getValue() {
					return isPositiveCurrent;
				}

				@Override
				public boolean isPossible() {
					return isActive() && currentType == CurrentType.DC;
				}
			};
			configs.add(config);
		} else if (Parameter.Phase.name().equals(param.name)) {
			config = new AbstractModelConfig<Float>(ConfigType.RANGE, this,
					Parameter.Phase, "\\phi", (Object[]) new Float[]{0.0f, MathUtils.PI2}) {
				@Override
				public Float getValue() {
					return acAngle;
				}
	
				@Override
				public void setValue(Float value) {
					// Written directly with no notification; the new phase shows at the next
					// singleStep.
					acAngle = value;
				}
	
				@Override
				public boolean isPossible() {
					return isActive() && currentType == CurrentType.AC;
				}
			};
			configs.add(config);
		} else {
			config = super.addKnownConfig(param, configs);
		}
		return config;
	}

	public CurrentType getCurrentType() {
		return currentType;
	}

	public void setCurrentType(CurrentType currentType) {
		// No current is set here: the new type takes effect at the next singleStep, and AC resumes
		// from the stored acAngle.
		this.currentType = currentType;
	}

	public float getFrequency() {
		return frequency;
	}

	/**
	 * Changing the frequency restarts the AC wave at phase zero.
	 */
	public void setFrequency(float frequency) {
		this.frequency = frequency;
		this.acAngle = 0.0f;
		this.deltaAngle = MathUtils.PI2 * frequency / MIN_STEPS_PER_CYCLE;
	}

	public float getMaxCurrent() {
		return maxCurrent;
	}

	/**
	 * The new amplitude takes effect at the next singleStep.
	 */
	public void setMaxCurrent(float maxCurrent) {
		this.maxCurrent = maxCurrent;
	}

	public void setPositiveCurrent(boolean positive) {
		isPositiveCurrent = positive;
		// Applies at once even in AC mode, where the next singleStep overwrites it with the sine
		// value.
		setCurrent(isPositiveCurrent ? maxCurrent : -maxCurrent);
	}

	@Override
	public void singleStep(float deltaTime) {
		if (currentType == CurrentType.DC) {
			setCurrent(isPositiveCurrent ? maxCurrent : -maxCurrent);
		} else if (maxCurrent == 0.0f) {
			// With zero amplitude the phase is frozen and the current is pinned to 0.
			setCurrent(0.0f);
		} else {
			acAngle += (deltaAngle * deltaTime);
			// Wraps the phase back into [0, 2*PI) so it stays bounded; for example, 6.5 becomes
			// about 0.217.
			if (acAngle >= MathUtils.PI2) {
				acAngle %= MathUtils.PI2;
			}
			// Example: maxCurrent 5 at acAngle PI/2 gives 5, and at PI it gives about 0.
			setCurrent(maxCurrent * MathUtils.sin(acAngle));
		}
	}

	/**
	 * The current this source drives from terminal 0 to terminal 1.
	 */
	@Override
	public float getCurrent() {
		return current;
	}

	/**
	 * Only a change larger than TOLERANCE is stored and reported to the model.
	 */
	@Override
	public void setCurrent(float current) {
		// The comparison is against the stored value, not the last requested one, so a slow drift
		// still triggers once the total change exceeds TOLERANCE.
		if (Math.abs(this.current - current) > TOLERANCE) {
			this.current = current;
			getModel().notifyCircuitChange(this);
		}
	}

	@Override
	public Vector3 getTerminalPosition(int index) {
		// Same layout as Battery, which shares this image.
		if (index == 0) {
			// The local offsets (-5, -4) and (3, -4) are turned into world points, with pos reused
			// as scratch.
			pos.set(getWorldPoint(pos.set(-5f, -4f)));
			// The returned vectors are fields reused on every call, so a caller that keeps one
			// sees it overwritten by the next call for the same index.
			return firstTerminal.set(pos.x, pos.y, 0);
		}
		// Any index other than 0 yields the second terminal.
		pos.set(getWorldPoint(pos.set(3f, -4f)));
		return secondTerminal.set(pos.x, pos.y, 0);
	}
}
