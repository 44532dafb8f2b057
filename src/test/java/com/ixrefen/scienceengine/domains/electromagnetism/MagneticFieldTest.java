/*
 * Checks the electromagnetism models in a controller built by DomainTestSupport for the
 * MagneticFields topic. The tests cover a bar magnet's field and how compasses turn in it, the
 * current a moving magnet induces in a pickup coil wired to a bulb, and a dynamo's current against
 * its spin. Each test adds or loads bodies, advances the model with simulateSteps and reads values
 * back. The field helper writes into the eField and bField vectors the class shares, so it returns
 * a copy before the next call overwrites them. The last test also checks that replacing the Dynamo
 * body removes one Label from the activity group.
 */
package com.ixrefen.scienceengine.domains.electromagnetism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.services.loaders.CircuitLoader;
import com.ixrefen.scienceengine.core.CoreTestSupport;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.model.ViewLayers;
import com.ixrefen.scienceengine.domains.DomainTestSupport;
import com.ixrefen.scienceengine.domains.electricity.model.Lightbulb;
import com.ixrefen.scienceengine.domains.electromagnetism.model.PickupCoil;

import org.junit.Test;

public class MagneticFieldTest {
	/**
	 * JUnit makes a new instance for each test method, so every test gets its own controller and
	 * model. The empty component list "[]" loads no components, and each test adds its own bodies.
	 */
	private IScience2DController controller = DomainTestSupport.controller(Topic.Electromagnetism,
			Topic.MagneticFields, "[]");
	private IScience2DModel model = controller.getModel();
	/**
	 * Scratch outputs for getEMField, reused on every call. eField still holds the electric field
	 * of the last field call, and the first test reads it directly.
	 */
	private Vector3 eField = new Vector3(), bField = new Vector3();

	/**
	 * Reads the magnetic field at (x, y) in the z = 0 plane and returns a copy, so a value kept
	 * from an earlier call survives later calls that overwrite bField.
	 */
	private Vector3 field(float x, float y) {
		model.getEMField(new Vector3(x, y, 0), eField, bField);
		return new Vector3(bField);
	}

	@Test
	public void aBarMagnetsFieldRunsFromItsNorthPoleRoundToItsSouthPoleAndTurnsACompass() {
		// 16 long, north pole towards +x
		Science2DBody magnet = model.addScience2DBody("Magnet", "BarMagnet", false, 40, 30, 0, 0);
		// The magnet's centre is at x = 40, so x = 60 lies 20 along its axis, past the north end,
		// and the field there points along +x with no y part. The point (40, 45) is 15 to the side
		// of the centre, where the field runs back towards -x.
		Vector3 beyondNorthPole = field(60, 30);
		Vector3 besideMagnet = field(40, 45);
		assertTrue(beyondNorthPole.x > 0);
		assertEquals(0, beyondNorthPole.y, 1e-4);
		assertTrue(besideMagnet.x < 0);
		assertEquals(0, besideMagnet.y, 1e-4);
		// The field weakens with distance: at x = 75 it is weaker than at x = 60 on the same axis.
		assertTrue(field(75, 30).len() < beyondNorthPole.len());
		// A magnet alone makes no electric field. eField here comes from the last call, at (75,
		// 30), and must be exactly zero.
		assertEquals(0, eField.len(), 0);

		Science2DBody compass1 = model.addScience2DBody("Compass1", "Compass", false, 60, 30, 0, 90);
		Science2DBody compass2 = model.addScience2DBody("Compass2", "Compass", false, 40, 45, 0, 90);
		// After 0.1 s each compass lines up with the field where it sits: angle 0 beyond the north
		// pole, and pi of either sign beside the magnet, where the field runs the other way.
		model.simulateSteps(0.1f);
		assertEquals(0, compass1.getAngle(), 1e-3);
		assertEquals(MathUtils.PI, Math.abs(compass2.getAngle()), 1e-3);

		// The magnet turned upright, its north pole points at the second compass
		magnet.setAngle(MathUtils.PI / 2);
		// compass2 at (40, 45) sits straight above the magnet's centre, so once the magnet is
		// upright the compass lies on its axis and points up, at pi/2.
		model.simulateSteps(0.1f);
		assertEquals(MathUtils.PI / 2, compass2.getAngle(), 1e-3);
	}

	@Test
	public void aPickupCoilDrivesACurrentOnlyWhileAMagnetMoves() {
		PickupCoil coil = (PickupCoil) model.addScience2DBody("Coil", "PickupCoil", false, 50, 30, 0, 0);
		Lightbulb bulb = (Lightbulb) model.addScience2DBody("Bulb", "Lightbulb", false, 60, 10, 0, 0);
		// Coil T2 goes to bulb T1 and bulb T2 goes back to coil T1, which closes a single loop, so
		// the coil and the bulb carry the same current.
		CircuitLoader.loadCircuit(new String[][] {{"Coil_T2", "Bulb_T1"}, {"Bulb_T2", "Coil_T1"}}, model, controller.getView());
		Science2DBody magnet = model.addScience2DBody("Magnet", "BarMagnet", false, 20, 30, 0, 0);
		// Made a DynamicBody so that the setLinearVelocity calls below move the magnet.
		magnet.setType(BodyDef.BodyType.DynamicBody);
		model.simulateSteps(0.1f);
		// A magnet at rest induces nothing, so the expected current is exactly 0 with no
		// tolerance.
		assertEquals(0, coil.getCurrent(), 0);

		// At 20 per second for 0.5 s the magnet moves from x = 20 to about x = 30, towards the
		// coil at x = 50.
		magnet.setLinearVelocity(20, 0, 0);
		model.simulateSteps(0.5f);
		float approaching = coil.getCurrent();
		assertTrue(approaching != 0);
		// The loop carries one current, so the bulb must match the coil exactly.
		assertEquals(approaching, bulb.getCurrent(), 0);

		magnet.setLinearVelocity(0, 0, 0);
		model.simulateSteps(0.1f);
		// Once the magnet stops, the current must return to exactly 0 within 0.1 s, in the coil
		// and in the bulb.
		assertEquals(0, coil.getCurrent(), 0);
		assertEquals(0, bulb.getCurrent(), 0);

		// Pulled back out, the magnet drives the current the other way
		magnet.setLinearVelocity(-20, 0, 0);
		model.simulateSteps(0.5f);
		// The current on the way out must have the opposite sign to the current recorded while
		// approaching.
		assertTrue(Math.signum(coil.getCurrent()) == -Math.signum(approaching));
	}

	/** The largest current of a dynamo spun at the given rate in the field of a field magnet for 2 s. */
	private static float peakCurrent(IScience2DController controller, float spin) {
		// The same controller is reused across calls and only the spin is set again, so each run
		// continues from the state the previous call left.
		PickupCoil dynamo = (PickupCoil) controller.getModel().findBody("Dynamo");
		dynamo.setAngularVelocity(spin);
		float peak = 0;
		// 120 frames of 1/60 s make the 2 s. The absolute value is kept, so the direction the
		// current alternates through does not matter.
		for (int i = 0; i < 120; i++) {
			controller.getModel().simulateSteps(1 / 60f);
			peak = Math.max(peak, Math.abs(dynamo.getCurrent()));
		}
		return peak;
	}

	@Test
	public void aDynamosCurrentFollowsItsSpinAndItsRpmLabelLeavesWithIt() {
		IScience2DController controller = DomainTestSupport.controller(Topic.Electromagnetism, Topic.MagneticFields,
				"[{name: Magnet, type: FieldMagnet, x: 25, y: 30},"
				+ " {name: Dynamo, type: Dynamo, x: 25, y: 30, bodytype: KinematicBody}]");
		// With no spin, the current stays at exactly 0 in every frame.
		assertEquals(0, peakCurrent(controller, 0), 0);
		float slow = peakCurrent(controller, 2);
		assertTrue(slow > 0);
		// Spinning four times as fast, 8 against 2, must give four times the peak current, within
		// 10% of the slow peak.
		assertEquals(4 * slow, peakCurrent(controller, 8), 0.1f * slow);

		// The next step of the card puts another body in its place: the rpm label goes too
		Group activityGroup = controller.getView().findActor(ViewLayers.ACTIVITY_GROUP);
		// Counts the labels, then loads an invisible plain Body named Dynamo in place of the
		// dynamo. Exactly one label fewer afterwards shows that the dynamo's label went with it.
		int labels = labels(activityGroup);
		controller.loadComponents(CoreTestSupport.components("[{name: Dynamo, type: Body, visible: false}]"));
		assertEquals(labels - 1, labels(activityGroup));
	}

	/**
	 * Counts only Labels that are direct children of the group. A label nested inside a child
	 * group is not counted.
	 */
	private static int labels(Group group) {
		int labels = 0;
		for (Actor actor : group.getChildren()) {
			if (actor instanceof Label) labels++;
		}
		return labels;
	}
}
