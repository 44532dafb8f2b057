/*
 * Checks that in the EnergyFlow topic each Energy branch reports, as its current, the sum of the
 * flows it sends out, taken from the third column of the circuit rows.
 */
package com.ixrefen.scienceengine.domains.energy;

import static org.junit.Assert.assertEquals;

import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.services.loaders.CircuitLoader;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.circuits.Branch;
import com.ixrefen.scienceengine.domains.DomainTestSupport;

import org.junit.Test;

public class EnergyFlowTest {

	@Test
	public void eachElementCarriesTheFlowsLeavingItInTheCircuitData() {
		IScience2DController controller = DomainTestSupport.controller(Topic.Energy, Topic.EnergyFlow, "[]");
		IScience2DModel model = controller.getModel();
		Branch sun = (Branch) model.addScience2DBody("Sun", "Energy", false, 10, 30, 0, 0);
		Branch plant = (Branch) model.addScience2DBody("Plant", "Energy", false, 30, 30, 0, 0);
		Branch animal = (Branch) model.addScience2DBody("Animal", "Energy", false, 50, 30, 0, 0);
		// The first terminal of a row names the element the flow leaves, whichever terminal it is.
		// Sun leads two rows, so 100 + 20 = 120. Plant leads one, so 10. Animal leads none, so 0.
		CircuitLoader.loadCircuit(new String[][] {{"Sun_T2", "Plant_T1", "100"}, {"Sun_T1", "Plant_T2", "20"},
			{"Plant_T2", "Animal_T1", "10"}}, model, controller.getView());

		assertEquals(120, sun.getCurrent(), 0);
		assertEquals(10, plant.getCurrent(), 0);
		assertEquals(0, animal.getCurrent(), 0);
	}
}
