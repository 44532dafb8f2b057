/*
 * Contract for drawing one wire between two terminals with a current value, plus an animation
 * switch set before each frame's connections are drawn.
 */
package com.ixrefen.scienceengine.core.view.circuits;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.model.circuits.ITerminal;

interface CircuitDrawer {
	public void drawConnection(ModelCoords modelCoords, float rate, ITerminal t1, ITerminal t2, Batch batch);

	public void setAnimateCurrent(boolean animateCurrent);
}
