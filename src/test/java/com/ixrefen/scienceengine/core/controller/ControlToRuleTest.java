/*
 * Checks that moving a slider for a permitted config raises an event that a rule with a condition
 * on that config sees. The root controller holds one Wheel body whose RotationAngle ranges over 0
 * to 180; permitting the config makes the view build a control for it, and a rule listens for its
 * changes.
 */
package com.ixrefen.scienceengine.core.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.ixrefen.scienceengine.app.services.loaders.PermissionsLoader;
import com.ixrefen.scienceengine.core.CoreTestSupport;

import java.util.List;

import org.junit.Test;

public class ControlToRuleTest {

	@Test
	public void sliderChangeIsSeenByRuleCondition() {
		RootController controller = CoreTestSupport.newRootController(
				"[{name: Wheel, type: Body, x: 40, y: 30, params: [{name: RotationAngle, values: [0, 180]}]}]");
		PermissionsLoader.loadPermissions(CoreTestSupport.permissions("Wheel.RotationAngle"), controller.getModel());
		// The next frame shows a control for the permitted config
		((Stage) controller.getView()).act(0);

		// The rule fires only when the event happens and the condition holds as well.
		List<String> fired = CoreTestSupport.addRule(controller, "Wheel.RotationAngle(a)", "Wheel.RotationAngle > 45");
		Slider slider = controller.getView().findActor("Wheel.RotationAngle");
		assertNotNull(slider);
		// 36 is below 45, so the event comes but the condition fails and nothing fires.
		slider.setValue(36);
		// Events are handled only when processEvents runs, so the count is checked after it.
		controller.getRules().processEvents();
		assertEquals(0, fired.size());
		// 90 passes the condition, giving one firing, and the config then holds 90.
		slider.setValue(90);
		controller.getRules().processEvents();
		assertEquals(1, fired.size());
		assertEquals(90f, (Float) controller.getModel().getConfig("Wheel.RotationAngle").getValue(), 1e-3);
	}
}
