/*
 * Loads components written as relaxed JSON into a RootController and checks what comes out: Box2D
 * bodies in the model, actors in the view's activity group, and configs named after each body's
 * params. The second test drives an actor with synthetic scene2d touch events, which only reach
 * the rule as events once processEvents drains them. So touches must be followed by processEvents
 * before rule results are counted. The shown helper counts labels by text, to follow a number's
 * display across a reload of its component.
 */
package com.ixrefen.scienceengine.core.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.ixrefen.scienceengine.core.CoreTestSupport;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.Science2DActor;

import java.util.List;

import org.junit.Test;

public class LoadComponentsTest {

	@Test
	public void componentsBecomeBodiesActorsAndConfigs() {
		// Ball has a circle fixture of radius 1 and density 2, so its mass is pi * 1^2 * 2 = 2 pi;
		// Template is given visible: false.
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
		// angle is written in degrees and held on the body in radians, 90 degrees being pi / 2.
		assertEquals(MathUtils.PI / 2, ball.getAngle(), 1e-4);
		// With move: [Move, Rotate] the body reports Move as its mode.
		assertEquals(Science2DBody.MovementMode.Move, ball.getMovementMode());
		assertEquals(2 * MathUtils.PI, ball.getMass(), 1e-3);

		// The actor is in the activity group, centred on its body (10 view px per model metre)
		Group activityGroup = controller.getView().findActor("$ActivityGroup");
		Science2DActor actor = activityGroup.findActor("Ball");
		assertSame(ball, actor.getBody());
		// sizeX 4 m scaled by 10 px per metre gives a 40 px wide actor.
		assertEquals(40, actor.getWidth(), 1e-4);
		// The actor's centre is its x plus its origin x: 40 m at 10 px per metre is 400 px.
		assertEquals(400, actor.getX() + actor.getOriginX(), 1e-3);
		assertEquals(90, actor.getRotation(), 1e-3);

		// Params became configs of the model, named "<body>.<Param>"
		IModelConfig<?> angleConfig = model.getConfig("Ball.RotationAngle");
		// The RotationAngle config reads the body's angle back in degrees, so 90 comes back
		// although the body holds pi / 2.
		assertEquals(90f, (Float) angleConfig.getValue(), 1e-3);
		assertSame(ball, model.getConfig("Ball.Velocity").getBody());
		// A param's config is not permitted right after loading.
		assertFalse(angleConfig.isPermitted());
		// A bare body name is the body's default command config
		IModelConfig<?> bodyConfig = model.getConfig("Ball");
		assertEquals(IModelConfig.ConfigType.COMMAND, bodyConfig.getConfigType());
		// A null parameter looks up the body's default config, the same object the bare name
		// gives.
		assertSame(bodyConfig, ball.findConfig((com.ixrefen.scienceengine.core.model.IParameter) null));

		// An invisible component is a template: hidden, and its body out of the simulation
		assertFalse(activityGroup.findActor("Template").isVisible());
		assertFalse(model.findBody("Template").isActive());
		assertTrue(ball.isActive());
	}

	@Test
	public void aDraggedBodyIsHeldWithoutATapAndAReplacedNumberTakesItsTextAlong() {
		RootController controller = CoreTestSupport.newRootController("["
				+ "{name: Box, type: Body, x: 40, y: 30, bodytype: DynamicBody, move: [Move],"
				+ " fixtures: [{shape: Polygon, vertices: [2, 2], density: 1}]},"
				+ "{name: Count, type: Number, x: 10, y: 10, sizeX: 4, sizeY: 2, params: [{name: Value}]}]");
		IScience2DModel model = controller.getModel();
		// Gravity is set on the Box2D world directly, so the box would fall unless the drag holds
		// it.
		model.getBox2DWorld().setGravity(new Vector2(0, -10));
		List<String> touches = CoreTestSupport.addRule(controller, "Box.Touch(x, y)", null);
		Science2DBody box = model.findBody("Box");
		Group activityGroup = controller.getView().findActor("$ActivityGroup");
		Science2DActor actor = activityGroup.findActor("Box");
		// Put to sleep first, so the later isAwake check shows that the drag or release woke it.
		box.setAwake(false);

		// Dragged up by 50 px (5 m) as gravity pulls: it follows the finger, is no tap, and falls when let go
		touch(actor, InputEvent.Type.touchDown, 400, 300);
		// Five drags of 10 px each, every one after a 1/60 s step, so gravity acts between the
		// moves while the box is held.
		for (int y = 310; y <= 350; y += 10) {
			model.simulateSteps(1 / 60f);
			touch(actor, InputEvent.Type.touchDragged, 400, y);
		}
		touch(actor, InputEvent.Type.touchUp, 400, 350);
		// Rule events raised by the touches are queued until processEvents runs, so touches is
		// read only after it.
		controller.getRules().processEvents();
		// Let go at 350 px, the box sits at 35 m with no vertical speed, so the steps during the
		// drag did not let it fall.
		assertEquals(35, box.getPosition().y, 1e-3);
		assertEquals(0, box.getLinearVelocity().y, 1e-6);
		assertTrue(box.isAwake());
		// A touchDown followed by drags and a touchUp is not a tap, so the Box.Touch rule matched
		// nothing.
		assertEquals(0, touches.size());
		// A tap without moving touches it
		touch(actor, InputEvent.Type.touchDown, 400, 350);
		touch(actor, InputEvent.Type.touchUp, 400, 350);
		controller.getRules().processEvents();
		assertEquals(1, touches.size());

		// The number shown goes with its component when a card replaces it
		model.getConfig("Count.Value").set(7f);
		((Stage) controller.getView()).act(0.1f);
		assertEquals(1, shown(activityGroup, "7"));
		// Reloading Count as an invisible component replaces it, and its label must go with it,
		// leaving none that reads 7.
		controller.loadComponents(CoreTestSupport.components("[{name: Count, type: Number, visible: false}]"));
		assertEquals(0, shown(activityGroup, "7"));
	}

	/**
	 * Builds a bare InputEvent and fires it straight at the actor, skipping the stage's hit test,
	 * so the actor gets the event whatever lies above it.
	 */
	private static void touch(Actor actor, InputEvent.Type type, float stageX, float stageY) {
		InputEvent event = new InputEvent();
		event.setType(type);
		event.setStage(actor.getStage());
		event.setStageX(stageX);
		event.setStageY(stageY);
		actor.fire(event);
	}

	/** How many labels in the group show the text. */
	private static int shown(Group group, String text) {
		int n = 0;
		for (Actor actor : group.getChildren()) {
			// contentEquals compares against the label's text as a CharSequence.
			if (actor instanceof Label && text.contentEquals(((Label) actor).getText())) n++;
		}
		return n;
	}
}
