/*
 * Rebuilds a model's circuit from rows of terminal names. loadCircuit makes sure the view shows a
 * CircuitActor, clears the model's circuit or creates one, adds a connector per row through
 * loadConnections, then orders the elements and stores the circuit back on the model. getTerminal
 * maps each name to a terminal on a named body.
 */
package com.ixrefen.scienceengine.app.services.loaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.model.circuits.Circuit;
import com.ixrefen.scienceengine.core.model.circuits.Connector;
import com.ixrefen.scienceengine.core.model.circuits.ITerminal;
import com.ixrefen.scienceengine.core.view.IScience2DView;
import com.ixrefen.scienceengine.core.view.circuits.CircuitActor;

public class CircuitLoader {

	/**
	 * Load circuit based on circuitData and model. Create view.
	 * @param circuitData Format: [[terminal1, terminal2, optional current], ...]
	 * @param model
	 */
	public static void loadCircuit(String[][] circuitData,
			IScience2DModel model, IScience2DView view) {
		// A null table returns before the view or model is touched.
		if (circuitData == null) return;
		// The actor is added to the $ActivityGroup group only when no actor named CircuitActor is
		// found, so repeated loads do not stack actors.
		if (view.findActor("CircuitActor") == null) {
			Group activityGroup = (Group) view.findActor("$ActivityGroup");
			activityGroup.addActor(new CircuitActor(model));
		}
		Gdx.app.log("com.ixrefen.scienceengine", "Loading circuit");
		Circuit circuit = model.getCircuit();
		if (circuit == null) {
			circuit = new Circuit(model);
		}
		// An existing circuit is emptied, so the new rows replace rather than extend its
		// connections.
		circuit.clear();
		for (String[] connection: circuitData) {
			loadConnections(connection, model, circuit);
		}
		circuit.orderCircuitElements();
		model.setCircuit(circuit);
	}

	private static void loadConnections(String[] connection,
			IScience2DModel model, Circuit circuit) {
		Gdx.app.log("com.ixrefen.scienceengine", "Loading connection");
		if (connection.length < 2) {
			throw new IllegalArgumentException("Any connection needs two terminals" + connection);
		}
		ITerminal t1 = getTerminal(model, connection[0]);
		ITerminal t2 = getTerminal(model, connection[1]);
		float current = 0;
		// A third entry sets the connector's current, e.g. 0.5; without it the current is 0, and
		// text that is not a number throws NumberFormatException.
		if (connection.length > 2) {
			current = Float.parseFloat(connection[2]);
		}
		// If either terminal cannot be resolved, the row is skipped after getTerminal logs why.
		if (t1 != null && t2 != null) {
			Connector c = circuit.addConnection(t1, t2);
			c.setCurrent(current);
		}
	}

	// Terminal name: body name, then a 3 character suffix ending in the 1-based terminal number
	private static ITerminal getTerminal(IScience2DModel model, String terminalName) {
		ITerminal t = null;
		// Only the last character is parsed, so terminal numbers run from 1 to 9; e.g. Lamp-t2
		// gives body Lamp and index 1.
		String terminal = terminalName.substring(terminalName.length() - 1,
				terminalName.length());
		String name = terminalName.substring(0, terminalName.length() - 3);
		int index = Integer.parseInt(terminal) - 1;
		Science2DBody ce = model.findBody(name);
		if (ce == null) {
			Gdx.app.error("com.ixrefen.scienceengine", "Body not found: " + name);
		} else if (ce instanceof ICircuit.CircuitElement) {
			t = ((ICircuit.CircuitElement) ce).getTerminal(index);
		} else {
			Gdx.app.error("com.ixrefen.scienceengine", 
					"CircuitElement not found for Body: " + name);
		}
		return t;
	}

}
