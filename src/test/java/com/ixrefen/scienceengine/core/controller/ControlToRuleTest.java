package com.ixrefen.scienceengine.core.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.ixrefen.scienceengine.app.services.loaders.PermissionsLoader;
import com.ixrefen.scienceengine.core.CoreTestSupport;
import com.ixrefen.scienceengine.core.rules.Event;
import com.ixrefen.scienceengine.core.rules.RuleData;
import com.ixrefen.scienceengine.core.rules.Science2DRules;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ControlToRuleTest {

	@Test
	public void sliderChangeIsSeenByRuleCondition() {
		RootController controller = CoreTestSupport.newRootController();
		controller.loadComponents(CoreTestSupport.components(
				"[{name: Wheel, type: Body, x: 40, y: 30, params: [{name: RotationAngle, values: [0, 180]}]}]"));
		TutorData.Permission permission = new TutorData.Permission();
		permission.name = "Wheel.RotationAngle";
		permission.permitted = true;
		PermissionsLoader.loadPermissions(new TutorData.Permission[] {permission}, controller.getModel());
		// The next frame shows a control for the permitted config
		((Stage) controller.getView()).act(0);

		Science2DRules rules = controller.getRules();
		RuleData ruleData = new RuleData();
		ruleData.events = "Wheel.RotationAngle(a)";
		ruleData.condition = "Wheel.RotationAngle > 45";
		final List<String> fired = new ArrayList<String>();
		rules.addRule(CoreTestSupport.tutor(), ruleData, new IDoneCallback<Event>() {
			@Override
			public void done(Event event) {
				fired.add(event.getName());
			}
		});
		rules.enableRules(true);

		Slider slider = controller.getView().findActor("Wheel.RotationAngle");
		assertNotNull(slider);
		slider.setValue(36);
		rules.processEvents();
		assertEquals(0, fired.size());
		slider.setValue(90);
		rules.processEvents();
		assertEquals(1, fired.size());
		assertEquals(90f, (Float) controller.getModel().getConfig("Wheel.RotationAngle").getValue(), 1e-3);
	}
}
