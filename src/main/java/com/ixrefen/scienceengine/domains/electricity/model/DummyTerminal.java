/*
 * A circuit sink whose two terminal positions are stored vectors, returned as they are, ignoring
 * the component's position and angle.
 */
package com.ixrefen.scienceengine.domains.electricity.model;

import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.circuits.CircuitComponent;

/**
 * Model for a dummy terminal in a circuit.
 **/
public class DummyTerminal extends CircuitComponent implements ICircuit.Sink {

	private Vector3 firstTerminal = new Vector3();
	private Vector3 secondTerminal = new Vector3();
	
	public DummyTerminal(IScience2DModel model, String name, float x, float y, float angle) {
		super(model, name, ComponentType.DummyTerminal, x, y, angle);
	}

	@Override
	public Vector3 getTerminalPosition(int index) {
		// Index 0 gives the first vector, any other index the second; both are shared instances.
		return index == 0 ? firstTerminal: secondTerminal;
	}
}
