/*
 * Heats one molecule box through its Temperature config and checks three things. The molecules
 * never leave the box. The reported state goes from Solid to Liquid to Gas as the temperature
 * rises. Once the volume is no longer fixed, the hot gas raises the box's height. run keeps the
 * same model across calls, so each stage starts from the molecules the stage before left.
 */
package com.ixrefen.scienceengine.domains.statesofmatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.domains.DomainTestSupport;
import com.ixrefen.scienceengine.domains.statesofmatter.model.IMoleculeBox;
import com.ixrefen.scienceengine.domains.statesofmatter.model.Molecule;

import org.junit.Test;

public class StatesOfMatterTest {

	/** Runs the box at the given temperature for 10 s, checking every molecule stays inside. */
	private static void run(IScience2DModel model, float temperature) {
		model.getConfig("MoleculeBox.Temperature").set(temperature);
		IMoleculeBox box = (IMoleculeBox) model.findBody("MoleculeBox");
		// 600 frames of 1/60 s make 10 s. The bounds are checked after every frame, not only at
		// the end.
		for (int frame = 0; frame < 600; frame++) {
			model.simulateSteps(1 / 60f);
			// Only molecules 0 to 49 are checked. Their x must stay within 0 to CANONICAL_WIDTH,
			// and their y within 0 to the box's current height, so a rising lid widens the allowed
			// y range.
			for (int i = 0; i < 50; i++) {
				Molecule m = box.getMolecule(i);
				assertTrue(m.x + "," + m.y, m.x >= 0 && m.x <= IMoleculeBox.CANONICAL_WIDTH
						&& m.y >= 0 && m.y <= box.getHeight());
			}
		}
	}

	@Test
	public void moleculesStayInTheBoxAndChangeStateWithTemperature() {
		IScience2DController controller = DomainTestSupport.controller(Topic.StatesOfMatter, Topic.Molecules,
				"[{name: MoleculeBox, type: MoleculeBox, x: 30, y: 20, params: [{name: Temperature},"
				+ " {name: ModelTemperature}, {name: StateOfMatter}, {name: FixedVolume}]}]");
		IScience2DModel model = controller.getModel();
		run(model, 0.1f);
		// After 10 s the model's own temperature must be within 0.05 of the 0.1 that was set.
		assertEquals(0.1f, model.getConfig("MoleculeBox.ModelTemperature").fvalue(), 0.05f);
		assertEquals("Solid", model.getConfig("MoleculeBox.StateOfMatter").svalue());
		run(model, 0.6f);
		assertEquals("Liquid", model.getConfig("MoleculeBox.StateOfMatter").svalue());
		run(model, 1.5f);
		assertEquals("Gas", model.getConfig("MoleculeBox.StateOfMatter").svalue());
		// Freed from its fixed volume, the hot gas pushes the lid up
		model.getConfig("MoleculeBox.FixedVolume").set(false);
		run(model, 1.5f);
		assertTrue(((IMoleculeBox) model.findBody("MoleculeBox")).getHeight() > IMoleculeBox.CANONICAL_HEIGHT);
	}
}
