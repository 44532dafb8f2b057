/*
 * Checks that a Delay action waits for the given seconds of the tutor's own time before running
 * its inner action. The rules are initialized against a KnowledgeUnit tutor, and the tutor's act
 * calls advance the time that the delay counts against.
 */
package com.ixrefen.scienceengine.core.rules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.CoreTestSupport;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.controller.RootController;
import com.ixrefen.scienceengine.tutor.TutorData;
import com.ixrefen.scienceengine.tutor.TutorType;
import com.ixrefen.scienceengine.tutor.worker.KnowledgeUnit;

import org.junit.Test;

public class DelayTest {

	@Test
	public void delayedActionRunsOnlyWhenTheDelayEnds() {
		RootController controller = CoreTestSupport.newRootController(
				"[{name: Wheel, type: Body, x: 40, y: 30, params: [{name: RotationAngle, values: [0, 180]}]}]");
		IModelConfig<?> angle = controller.getModel().getConfig("Wheel.RotationAngle");
		KnowledgeUnit tutor = new KnowledgeUnit(TutorType.KnowledgeUnit, Topic.ElectricCircuits, null,
				new TutorData("Wait", "Wait a second"));
		controller.getRules().initialize(tutor, "Delay(1, Permitted(Wheel.RotationAngle, true))");
		assertFalse(angle.isPermitted());
		tutor.act(0.5f);
		assertFalse(angle.isPermitted());
		// 0.5 s plus 0.6 s makes 1.1 s, past the one-second delay, so the inner Permitted action
		// has now run.
		tutor.act(0.6f);
		assertTrue(angle.isPermitted());
	}
}
