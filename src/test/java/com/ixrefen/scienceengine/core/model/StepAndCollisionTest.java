/*
 * Checks that the model steps only when the view acts at a non-zero speed, that a body's actor
 * follows its body, and that a rule on a floor collision fires once the falling ball lands. The
 * rule added through CoreTestSupport.addRule collects the names of the events it matched. Gravity
 * is set through the System.Gravity config rather than on the world.
 */
package com.ixrefen.scienceengine.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.ixrefen.scienceengine.core.CoreTestSupport;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.controller.RootController;
import com.ixrefen.scienceengine.core.view.Science2DActor;

import java.util.List;

import org.junit.Test;

public class StepAndCollisionTest {

	@SuppressWarnings("unchecked")
	@Test
	public void fallingBodyMovesAndItsCollisionRaisesEvent() {
		RootController controller = CoreTestSupport.newRootController("["
				+ "{name: Ball, type: Body, x: 40, y: 30, bodytype: DynamicBody,"
				+ " fixtures: [{shape: Circle, vertices: [1], density: 1}]},"
				+ "{name: Floor, type: Body, x: 40, y: 10, fixtures: [{shape: Polygon, vertices: [80, 2]}]}]");
		((IModelConfig<float[]>) controller.getModel().getConfig("System.Gravity")).setValue(new float[] {0, -10});
		List<String> collisions = CoreTestSupport.addRule(controller, "Floor.Collision(Body)", "Body = Ball");
		Science2DBody ball = controller.getModel().findBody("Ball");
		Science2DActor ballActor = controller.getView().findActor("Ball");
		float actorY = ballActor.getY();
		Stage view = (Stage) controller.getView();

		// Paused (one speed for view and model), nothing moves
		controller.getView().setSpeed(0);
		for (int i = 0; i < 10; i++) {
			view.act(1 / 60f);
		}
		assertEquals(30, ball.getPosition().y, 1e-6);
		controller.getView().setSpeed(1);
		for (int i = 0; i < 10; i++) {
			view.act(1 / 60f);
		}
		// Back at speed 1 the ball drops and its actor drops with it, but ten frames are too few
		// to reach the floor.
		assertTrue(ball.getPosition().y < 30);
		assertTrue(ballActor.getY() < actorY);
		assertEquals(0, collisions.size());

		// Up to 300 more frames, stopping at the first recorded collision so later bounces are not
		// counted.
		for (int i = 0; i < 300 && collisions.isEmpty(); i++) {
			view.act(1 / 60f);
		}
		assertEquals(1, collisions.size());
		assertEquals("Floor.Collision", collisions.get(0));
		// The floor's top is at 11 m (centre 10, height 2) and the ball's radius is 1, so it lands
		// near 12 m.
		assertEquals(12, ball.getPosition().y, 0.2);
	}
}
