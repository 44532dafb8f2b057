/*
 * Models a light bulb sink with a resistance of 5, whose glow intensity follows the size of its
 * current. Intensity is recomputed on each simulation step and whenever a different current is
 * set. Each recomputation blends the new target into the old value, so the glow rises and falls
 * gradually. Tutor configs can set a maximum current that the current must be close to for the
 * bulb to light, and a light colour chosen from four names.
 */
package com.ixrefen.scienceengine.domains.electricity.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.circuits.CircuitComponent;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

public class Lightbulb extends CircuitComponent implements ICircuit.Sink {
	private Vector3 firstTerminal = new Vector3();
	private Vector3 secondTerminal = new Vector3();
	private Color lightColor = Color.YELLOW;
	private float intensity;
	/**
	 * Zero means no limit, because setIntensity applies the near-maximum test only when this is
	 * non-zero.
	 */
	private float maxCurrent;

	public static final double CURRENT_AMPLITUDE_THRESHOLD = 0.01;
	public Lightbulb(IScience2DModel model, String id,
					 float x, float y, float angle) {
		super(model, id, ComponentType.Lightbulb, x, y, angle);
		setResistance(5);
	}

	@Override
	protected IModelConfig<?> addKnownConfig(TutorData.Param param,
			List<IModelConfig<?>> modelConfigs) {
		IModelConfig<?> modelConfig;
		if (Parameter.MaxCurrent.name().equals(param.name)) {
			float[] v = Utils.getRange(param.values, 0, 5);
			modelConfig = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
					Parameter.MaxCurrent, "I_max", new Float[] {v[0], v[1]}) {
	
				@Override 
				public Float getValue() {
					return maxCurrent;
				}
	
				@Override 
				public void setValue(Float value) {
					maxCurrent = value;
				}
	
				@Override
				public boolean isPossible() {
					return isActive();
				}
			};
			modelConfigs.add(modelConfig);
		} else if (CoreParameter.LightColor.name().equals(param.name)) {
			modelConfig = new AbstractModelConfig<String>(IModelConfig.ConfigType.LIST, this,
					CoreParameter.LightColor, "", new String[] { "Yellow", "Red", "Blue", "Green" }) {
	
				@Override 
				public String getValue() {
					Color c = getLightColor();
					// Only the four preset colours are reported by name; any other colour comes
					// back as "#" followed by the colour's toString text.
					return Color.RED.equals(c) ? "Red" : 
						Color.GREEN.equals(c)? "Green" :
						Color.BLUE.equals(c)? "Blue" : 
						Color.YELLOW.equals(c)? "Yellow" :
						"#" + getLightColor().toString();
				}
	
				@Override 
				public void setValue(String colorStr) {
	
					setLightColor(ScreenUtils.colorFromColorName(colorStr));
				}
	
				@Override
				public boolean isPossible() {
					return isActive();
				}
	
				@Override
				public boolean hasProbeMode() {
					return true;
				}
	
				// Probe mode puts the bulb back to its starting yellow colour.
				@Override
				public void setProbeMode() {
					setLightColor(Color.YELLOW);
				}
	
			};
			modelConfigs.add(modelConfig);
		} else {
			modelConfig = super.addKnownConfig(param, modelConfigs);
		}
		return modelConfig;
	}

	public Color getLightColor() {
		return lightColor;
	}

	public void setLightColor(Color c) {
		this.lightColor = c;
	}

	public float getIntensity() {
		return intensity;
	}

	/**
	 * Holds the current from the previous setIntensity call, so that a change of sign can be
	 * detected.
	 */
	private float previousCurrent = 0.0f;
	private void setIntensity() {
		float current = getCurrent();
		float newIntensity;
		// No light when the current reverses direction or is too small
		if (Math.signum(current) == -Math.signum(previousCurrent)) newIntensity = 0.0f;
		else if (Math.abs(current) < CURRENT_AMPLITUDE_THRESHOLD) newIntensity = 0.0f;
		else newIntensity = Math.abs(current);
		// When a maximum is set, the current's size must be within 10% of it. For maxCurrent 2, a
		// current of 1.9 gives 0.05 and keeps its light, while 1.7 gives 0.15 and goes dark.
		if (maxCurrent != 0.0f && Math.abs(maxCurrent - Math.abs(current))/maxCurrent > 0.1f) newIntensity = 0f;
		// Don't allow intensity to change too quickly
		// This is necessary since otherwize the bulb keeps dancing with the
		// current which makes it hard for the eye to focus.
		intensity = SMOOTH * intensity + (1 - SMOOTH) * newIntensity;
		previousCurrent = current;
	}
	private static final float SMOOTH = 0.75f;

	@Override
	public void singleStep(float deltaTime) {
		setIntensity();
	}

	@Override
	public void setCurrent(float current) {
		// Only a changed current triggers a recomputation here, so setting the same value again
		// adds no extra smoothing step.
		if (getCurrent() != current) {
			super.setCurrent(current);
			setIntensity();
		}
	}

	@Override
	public Vector3 getTerminalPosition(int terminalIndex) {
		// These offsets ignore the angle, so the terminals sit in the same place at every
		// rotation.
		return (terminalIndex == 0) ? 
				firstTerminal.set(getPosition()).add(1.75f, -4.75f, 0) :
				secondTerminal.set(getPosition()).add(0, -7.25f, 0);
	}

	public float getMaxCurrent() {
		return maxCurrent;
	}
}
