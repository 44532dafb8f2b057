/*
 * Checks reactions in the Radioactivity topic: a radioactive body decaying into its products, and
 * two colliding bodies fusing into one. The disc helper writes each body as a component string.
 * react loads those bodies into a controller, adds one reaction from the reactants to the
 * products, loads the reaction rules and enables them. The products then appear as actors under
 * the ReactionManager group, and the tests read their bodies for position and momentum.
 */
package com.ixrefen.scienceengine.domains.modernphysics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.services.loaders.ReactionLoader;
import com.ixrefen.scienceengine.core.CoreTestSupport;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.controller.ReactionData;
import com.ixrefen.scienceengine.core.controller.ReactionManager;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.DomainTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ModernPhysicsTest {

	/**
	 * Builds one component entry: a DynamicBody circle of the given radius and density 1 at (x,
	 * 30). params is appended as given and left out when null. Products are passed as invisible
	 * discs placed away from the reaction.
	 */
	private static String disc(String name, String type, float x, float radius, boolean visible, String params) {
		return "{name: " + name + ", type: " + type + ", x: " + x + ", y: 30, bodytype: DynamicBody, visible: " + visible
				+ ", fixtures: [{shape: Circle, vertices: [" + radius + "], density: 1}]"
				+ (params != null ? ", params: " + params : "") + "}";
	}

	/** The discs in the Radioactivity controller, with the reaction of the reactants into the products and its rules. */
	private static IScience2DController react(String name, String[] reactants, String[] products, String... discs) {
		IScience2DController controller = DomainTestSupport.controller(Topic.ModernPhysics, Topic.Radioactivity,
				"[" + String.join(",", discs) + "]");
		// A single reaction with rate 1. loadReactionRules builds the rules from what was loaded,
		// and enableRules(true) switches the rules on for the test.
		ReactionData reaction = new ReactionData();
		reaction.name = name;
		reaction.rate = 1;
		reaction.reactants = reactants;
		reaction.products = products;
		ReactionLoader.loadReactions(new ReactionData[] {reaction}, controller, controller.getView());
		ReactionLoader.loadReactionRules(controller.getView(), CoreTestSupport.tutor());
		controller.getRules().enableRules(true);
		return controller;
	}

	@Test
	public void radioactiveBodyDecaysIntoItsProducts() {
		IScience2DController controller = react("AlphaDecay", new String[] {"Uranium"}, new String[] {"Thorium", "Alpha"},
				disc("Uranium", "Radioactive", 40, 1, true, "[{name: HalfLife}, {name: Decay}]"),
				disc("Thorium", "Body", 10, 0.9f, false, null), disc("Alpha", "Body", 10, 0.3f, false, null));
		IScience2DModel model = controller.getModel();
		// A half life of 1 keeps the decay quick. The loop below still allows up to 60 × 30 = 1800
		// frames, 30 s, before giving up.
		model.getConfig("Uranium.HalfLife").set(1);

		Group products = controller.getView().findActor(ReactionManager.NAME);
		Actor uranium = controller.getView().findActor("Uranium");
		// Stops at the first frame in which the uranium actor is invisible, which is how the decay
		// shows.
		for (int frame = 0; frame < 60 * 30 && uranium.isVisible(); frame++) {
			model.simulateSteps(1 / 60f);
		}
		// The nucleus is gone and a thorium and an alpha clone fly apart from where it was
		assertFalse(uranium.isVisible());
		List<String> names = new ArrayList<String>();
		Vector3 momentum = new Vector3();
		// Each product must be visible and within 1 of the uranium's x = 40. Each adds its mass
		// times its velocity to the momentum total.
		for (Actor product : products.getChildren()) {
			Science2DBody body = ((Science2DActor) product).getBody();
			names.add(body.namebase());
			assertTrue(product.isVisible());
			assertEquals(40, body.getPosition().x, 1);
			momentum.add(body.getLinearVelocity().scl(body.getMass()));
		}
		// The products appear in the same order as the reaction lists them.
		assertEquals("[Thorium, Alpha]", names.toString());
		// A nucleus at rest: the products' momenta cancel
		assertEquals(0, momentum.len(), 1e-3);
	}

	@Test
	public void collidingReactantsPassTheirTotalMomentumToTheProduct() {
		IScience2DController controller = react("Fusion", new String[] {"Deuteron", "Triton"}, new String[] {"Helium"},
				disc("Deuteron", "Body", 30, 1, true, "[{name: Velocity}]"),
				disc("Triton", "Body", 50, 1.2f, true, "[{name: Velocity}]"), disc("Helium", "Body", 10, 1.5f, false, null));
		IScience2DModel model = controller.getModel();
		// The deuteron moves right at 8 and the triton left at 2. They start 20 apart, at x = 30
		// and x = 50, so they close at 10 per second.
		model.getConfig("Deuteron.Velocity").set(new float[] {8, 0});
		model.getConfig("Triton.Velocity").set(new float[] {-2, 0});
		Science2DBody deuteron = model.findBody("Deuteron"), triton = model.findBody("Triton");
		// The expected momentum is read from the same masses and velocities the configs were
		// given.
		float momentum = deuteron.getMass() * 8 + triton.getMass() * -2;

		Group products = controller.getView().findActor(ReactionManager.NAME);
		// Stops at the first frame in which any product actor exists. At most 120 frames, 2 s, are
		// run.
		for (int frame = 0; frame < 120 && products.getChildren().size == 0; frame++) {
			model.simulateSteps(1 / 60f);
		}
		Science2DBody helium = ((Science2DActor) products.getChildren().first()).getBody();
		// Helium's x momentum must equal the reactants' total, within 0.01.
		assertEquals(momentum, helium.getLinearVelocity().x * helium.getMass(), 1e-2);
	}
}
