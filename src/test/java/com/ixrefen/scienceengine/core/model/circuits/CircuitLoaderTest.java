/*
 * Wires two switches into a loop with CircuitLoader from rows of terminal names. It then checks
 * the connectors, branches and loop the circuit model builds, and that a circuit actor was added
 * to the view. Each row names two terminals as body_T1 or body_T2, with an optional third entry
 * read as the connector's current.
 */
package com.ixrefen.scienceengine.core.model.circuits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.ixrefen.scienceengine.app.services.loaders.CircuitLoader;
import com.ixrefen.scienceengine.core.CoreTestSupport;
import com.ixrefen.scienceengine.core.controller.RootController;
import com.ixrefen.scienceengine.core.model.IScience2DModel;

import java.util.List;

import org.junit.Test;

public class CircuitLoaderTest {

	@Test
	public void circuitIsLoadedFromTerminalPairs() {
		RootController controller = CoreTestSupport.newRootController("["
				+ "{name: S1, type: Switch, x: 20, y: 30}, {name: S2, type: Switch, x: 60, y: 30, angle: 180}]");
		IScience2DModel model = controller.getModel();
		// The first row carries 0.5, which becomes the first connector's current; the second row
		// gives none.
		CircuitLoader.loadCircuit(new String[][] {{"S1_T2", "S2_T1", "0.5"}, {"S2_T2", "S1_T1"}}, model, controller.getView());

		Circuit circuit = model.getCircuit();
		Switch s1 = (Switch) model.findBody("S1");
		Switch s2 = (Switch) model.findBody("S2");
		List<Connector> connectors = circuit.getConnectors();
		assertEquals(2, connectors.size());
		// Terminal names count from 1 while getTerminal counts from 0, so S1_T2 is
		// S1.getTerminal(1).
		assertSame(s1.getTerminal(1), connectors.get(0).getTerminal(0));
		assertSame(s2.getTerminal(0), connectors.get(0).getTerminal(1));
		assertEquals(0.5f, connectors.get(0).getCurrent(), 1e-6);
		assertEquals("S1_T2", connectors.get(0).getTerminal(0).toString());
		assertEquals(4, circuit.getBranches().size());
		// S2 is turned round, so its terminal 1 is on its left
		assertEquals(64, s2.getTerminal(0).getPosition().x, 1e-4);
		// The two switches and the two wires make one loop
		List<Path> loops = Path.getLoops(circuit);
		assertEquals(1, loops.size());
		assertEquals(4, loops.get(0).getBranchList().size());
		assertNotNull(controller.getView().findActor("CircuitActor"));
	}
}
