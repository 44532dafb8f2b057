/*
 * Drives the Forces topic of Mechanics in two ways. Through the view, a touch is fired at the
 * force pad in the control panel and the force it writes to the Block.Field config is read.
 * Through the model, a disc hangs from a spring balance under gravity and the balance's stretch is
 * compared. The extension helper builds a fresh controller on every call, so the two weights never
 * share a simulation.
 */
package com.ixrefen.scienceengine.domains.mechanics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.ixrefen.scienceengine.ScienceGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.services.loaders.PermissionsLoader;
import com.ixrefen.scienceengine.core.CoreTestSupport;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.domains.DomainTestSupport;
import com.ixrefen.scienceengine.domains.mechanics.model.SpringBalance;

import org.junit.Test;

public class MechanicsTest {

	/** Extension of a spring balance with a disc of the given radius (density 1) hanging from it. */
	private static float extension(float radius) {
		// The Weight is a Proxy whose Proxy parameter names Balance. It carries one circle fixture
		// of the given radius at density 1, so its mass grows with the square of the radius.
		IScience2DController controller = DomainTestSupport.controller(Topic.Mechanics, Topic.Forces, "["
				+ "{name: Balance, type: SpringBalance, x: 40, y: 40},"
				+ "{name: Weight, type: Proxy, x: 40, y: 30, bodytype: DynamicBody,"
				+ " fixtures: [{shape: Circle, vertices: [" + radius + "], density: 1}],"
				+ " params: [{name: Proxy, values: [Balance]}]}]");
		IScience2DModel model = controller.getModel();
		// Gravity is set explicitly to (0, -10) before any step runs.
		model.getConfig("System.Gravity").set(new float[] {0, -10});
		// 180 frames of 1/60 s, 3 s in all, so the balance settles before its extension is read.
		for (int i = 0; i < 180; i++) {
			model.simulateSteps(1 / 60f);
		}
		return ((SpringBalance) model.findBody("Balance")).getExtension();
	}

	@Test
	public void theForcePadPushesTheBlockTheWayItsKnobIsDragged() {
		ScienceGame game = CoreTestSupport.startGame();
		// Builds the controller on a started game with its own ModelCoords and the game's skin,
		// because this test needs a real stage with a control panel laid out.
		IScience2DController controller = game.createTopicController(new ModelCoords(800, 600, 100, 0, 0, 0, false),
				Topic.Mechanics, Topic.Forces, game.getSkin());
		DomainTestSupport.hold(game, controller);
		controller.loadComponents(CoreTestSupport.components(
				"[{name: Block, type: SimpleBody, x: 25, y: 30, params: [{name: Field}]}]"));
		// The permission for Block.Field is loaded after the components that declare that
		// parameter.
		PermissionsLoader.loadPermissions(CoreTestSupport.permissions("Block.Field"), controller.getModel());
		// The control panel shows the force pad, laid out
		Stage stage = (Stage) controller.getView();
		// act and draw lay the stage out. Without them the pad would have no size or stage
		// position when its coordinates are taken below.
		stage.act(0);
		stage.draw();

		// The knob dragged right of and above the middle of the pad
		Actor pad = controller.getView().findActor("Block.Field");
		// 90% of the pad's width and height from its lower left corner lies right of and above its
		// middle. The point is converted to stage coordinates because a touch event carries stage
		// coordinates.
		Vector2 point = pad.localToStageCoordinates(new Vector2(pad.getWidth() * 0.9f, pad.getHeight() * 0.9f));
		InputEvent event = new InputEvent();
		event.setType(InputEvent.Type.touchDown);
		event.setStage(stage);
		event.setStageX(point.x);
		event.setStageY(point.y);
		// The touchDown is fired straight at the pad, so no input processor or hit test takes
		// part.
		pad.fire(event);
		float[] force = (float[]) controller.getModel().getConfig("Block.Field").getValue();
		// Both force components must be positive, matching the direction of the drag. On failure
		// the message shows the two values.
		assertTrue(force[0] + ", " + force[1], force[0] > 0 && force[1] > 0);
	}

	@Test
	public void springBalanceIsStretchedInProportionToTheHangingWeight() {
		// The balance reports a downward stretch as a negative extension, hence the check light <
		// -0.005. A radius of 2 against 1 gives four times the area, so four times the mass at
		// density 1.
		float light = extension(1);
		assertTrue("" + light, light < -0.005f);
		// Four times the mass, four times the stretch
		assertEquals(4 * light, extension(2), 0.002);
	}
}
