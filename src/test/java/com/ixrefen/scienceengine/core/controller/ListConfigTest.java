/*
 * Checks that a body's enum-valued config turns a constant's name into the enum itself. This holds
 * whether the config is set directly as a string or filled by the tutor's random configuration
 * generator.
 */
package com.ixrefen.scienceengine.core.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrefen.scienceengine.core.CoreTestSupport;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.tutor.ConfigGenerator;

import org.junit.Test;

public class ListConfigTest {

	@Test
	public void namesSetOnEnumListConfigsBecomeItsConstants() {
		RootController controller = CoreTestSupport.newRootController(
				"[{name: Ball, type: Body, x: 40, y: 30, params: [{name: Wrap}]}]");
		IModelConfig<?> wrapConfig = controller.getModel().getConfig("Ball.Wrap");
		Science2DBody ball = controller.getModel().findBody("Ball");

		// As a rule assignment or Randomize() sets it
		wrapConfig.set("Both");
		// The string "Both" reaches the body as Science2DBody.Wrap.Both, so the config resolved
		// the name against the enum's constants before handing it to the body.
		assertEquals(Science2DBody.Wrap.Both, ball.getWrap());
		// As a tutor generating a random configuration sets it
		assertTrue(ConfigGenerator.generateConfig(wrapConfig));
		// The generator reports success with true, and the value it picked must also be an enum
		// constant rather than a name.
		assertTrue(wrapConfig.getValue() instanceof Science2DBody.Wrap);
	}
}
