package com.ixrefen.scienceengine.domains.electricity.model;

import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.circuits.CircuitComponent;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

public class Voltmeter extends CircuitComponent implements ICircuit.Sink {

	public static final float VOLTAGE_AMPLITUDE_THRESHOLD = 0.001f;

	private static final float MAX_NEEDLE_ANGLE = 1.4835298f;
	private static final float SMOOTH = 0.75f;
	private static final float DEFAULT_MAX_VOLTAGE = 2f;

	private static final int N_RMS_SAMPLES = 100;
	private static final float HYSTERESIS = 0.97f; // *100 to get percent

	private float[] voltageRange = new float[] {-DEFAULT_MAX_VOLTAGE, DEFAULT_MAX_VOLTAGE};
	private float needleAngle = 0f;
	private Vector3 firstTerminal = new Vector3();
	private Vector3 secondTerminal = new Vector3();
	private float minNeedleAngle;
	private float maxNeedleAngle;
	private boolean isACMode;
	private float rmsAmplitudeSq;

	private float zeroVoltageAngle;

	public Voltmeter(IScience2DModel model, String id, 
			float x, float y, float angle) {
		this(model, id, ComponentType.Voltmeter, Parameter.VoltageRange, "V_Range", x, y, angle);
		// Resistance is made as large as possible so the meter barely loads the circuit.
		setResistance(Float.MAX_VALUE);
	}

	/**
	 * A needle meter whose range is the config of rangeParameter; the Ammeter is one too.
	 */
	protected Voltmeter(IScience2DModel model, String id, ComponentType componentType,
			Parameter rangeParameter, String rangeLabel, float x, float y, float angle) {
		super(model, id, componentType, x, y, angle);
		// Create voltage range configuration
		voltageRangeConfig = new AbstractModelConfig<float[]>(IModelConfig.ConfigType.VECTOR, this, rangeParameter, rangeLabel, 
				new float[][] { {-40f, .5f}, {.5f, 40f} }) {
			
			@Override 
			public float[] getValue() {
				return voltageRange;
			}

			@Override 
			public void setValue(float[] value) {
				// Copied into the existing array because getValue hands out that same array.
				voltageRange[0] = value[0];
				voltageRange[1] = value[1];
				// The zero angle depends on the range and must be recomputed whenever the range
				// changes.
				zeroVoltageAngle = computeZeroVoltageAngle();
			}

			@Override
			public boolean isPossible() {
				return isActive();
			}
		};
		configs.add(voltageRangeConfig);
	}

	private AbstractModelConfig<float[]> voltageRangeConfig;

	@Override
	protected IModelConfig<?> addKnownConfig(TutorData.Param param,
			List<IModelConfig<?>> modelConfigs) {
		IModelConfig<?> modelConfig;
		if (voltageRangeConfig.getParameter().name().equals(param.name)) {
			modelConfig = voltageRangeConfig;
		} else if (Parameter.ACMode.name().equals(param.name)) {
			modelConfig = new AbstractModelConfig<Boolean>(IModelConfig.ConfigType.TOGGLE, this,
					Parameter.ACMode, "", new Boolean[] {false}) {
	
				@Override 
				public void setValue(Boolean value) {
					isACMode = value;
				}
	
				@Override 
				public Boolean getValue() {
					return isACMode;
				}
	
				@Override
				public boolean isPossible() {
					return isActive();
				}
			};
			modelConfigs.add(modelConfig);
		} else {
			modelConfig = super.addKnownConfig(param, modelConfigs);
		}
		return modelConfig;
	}
	
	@Override
	public void reset() {
		super.reset();
		zeroVoltageAngle = computeZeroVoltageAngle();
		// After a reset, the needle and both extremes rest at the zero reading.
		minNeedleAngle = needleAngle = maxNeedleAngle = zeroVoltageAngle;
	}
	
	private float computeZeroVoltageAngle() {
		return (voltageRangeConfig.getValue()[0] == 0f) ? -MAX_NEEDLE_ANGLE : 0f;
	}
	
	protected void setNeedleAngle(float newNeedleAngle) {
		// Clamp needle angle into range
		float clampedNeedleAngle = Clamp.clamp(-MAX_NEEDLE_ANGLE, newNeedleAngle, MAX_NEEDLE_ANGLE);
		// Don't allow needle to move too quickly
		// This is necessary since otherwize the needle keeps dancing with the
		// current which makes it harder to read meaningful measurements
		needleAngle = SMOOTH * needleAngle  + (1 - SMOOTH) * clampedNeedleAngle;
		maxNeedleAngle = Math.max(maxNeedleAngle, needleAngle);
		// The peak marker follows the needle upward immediately, then decays 3% per step back
		// toward it.
		maxNeedleAngle = maxNeedleAngle * HYSTERESIS + (1 - HYSTERESIS) * needleAngle;
		// Can't be less than zero readings angle in case of negative voltage range
		maxNeedleAngle = Math.max(maxNeedleAngle, zeroVoltageAngle);
		minNeedleAngle = Math.min(minNeedleAngle, needleAngle);
		// The trough marker works the same way in the downward direction.
		minNeedleAngle = minNeedleAngle * HYSTERESIS + (1 - HYSTERESIS) * needleAngle;
		// Can't be more than zero readings angle in case of positive voltage range
		minNeedleAngle = Math.min(minNeedleAngle, zeroVoltageAngle);
	}

	public float getMinNeedleAngle() {
		return minNeedleAngle;
	}
	
	public float getMaxNeedleAngle() {
		return maxNeedleAngle;
	}

	public float getNeedleAngle() {
		return needleAngle;
	}

	protected float computeNeedleAngle(float voltage) {
		// Voltage is divided by the upper bound of the range. For example, 1V on the default range
		// of ±2 gives 0.5.
		float normalizedVoltage = voltage / voltageRangeConfig.getValue()[1];
		// Readings below 0.1% of full scale are snapped to zero.
		if (Math.abs(normalizedVoltage) < VOLTAGE_AMPLITUDE_THRESHOLD) normalizedVoltage = 0;
		// Running rms average over about N samples.
		if (isACMode) {
			// Exponential mean of squares weighted 99 to 1. Because it is square-rooted
			// afterwards, AC mode never gives a negative reading. Every call feeds this average.
			rmsAmplitudeSq = (N_RMS_SAMPLES - 1)*rmsAmplitudeSq + normalizedVoltage*normalizedVoltage;
			rmsAmplitudeSq /= N_RMS_SAMPLES;
			normalizedVoltage = (float) Math.sqrt(rmsAmplitudeSq);
		}
		// A range starting at zero uses the full needle sweep
		return (voltageRangeConfig.getValue()[0] == 0f) ? 
			(-MAX_NEEDLE_ANGLE + 2*normalizedVoltage*MAX_NEEDLE_ANGLE) :
			normalizedVoltage*MAX_NEEDLE_ANGLE;
	}

	@Override
	public void singleStep(float deltaTime) {
		setNeedleAngle(computeNeedleAngle(getVoltageDrop()));
	}

	@Override
	public Vector3 getTerminalPosition(int terminalIndex) {
		// Terminal 0 sits on the right and terminal 1 on the left, regardless of angle.
		return (terminalIndex == 0) ? 
				firstTerminal.set(getPosition()).add(4, -1, 0) :
				secondTerminal.set(getPosition()).add(-4, -1, 0);
	}

	public boolean isACMode() {
		return isACMode;
	}

}
