package com.ixrefen.scienceengine.core.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.ixrefen.scienceengine.core.CoreTestSupport;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.Science2DActor;

import org.junit.Test;

public class LoadComponentsTest {

	@Test
	public void componentsBecomeBodiesActorsAndConfigs() {
		RootController controller = CoreTestSupport.newRootController("["
				+ "{name: Ball, type: Body, x: 40, y: 30, angle: 90, bodytype: DynamicBody, move: [Move, Rotate],"
				+ " sizeX: 4, sizeY: 2, params: [{name: RotationAngle}, {name: Velocity}],"
				+ " fixtures: [{shape: Circle, vertices: [1], density: 2}]},"
				+ "{name: Template, type: Body, x: 10, y: 10, visible: false}]");
		IScience2DModel model = controller.getModel();

		Science2DBody ball = model.findBody("Ball");
		assertEquals("Ball", ball.getBody().getUserData());
		assertEquals(BodyDef.BodyType.DynamicBody, ball.getType());
		assertEquals(40, ball.getPosition().x, 1e-4);
		assertEquals(MathUtils.PI / 2, ball.getAngle(), 1e-4);
		assertEquals(Science2DBody.MovementMode.Move, ball.getMovementMode());
		assertEquals(2 * MathUtils.PI, ball.getMass(), 1e-3);

		// The actor is in the activity group, centred on its body (10 view px per model metre)
		Group activityGroup = controller.getView().findActor("$ActivityGroup");
		Science2DActor actor = activityGroup.findActor("Ball");
		assertSame(ball, actor.getBody());
		assertEquals(40, actor.getWidth(), 1e-4);
		assertEquals(400, actor.getX() + actor.getOriginX(), 1e-3);
		assertEquals(90, actor.getRotation(), 1e-3);

		// Params became configs of the model, named "<body>.<Param>"
		IModelConfig<?> angleConfig = model.getConfig("Ball.RotationAngle");
		assertEquals(90f, (Float) angleConfig.getValue(), 1e-3);
		assertSame(ball, model.getConfig("Ball.Velocity").getBody());
		assertFalse(angleConfig.isPermitted());
		// A bare body name is the body's default command config
		IModelConfig<?> bodyConfig = model.getConfig("Ball");
		assertEquals(IModelConfig.ConfigType.COMMAND, bodyConfig.getConfigType());
		assertSame(bodyConfig, ball.findConfig((com.ixrefen.scienceengine.core.model.IParameter) null));

		// An invisible component is a template: hidden, and its body out of the simulation
		assertFalse(activityGroup.findActor("Template").isVisible());
		assertFalse(model.findBody("Template").isActive());
		assertTrue(ball.isActive());
	}
}
