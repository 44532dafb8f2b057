/*
 * An end point of a circuit element, with a position, connecting flag, index, label and delete
 * action.
 */
package com.ixrefen.scienceengine.core.model.circuits;

import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.model.ICircuit;

public interface ITerminal {
	ICircuit.CircuitElement getCircuitElement(); // if null, then its a standalone terminal
	Vector3 getPosition();
	void setConnecting(boolean connecting);
	boolean isConnecting();
	int index();
	void delete();
	int getLabel();
	String toString();
}
