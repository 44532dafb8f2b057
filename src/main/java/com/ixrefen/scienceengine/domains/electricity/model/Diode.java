package com.ixrefen.scienceengine.domains.electricity.model;

import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.circuits.CircuitComponent;

/**
 * Model for a diode: a Sink which conducts current in one direction only.
 **/
public class Diode extends CircuitComponent implements ICircuit.Sink {

	/**
	 * Reused on every call, so a returned vector is overwritten by the next call for the same
	 * index.
	 */
	private Vector3 firstTerminal = new Vector3();
	private Vector3 secondTerminal = new Vector3();
	
	public Diode(IScience2DModel model, String name, float x, float y, float angle) {
		super(model, name, ComponentType.Diode, x, y, angle);
	}

	@Override
	public Vector3 getTerminalPosition(int index) {
		// Terminals sit 4.5 units either side of the position: along x when the angle is exactly
		// 0, otherwise along y. Any nonzero angle is treated as vertical.
		return index == 0 ? 
				firstTerminal.set(getPosition()).add(getAngle() == 0f ? -4.5f : 0, getAngle() == 0f ? 0 : -4.5f, 0) : 
				secondTerminal.set(getPosition()).add(getAngle() == 0f ? 4.5f : 0, getAngle() == 0f ? 0 : 4.5f, 0);
	}
	
	@Override
	public void setCurrent(float netValue) {
		// Positive current passes with almost no resistance,
		// otherwise the diode blocks like an open circuit.
		if (netValue > 0) {
			super.setResistance(1e-8f);
		} else {
			super.setResistance(Float.MAX_VALUE);
		}
	}
}
