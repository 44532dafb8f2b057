/*
 * Identifies one end of a circuit element by index and holds no position of its own. getPosition
 * asks the element for that index on every call, so it follows the element as it moves. The
 * connecting flag is plain state set by callers and cleared by delete.
 */
package com.ixrefen.scienceengine.core.model.circuits;

import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.model.ICircuit;

/**
 * Terminal number index of a circuit element; its position is the element's terminal position.
 * Named "<element>_T<index+1>", as in circuit data.
 */
public class Terminal implements ITerminal {
	private final ICircuit.CircuitElement circuitElement;
	private final int index;
	private boolean connecting;

	public Terminal(ICircuit.CircuitElement circuitElement, int index) {
		this.circuitElement = circuitElement;
		this.index = index;
	}

	@Override
	public ICircuit.CircuitElement getCircuitElement() {
		return circuitElement;
	}

	@Override
	public Vector3 getPosition() {
		return circuitElement.getTerminalPosition(index);
	}

	@Override
	public void setConnecting(boolean connecting) {
		this.connecting = connecting;
	}

	@Override
	public boolean isConnecting() {
		return connecting;
	}

	@Override
	public int index() {
		return index;
	}

	@Override
	public void delete() {
		connecting = false;
	}

	/** The 1-based terminal number. */
	@Override
	public int getLabel() {
		return index + 1;
	}

	@Override
	public String toString() {
		// For example, index 0 of an element whose name() is S1 gives S1_T1.
		return circuitElement.name() + "_T" + getLabel();
	}
}
