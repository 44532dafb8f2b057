package com.ixrefen.scienceengine.domains.waves;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.services.loaders.CircuitLoader;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.domains.DomainTestSupport;
import com.ixrefen.scienceengine.domains.waves.model.OpticalDevice;
import com.ixrefen.scienceengine.domains.waves.model.WaveBox;
import com.ixrefen.scienceengine.domains.waves.view.WaveBoxActor;

import org.junit.Test;

public class WaveTest {

	private static IScience2DController waves(String components) {
		return DomainTestSupport.controller(Topic.Waves, Topic.WaveMotion, components);
	}

	/** A wave maker driving a 40 ball string (undamped) that ends in a boundary of the given type. */
	private static IScience2DModel string(String genMode, String boundaryType) {
		IScience2DController controller = waves("["
				+ "{name: WaveMaker, type: WaveMaker, x: 5, y: 30, params: [{name: GenMode}, {name: Frequency}]},"
				+ "{name: WaveBox, type: WaveBox, x: 10, y: 30, params: [{name: Damping}, {name: Tension}]},"
				+ "{name: Boundary, type: Boundary, x: 70, y: 30, params: [{name: BoundaryType}]}]");
		IScience2DModel model = controller.getModel();
		CircuitLoader.loadCircuit(new String[][] {{"WaveMaker_T2", "WaveBox_T1"}, {"WaveBox_T2", "Boundary_T1"}},
				model, controller.getView());
		model.getConfig("WaveBox.Damping").set(0);
		model.getConfig("Boundary.BoundaryType").set(boundaryType);
		model.getConfig("WaveMaker.GenMode").set(genMode);
		return model;
	}

	private static WaveBox run(IScience2DModel model, int frames) {
		for (int i = 0; i < frames; i++) {
			model.simulateSteps(1 / 60f);
		}
		return (WaveBox) model.findBody("WaveBox");
	}

	/** 1-based index of the ball furthest from rest, signed by its displacement. */
	private static int peak(WaveBox waveBox) {
		int peak = 1;
		for (int i = 1; i <= waveBox.getNumBalls(); i++) {
			if (Math.abs(waveBox.getBall(i).delta.y) > Math.abs(waveBox.getBall(peak).delta.y)) peak = i;
		}
		return waveBox.getBall(peak).delta.y < 0 ? -peak : peak;
	}

	@Test
	public void pulseTravelsAndIsReflectedByAFixedEndButNotByALoopedOne() {
		// The pulse moves one ball a step, upright
		int early = peak(run(string("Pulse", "Fixed"), 20));
		assertTrue("" + early, early >= 12 && early <= 17);
		// A fixed end sends it back upside down
		IScience2DModel fixed = string("Pulse", "Fixed");
		int before = peak(run(fixed, 60)), after = peak(run(fixed, 5));
		assertTrue(before + " " + after, before < 0 && -after < -before);
		// A looped end lets it through: it comes back upright at the start, still moving on
		IScience2DModel looped = string("Pulse", "Looped");
		before = peak(run(looped, 50));
		after = peak(run(looped, 5));
		assertTrue(before + " " + after, before > 0 && before < 10 && after > before);
	}

	@Test
	public void repeatedWaveHasTheWavelengthTheProberExpects() {
		IScience2DModel model = string("Repeat", "Looped");
		model.getConfig("WaveMaker.Frequency").set(0.025f);
		model.getConfig("WaveBox.Tension").set(9);
		WaveBox waveBox = run(model, 200);
		// One ball every 11 - 9 steps, a period of 40 steps: 20 balls from crest to crest
		int crest = 0;
		for (int i = 2; i < waveBox.getNumBalls(); i++) {
			float y = waveBox.getBall(i).delta.y;
			if (y > waveBox.getBall(i - 1).delta.y && y >= waveBox.getBall(i + 1).delta.y && y > 1) {
				if (crest > 0) {
					assertEquals(20, i - crest, 1);
					return;
				}
				crest = i;
			}
		}
		throw new AssertionError("no two crests");
	}

	@Test
	public void aBallIsTouchedAtLowTensionAndTheSelectorSwitchesOff() {
		IScience2DController controller = waves(
				"[{name: WaveBox, type: WaveBox, x: 10, y: 30, params: [{name: Tension}, {name: Selector}]}]");
		IScience2DModel model = controller.getModel();
		WaveBoxActor actor = controller.getView().findActor("WaveBox");
		model.getConfig("WaveBox.Tension").set(1);
		// Near the top of the first ball
		assertSame(actor, actor.hit(actor.getBallWidth(), actor.getBallHeight() * 0.45f, true));
		model.getConfig("WaveBox.Selector").set(true);
		assertTrue(actor.getListeners().contains(actor.getBallSelector(), true));
		model.getConfig("WaveBox.Selector").set(false);
		assertFalse(actor.getListeners().contains(actor.getBallSelector(), true));
	}

	/** Where the image of a candle at x = 25 forms through a lens or mirror of focal length 10 at x = 40. */
	private static Vector3 image(String name, String type) {
		IScience2DModel model = waves("["
				+ "{name: Candle, type: Body, x: 25, y: 30}, {name: CandleImage, type: Body, x: 0, y: 0},"
				+ "{name: " + name + ", type: " + type + ", x: 40, y: 30,"
				+ " params: [{name: FocalLength}, {name: Object, values: [Candle]}, {name: Image, values: [CandleImage]}]}]")
				.getModel();
		model.getConfig(name + ".FocalLength").set(10);
		model.simulateSteps(1 / 60f);
		return model.findBody("CandleImage").getPosition().cpy();
	}

	@Test
	public void lensAndMirrorPutTheImageWhereTheLensFormulaSays() {
		// u = 15, f = 10: 1/v = 1/10 - 1/15, v = 30 beyond the lens
		Vector3 image = image("Lens", "ConvexLens");
		assertEquals(70, image.x, 1e-3);
		assertEquals(30, image.y, 1e-3);
		// The same v, on the candle's side of the mirror
		assertEquals(10, image("Mirror", "ConcaveMirror").x, 1e-3);
	}

	@Test
	public void aTappedMirrorKeepsWhereItWasTappedAsARay() {
		IScience2DController controller = waves(
				"[{name: Mirror, type: ConcaveMirror, x: 40, y: 30, params: [{name: FocalLength}]}]");
		OpticalDevice mirror = (OpticalDevice) controller.getModel().findBody("Mirror");
		// A tap is told as every touch is, with its point's x and y
		controller.getView().touchBody(mirror, new Vector3(30, 35, 0));
		assertArrayEquals(new float[] {-10, 5}, mirror.getRays().get(0), 1e-3f);
	}
}
