/*
 * Models a resistor sink with a resistance of 10 set at construction and a flag for showing its
 * label. A tutor param named Resistance or ShowLabel becomes a config that reads and writes this
 * component, and the Resistance setter also asks the model to solve the circuit again. Other
 * params go to the parent class. Terminal positions follow from the position and whether the angle
 * is zero.
 */
package com.ixrefen.scienceengine.domains.electricity.model;

import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.circuits.CircuitComponent;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

public class Resistor extends CircuitComponent implements ICircuit.Sink {

	private Vector3 firstTerminal = new Vector3();
	private Vector3 secondTerminal = new Vector3();
	/**
	 * Starts visible; it changes only through setShowLabel, which the ShowLabel toggle config
	 * calls.
	 */
	private Boolean showLabel = true;

	public Resistor(IScience2DModel model, String id, 
			float x, float y, float angle) {
		super(model, id, ComponentType.Resistor, x, y, angle);
		setResistance(10);
	}

	@Override
	protected IModelConfig<?> addKnownConfig(TutorData.Param param,
			List<IModelConfig<?>> modelConfigs) {
		IModelConfig<?> modelConfig;
		if (CoreParameter.Resistance.name().equals(param.name)) {
			// The slider bounds come from the param's values through getRange, with 0 and 100
			// passed as its other arguments.
			float[] v = Utils.getRange(param.values, 0, 100);
			modelConfig = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
					CoreParameter.Resistance, "\\Omega", new Float[] {v[0], v[1]}) {
	
				@Override 
				public Float getValue() {
					return getResistance();
				}
	
				@Override 
				public void setValue(Float value) {
					setResistance(value);
					// The circuit is solved again for the new resistance
					getModel().notifyCircuitChange(null);
				}
	
				@Override
				public boolean isPossible() {
					return isActive();
				}
			};
			modelConfigs.add(modelConfig);
		} else if (Parameter.ShowLabel.name().equals(param.name)) {
			modelConfig = new AbstractModelConfig<Boolean>(IModelConfig.ConfigType.TOGGLE, this,
					Parameter.ShowLabel, "", new Boolean[] {true}) {
	
				@Override 
				public Boolean getValue() {
					return isShowLabel();
				}
	
				@Override 
				public void setValue(Boolean value) {
					setShowLabel(value);
				}
	
				@Override
				public boolean isPossible() {
					return isActive();
				}
			};
			modelConfigs.add(modelConfig);
		} else {
			// Any param name not matched above is handled by the parent class, and its result is
			// returned unchanged.
			modelConfig = super.addKnownConfig(param, modelConfigs);
		}
		return modelConfig;
	}

	public Boolean isShowLabel() {
		return showLabel;
	}

	public void setShowLabel(Boolean showLabel) {
		this.showLabel = showLabel;
	}

	@Override
	public Vector3 getTerminalPosition(int terminalIndex) {
		// At angle 0 the terminals lie 4.5 left and right at the same height, for example (5.5,
		// 10) and (14.5, 10) for position (10, 10). At any other angle they lie 4.5 below and
		// above.
		return (terminalIndex == 0) ? 
				firstTerminal.set(getPosition()).add(getAngle() == 0f? -4.5f : 0f, getAngle() == 0f? 0 : -4.5f, 0) :
				secondTerminal.set(getPosition()).add(getAngle() == 0f? 4.5f : 0, getAngle() == 0f? 0 : 4.5f, 0);
	}
}
