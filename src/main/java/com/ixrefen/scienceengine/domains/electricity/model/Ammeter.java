package com.ixrefen.scienceengine.domains.electricity.model;

import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.circuits.CircuitComponent;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

/**
 * The current twin of Voltmeter: a needle meter in series with the circuit, reading the current
 * through it with (almost) no resistance of its own.
 */
public class Ammeter extends CircuitComponent implements ICircuit.Sink {

	public static final float CURRENT_AMPLITUDE_THRESHOLD = 0.001f;

	private static final float MAX_NEEDLE_ANGLE = 1.4835298f;
	private static final float SMOOTH = 0.75f;
	private static final float DEFAULT_MAX_CURRENT = 2f;

	private static final int N_RMS_SAMPLES = 100;
	private static final float HYSTERESIS = 0.97f;

	private float[] currentRange = new float[] {-DEFAULT_MAX_CURRENT, DEFAULT_MAX_CURRENT};
	private float needleAngle = 0f;
	private Vector3 firstTerminal = new Vector3();
	private Vector3 secondTerminal = new Vector3();
	private float minNeedleAngle;
	private float maxNeedleAngle;
	private boolean isACMode;
	private float rmsAmplitudeSq;
	private float zeroCurrentAngle;
	private AbstractModelConfig<float[]> currentRangeConfig;

	public Ammeter(IScience2DModel model, String id, float x, float y, float angle) {
		super(model, id, ComponentType.Ammeter, x, y, angle);
		// An ideal ammeter: no resistance, so it does not change the current it measures.
		setResistance(0);
		currentRangeConfig = new AbstractModelConfig<float[]>(IModelConfig.ConfigType.VECTOR, this, Parameter.CurrentRange, "I_Range", 
				new float[][] { {-40f, .5f}, {.5f, 40f} }) {
			
			@Override 
			public float[] getValue() {
				return currentRange;
			}

			@Override 
			public void setValue(float[] value) {
				currentRange[0] = value[0];
				currentRange[1] = value[1];
				zeroCurrentAngle = computeNeedleAngle(0f);
			}

			@Override
			public boolean isPossible() {
				return isActive();
			}
		};
		configs.add(currentRangeConfig);
	}

	@Override
	protected IModelConfig<?> addKnownConfig(TutorData.Param param,
			List<IModelConfig<?>> modelConfigs) {
		IModelConfig<?> modelConfig;
		if (Parameter.CurrentRange.name().equals(param.name)) {
			modelConfig = currentRangeConfig;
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
		zeroCurrentAngle = computeNeedleAngle(0);
		minNeedleAngle = needleAngle = maxNeedleAngle = zeroCurrentAngle;
	}
	
	/**
	 * Smooths the needle and lets the min and max markers follow it with hysteresis, as Voltmeter
	 * does.
	 */
	protected void setNeedleAngle(float newNeedleAngle) {
		float clampedNeedleAngle = Clamp.clamp(-MAX_NEEDLE_ANGLE, newNeedleAngle, MAX_NEEDLE_ANGLE);
		needleAngle = SMOOTH * needleAngle  + (1 - SMOOTH) * clampedNeedleAngle;
		maxNeedleAngle = Math.max(maxNeedleAngle, needleAngle);
		maxNeedleAngle = maxNeedleAngle * HYSTERESIS + (1 - HYSTERESIS) * needleAngle;
		maxNeedleAngle = Math.max(maxNeedleAngle, zeroCurrentAngle);
		minNeedleAngle = Math.min(minNeedleAngle, needleAngle);
		minNeedleAngle = minNeedleAngle * HYSTERESIS + (1 - HYSTERESIS) * needleAngle;
		minNeedleAngle = Math.min(minNeedleAngle, zeroCurrentAngle);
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

	private float computeNeedleAngle(float current) {
		float normalizedCurrent = current / currentRangeConfig.getValue()[1];
		if (Math.abs(normalizedCurrent) < CURRENT_AMPLITUDE_THRESHOLD) normalizedCurrent = 0;
		if (isACMode) {
			// Running rms average over about N samples.
			rmsAmplitudeSq = (N_RMS_SAMPLES - 1) * rmsAmplitudeSq + normalizedCurrent * normalizedCurrent;
			rmsAmplitudeSq /= N_RMS_SAMPLES;
			normalizedCurrent = (float) Math.sqrt(rmsAmplitudeSq);
		}
		// A range starting at zero uses the full needle sweep
		return (currentRangeConfig.getValue()[0] == 0f) ? 
			(-MAX_NEEDLE_ANGLE + 2 * normalizedCurrent * MAX_NEEDLE_ANGLE) :
			normalizedCurrent * MAX_NEEDLE_ANGLE;
	}

	@Override
	public void singleStep(float deltaTime) {
		setNeedleAngle(computeNeedleAngle(getCurrent()));
	}

	@Override
	public Vector3 getTerminalPosition(int terminalIndex) {
		// Same layout as Voltmeter, which shares this image.
		return (terminalIndex == 0) ? 
				firstTerminal.set(getPosition()).add(4, -1, 0) :
				secondTerminal.set(getPosition()).add(-4, -1, 0);
	}

	public boolean isACMode() {
		return isACMode;
	}
}
