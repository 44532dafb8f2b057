/*
 * Models a two-terminal resistive sink placed at a position and angle, with a resistance of 10 set
 * at construction. A tutor param named Resistance becomes a range config that reads and writes
 * this component's resistance, and its setter asks the model to solve the circuit again. Other
 * params go to the parent class. Terminal positions are computed from the position and whether the
 * angle is zero.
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

/**
 * Light-dependent resistor; it starts at 10 ohms, so it behaves as a plain resistor unless its
 * resistance is changed through config.
 */
public class LDR extends CircuitComponent implements ICircuit.Sink {

	/**
	 * Reused on every getTerminalPosition call for this index, so the returned vector is
	 * overwritten by the next lookup.
	 */
	private Vector3 firstTerminal = new Vector3();
	private Vector3 secondTerminal = new Vector3();

	public LDR(IScience2DModel model, String id, 
			float x, float y, float angle) {
		super(model, id, ComponentType.LDR, x, y, angle);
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
		} else {
			modelConfig = super.addKnownConfig(param, modelConfigs);
		}
		return modelConfig;
	}

	@Override
	public Vector3 getTerminalPosition(int terminalIndex) {
		// Only angle 0 counts as horizontal; any other angle puts the terminals 4.5 below and
		// above the position. At angle 0 with position (10, 10), terminal 0 is at (5.5, 8) and
		// terminal 1 is at (14.5, 8).
		return (terminalIndex == 0) ? 
				firstTerminal.set(getPosition()).add(getAngle() == 0f? -4.5f : 0, getAngle() == 0f? -2f : -4.5f, 0) :
				secondTerminal.set(getPosition()).add(getAngle() == 0f? 4.5f : 0, getAngle() == 0f? -2f : 4.5f, 0);
	}
}
