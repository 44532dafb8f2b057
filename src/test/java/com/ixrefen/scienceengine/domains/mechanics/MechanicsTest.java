package com.ixrefen.scienceengine.domains.mechanics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.domains.DomainTestSupport;
import com.ixrefen.scienceengine.domains.mechanics.model.SpringBalance;

import org.junit.Test;

public class MechanicsTest {

	/** Extension of a spring balance with a disc of the given radius (density 1) hanging from it. */
	private static float extension(float radius) {
		IScience2DController controller = DomainTestSupport.controller(Topic.Mechanics, Topic.Forces, "["
				+ "{name: Balance, type: SpringBalance, x: 40, y: 40},"
				+ "{name: Weight, type: Proxy, x: 40, y: 30, bodytype: DynamicBody,"
				+ " fixtures: [{shape: Circle, vertices: [" + radius + "], density: 1}],"
				+ " params: [{name: Proxy, values: [Balance]}]}]");
		IScience2DModel model = controller.getModel();
		model.getConfig("System.Gravity").set(new float[] {0, -10});
		for (int i = 0; i < 180; i++) {
			model.simulateSteps(1 / 60f);
		}
		return ((SpringBalance) model.findBody("Balance")).getExtension();
	}

	@Test
	public void springBalanceIsStretchedInProportionToTheHangingWeight() {
		float light = extension(1);
		assertTrue("" + light, light < -0.005f);
		// Four times the mass, four times the stretch
		assertEquals(4 * light, extension(2), 0.002);
	}
}
