/*
 * Models a three-terminal resistive sink with a resistance of 10 set at construction. Indices 0
 * and 1 return the parent's terminals, and any higher index returns the extra base terminal, which
 * is built with index 2. The positions of all three terminals depend on whether the angle is zero.
 */
package com.ixrefen.scienceengine.domains.electricity.model;

import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.circuits.CircuitComponent;
import com.ixrefen.scienceengine.core.model.circuits.ITerminal;
import com.ixrefen.scienceengine.core.model.circuits.Terminal;

/**
 * Transistor is a circuit component with a third terminal,
 * the base junction, in addition to the two regular terminals.
 */
public class Transistor extends CircuitComponent implements ICircuit.Sink {
	/**
	 * One reused vector per terminal index, overwritten on each position lookup for that index.
	 */
	private Vector3[] terminals = {new Vector3(), new Vector3(), new Vector3()};
	private Terminal baseJunction;

	public Transistor(IScience2DModel model, String id, float x, float y, float angle) {
		super(model, id, ComponentType.Transistor, x, y, angle);
		setResistance(10);
		baseJunction = new Terminal(this, 2);
	}

	@Override
	public ITerminal getTerminal(int terminalIndex) {
		if (terminalIndex <= 1) 
			return super.getTerminal(terminalIndex);
		return baseJunction;
	}

	@Override
	public Vector3 getTerminalPosition(int terminalIndex) {
		if (getAngle() == 0f) {
			switch(terminalIndex) {
			case 0: return terminals[0].set(getPosition()).add(0.75f, -3.5f, 0);
			case 1: return terminals[1].set(getPosition()).add(0.75f, 3.5f, 0);
			case 2: return terminals[2].set(getPosition()).add(-3f, 0f, 0);
			}
		} else {
			switch(terminalIndex) {
			case 0: return terminals[0].set(getPosition()).add(-3.5f, 0f, 0);
			case 1: return terminals[1].set(getPosition()).add(3.5f, 0, 0);
			case 2: return terminals[2].set(getPosition()).add(-5f, 5f, 0);
			}
		}
		// An index other than 0, 1 or 2 has no position and yields null.
		return null;
	}

}
