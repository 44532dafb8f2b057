/*
 * Models a battery as a circuit voltage source with either a fixed DC output or a sine-wave AC
 * output. singleStep computes the drop on each simulation step, and setVoltageDrop stores it and
 * notifies the model only when it moves by more than a small tolerance, which lets
 * ElectricityModel re-solve the circuit. addKnownConfig exposes current type, frequency, maximum
 * voltage, direction and phase as tutor-adjustable settings, and each setting is enabled only for
 * the current type it applies to. Terminal positions are fixed local offsets converted to world
 * coordinates.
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
import com.ixrefen.scienceengine.domains.electricity.model.CurrentSource.CurrentType;
import com.ixrefen.scienceengine.domains.electricity.model.circuits.DynamicBranch;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

public class Battery extends CircuitComponent implements ICircuit.Source, DynamicBranch {
	/**
	 * Voltage changes of 0.01 or less are ignored, so the stored voltage stays the same and no
	 * notification is sent.
	 */
	private final static float TOLERANCE = .01f;
	/**
	 * Because deltaAngle is 2π·frequency/10, one full AC cycle needs an accumulated deltaTime of
	 * 10/frequency, for example 10 at 1 Hz.
	 */
	private static final float MIN_STEPS_PER_CYCLE = 10f;
	private CurrentType currentType = CurrentType.DC;
	/**
	 * When true, DC output is +maxVoltage; when false, it is -maxVoltage.
	 */
	private boolean isNegativeVoltage = true;
	/**
	 * These vectors are reused, so getTerminalPosition returns the same instance on each call,
	 * overwritten with fresh values.
	 */
	private Vector3 firstTerminal = new Vector3();
	private Vector3 secondTerminal = new Vector3();
	private Vector2 pos = new Vector2();
	private float frequency = 1.0f; // in Hz = 1/s
	/**
	 * AC phase in radians; singleStep wraps it back below 2π, and setFrequency resets it to 0.
	 */
	private float acAngle = 0.0f;
	private float deltaAngle = MathUtils.PI2 * frequency / MIN_STEPS_PER_CYCLE;
	private float maxVoltage = 5.0f;
	/**
	 * Because the voltage starts equal to maxVoltage, the setVoltageDrop call in the constructor
	 * sees no change and sends no notification.
	 */
	private float voltage = maxVoltage;
	private float internalResistance;

	public Battery(final IScience2DModel model, String name, float x, float y, float angle) {
		super(model, name, ComponentType.Battery, x, y, angle);
		setVoltageDrop(maxVoltage);
		internalResistance = 0f;
		setResistance(internalResistance);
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
					// Probe mode always switches the battery to DC.
					setCurrentType(CurrentType.DC);
				}

			};
			configs.add(config);
		} else if (Parameter.CurrentFrequency.name().equals(param.name)) {
			// Frequency bounds come from the parameter values, with 0 and 4 given to getRange.
			float[] v = Utils.getRange(param.values, 0f, 4f); // upto 4 Hz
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
					return isActive() && currentType == CurrentType.AC;
				}
			};
			configs.add(config);
		} else if (Parameter.MaxVoltage.name().equals(param.name)) {
			float[] v = Utils.getRange(param.values, 0f, 5);
			config = new AbstractModelConfig<Float>(ConfigType.RANGE, this,
					Parameter.MaxVoltage, "V_max", (Object[]) new Float[]{v[0], v[1]}) {
				@Override
				public Float getValue() {
					return getMaxVoltage();
				}
	
				@Override
				public void setValue(Float value) {
					setMaxVoltage(value);
				}
	
				@Override
				public boolean isPossible() {
					return isActive();
				}
			};
			configs.add(config);
		} else if (Parameter.CurrentDirection.name().equals(param.name)) {
			config = new AbstractModelConfig<Boolean>(ConfigType.TOGGLE, this, Parameter.CurrentDirection, 
					"", (Object[]) new Boolean[]{isNegativeVoltage}) {
				@Override
				public void setValue(Boolean value) {setNegativeVoltage(value);}
				
				@Override
				public Boolean getValue() {
					return isNegativeVoltage;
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
					// Writing the phase directly sends no notification; the new angle takes effect
					// on the next AC step.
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
	

	public void setCurrentType(CurrentType currentType) {
		this.currentType = currentType;
	}
	
	public CurrentType getCurrentType() {
		return currentType;
	}
	
	/**
	 * Keeps the stored value and the component resistance the same, because
	 * getEffectiveVoltageDrop reads getResistance.
	 */
	public void setInternalResistance(float resistance) {
		internalResistance = resistance;
		setResistance(resistance);
	}
	
	public float getInteralResistance() {
		return internalResistance;
	}
	
	public void setFrequency(float frequency) {
		assert(frequency >= 0f && frequency <= 1.0f);
		this.frequency = frequency;
		// Setting the frequency restarts the wave at phase 0; for example, 0.5 Hz gives deltaAngle
		// = 2π·0.5/10 ≈ 0.314.
		this.acAngle = 0.0f;
		this.deltaAngle = MathUtils.PI2 * this.frequency / MIN_STEPS_PER_CYCLE;
	}
	
	public float getFrequency() {
		return this.frequency;
	}
	
	public float getEffectiveVoltageDrop() {
		// Terminal voltage under load; for example, a 5 V drop at 0.5 A through 2 Ω gives 4 V.
		return getVoltageDrop() - (getCurrent() * getResistance());
	}
	
	/**
	 * Nothing is reset here, so the AC phase survives resets.
	 */
	@Override
	public void resetDynamics() {
	}

	@Override
	public void singleStep(float deltaTime) {
		// DC re-applies the fixed drop on every step, which picks up any change to maxVoltage or
		// direction.
		if (currentType == CurrentType.DC) {
			setVoltageDrop(isNegativeVoltage ? maxVoltage : -maxVoltage);
		} else {
			// With zero amplitude, the drop is held at 0 and the phase does not advance.
			if (maxVoltage == 0.0f) {
				setVoltageDrop(0.0f);
			} else {
				acAngle += (deltaAngle * deltaTime);
				if (acAngle >= MathUtils.PI2) {
					// The modulo also handles a large deltaTime that overshoots 2π several times.
					acAngle %= MathUtils.PI2;
				}
				// For example, maxVoltage 5 at acAngle π/2 gives a drop of 5 V.
				setVoltageDrop(maxVoltage * MathUtils.sin(acAngle));
			}
		}
	}

	@Override
	public float getVoltageDrop() {
		return voltage;
	}

	@Override
	public void setVoltageDrop(float voltage) {
		// Small AC increments near a peak can stay under the tolerance, so the previous value is
		// kept until the difference grows past 0.01.
		if (Math.abs(this.voltage - voltage) > TOLERANCE) {
			this.voltage = voltage;
			getModel().notifyCircuitChange(this);
		}
	}

	public void setMaxVoltage(float maxVoltage) {
		// The voltage is not updated here; the new maximum applies on the next singleStep.
		this.maxVoltage = maxVoltage;
	}

	public float getMaxVoltage() {
		return maxVoltage;
	}
	
	public void setNegativeVoltage(boolean negative) {
		if (isNegativeVoltage != negative) {
			isNegativeVoltage = negative;
			setVoltageDrop(isNegativeVoltage ? maxVoltage : -maxVoltage);
			// The model is notified even when setVoltageDrop skipped its own notification, for
			// example when maxVoltage is 0.
			getModel().notifyCircuitChange(this);
		}
	}

	@Override
	public Vector3 getTerminalPosition(int index) {
		// Index 0 maps to local (-5, -4); any other index maps to local (3, -4). The z value is
		// always 0.
		if (index == 0) {
			pos.set(-5f, -4f);
			pos.set(getWorldPoint(pos));
			firstTerminal.set(pos.x, pos.y, 0);
			return firstTerminal;
		} else {
			pos.set(3f, -4f);
			pos.set(getWorldPoint(pos));
			secondTerminal.set(pos.x, pos.y, 0);
			return secondTerminal;
		}
	}

	/**
	 * Time changes are ignored, so the AC phase only advances through singleStep.
	 */
	@Override
	public void setTime(float seconds) {
	}
}
