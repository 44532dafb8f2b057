/*
 * Places a Switch of type Relay with both terminals 1.5 left of its position, one 4 above and one
 * 4 below; the angle does not change these offsets.
 */
package com.ixrefen.scienceengine.domains.electricity.model;

import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.circuits.Switch;

public class Relay extends Switch {
	private Vector3 firstTerminal = new Vector3();
	private Vector3 secondTerminal = new Vector3();

	public Relay(IScience2DModel model, String id, float x, float y, float angle) {
		super(model, id, 
				ComponentType.Relay, 
				x, y, angle);
	}
	

	@Override
	public Vector3 getTerminalPosition(int terminalIndex) {
		return (terminalIndex == 0) ? 
				firstTerminal.set(getPosition()).add(-1.5f, 4f, 0) :
				secondTerminal.set(getPosition()).add(-1.5f, -4f, 0);
	}

}
