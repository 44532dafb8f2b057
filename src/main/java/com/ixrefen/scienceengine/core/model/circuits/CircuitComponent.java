/*
 * An abstract branch that is built with a model, id, type, position and angle, and optionally with
 * two given terminals, all passed on to Branch. Its help text adds lines for current and voltage
 * drop.
 */
package com.ixrefen.scienceengine.core.model.circuits;

import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.IComponentType;
import com.ixrefen.scienceengine.core.model.IScience2DModel;

/**
 * A CircuitComponent is a special type of component that has terminals.
 */
public abstract class CircuitComponent extends Branch {
	public CircuitComponent(IScience2DModel model, String id,
			IComponentType componentType, float xNorm, float yNorm,
			float angleDeg) 
	{
		super(model, id, componentType, xNorm, yNorm, angleDeg);
	}

    /**
     * Uses terminals supplied by the caller; Connector builds itself this way.
     */
    protected CircuitComponent(IScience2DModel model, String id,
			IComponentType componentType, float x, float y,
			float angle, ITerminal t0, ITerminal t1) {
		super(model, id, componentType, x, y, angle, t0, t1);
	}

	public String getHelpText() {
    	String help = super.getHelpText();
    	// No current and voltage text for waves
    	if (! (this instanceof ICircuit.Wave)) {
    		help += "\nI=" + AbstractLearningGame.getPlatformAdapter().formatNumber(getCurrent(),"#.##A")
    			+ ", V=" + AbstractLearningGame.getPlatformAdapter().formatNumber(getVoltageDrop(),"#.##V");
    	}
    	return help;
    }
}
