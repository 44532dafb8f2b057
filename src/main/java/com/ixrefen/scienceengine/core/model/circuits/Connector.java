/*
 * A branch that joins two existing terminals. Its own position and angle are zero, its terminal
 * positions come from the terminals, and its text form lists both terminals.
 */
package com.ixrefen.scienceengine.core.model.circuits;

import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.model.CoreComponentType;
import com.ixrefen.scienceengine.core.model.IScience2DModel;

public class Connector extends CircuitComponent {
	/**
	 * Shared by every connector and raised on each construction, so ids run Connector.0,
	 * Connector.1, and so on.
	 */
	private static int counter = 0;
	
	public Connector(IScience2DModel model, ITerminal t0, ITerminal t1) {
		super(model, CoreComponentType.Connector.name() + "." + counter++, CoreComponentType.Connector, 0, 0, 0, t0, t1);
	}
	
	/* 
	 * A connector's terminal positions are taken from the terminals themselves.
	 */
    public Vector3 getTerminalPosition(int i) {
        return getTerminal(i).getPosition();
    }
	
	public String toString() {
		return "[" + getTerminal(0).toString() + "," +  
		    getTerminal(1).toString() + "]"; 
	}

}
