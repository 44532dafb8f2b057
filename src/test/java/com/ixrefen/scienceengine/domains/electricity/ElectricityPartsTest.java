/*
 * Checks three parts of the electricity cards. A graph config loaded by GraphLoader samples a
 * recorded current. A touch down on one terminal's dot and a touch up on another wires them. A
 * charge bag is pushed by an electric field. CIRCUIT lays out the battery, current recorder and
 * bulb the first two tests share, and fire sends touch events to a chosen actor the way the stage
 * would after its hit test.
 */
package com.ixrefen.scienceengine.domains.electricity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.services.loaders.CircuitLoader;
import com.ixrefen.scienceengine.app.services.loaders.GraphLoader;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.circuits.Circuit;
import com.ixrefen.scienceengine.core.model.circuits.ITerminal;
import com.ixrefen.scienceengine.core.model.graph.GraphConfig;
import com.ixrefen.scienceengine.core.model.graph.GraphModel;
import com.ixrefen.scienceengine.core.model.graph.GraphType;
import com.ixrefen.scienceengine.core.view.GraphActor;
import com.ixrefen.scienceengine.domains.DomainTestSupport;
import com.ixrefen.scienceengine.domains.electricity.model.CurrentRecorder;

import org.junit.Test;

/**
 * Parts of the Electricity cards as their tutor data lays them out: the graph of a recorded current,
 * wiring from a terminal's dot, and a bag of charges in an electric field.
 */
public class ElectricityPartsTest {
	/**
	 * The recorder's Current and RecorderMode params become configs, and the graph's y axis names
	 * the first of them.
	 */
	private static final String CIRCUIT = "[{name: Battery, type: Battery, x: 20, y: 14},"
			+ " {name: Recorder, type: CurrentRecorder, x: 36, y: 42, params: [{name: Current}, {name: RecorderMode}]},"
			+ " {name: Bulb, type: Lightbulb, x: 60, y: 20}]";

	@Test
	public void aGraphConfigOfTheTutorIsShownAndPlotsTheRecordedCurrent() {
		IScience2DController controller = DomainTestSupport.controller(Topic.Electricity, Topic.ElectricCircuits, CIRCUIT);
		// A single loop of battery, recorder and bulb, so the recorder carries the bulb's current.
		CircuitLoader.loadCircuit(new String[][] {{"Battery_T2", "Recorder_T1"}, {"Recorder_T2", "Bulb_T1"},
			{"Bulb_T2", "Battery_T1"}}, controller.getModel(), controller.getView());
		GraphConfig graph = new GraphConfig();
		graph.xAxisStr = "System.Time";
		graph.yAxisStr = "Recorder.Current";
		graph.graphType = GraphType.Line;
		// Axes name configs by their full names, System.Time and Recorder.Current.
		GraphLoader.loadGraph(new GraphConfig[] {graph}, controller.getView(), controller);

		// The graph actor is found by the $Control. prefix followed by GraphModel.NAME.
		assertTrue(controller.getView().findActor("$Control." + GraphModel.NAME) instanceof GraphActor);
		GraphModel graphModel = controller.getRules().getGraphModel();
		assertTrue(graphModel.isActive());
		// The rules take a sample at each event, at most one a tenth of a second of game time
		graphModel.setSampleInterval(0);
		// A zero interval lets doSample take a sample at once, without an event or elapsed game
		// time.
		graphModel.doSample();
		assertEquals(1, graphModel.getNumValues());
		// 5 V across the 5 ohm bulb
		assertEquals(1f, graphModel.getYAxisSeries().get(graphModel.getCurrentStart()), 1e-4);
	}

	@Test
	public void aDragFromATerminalDotWiresItAndDoesNotClickThePart() {
		IScience2DController controller = DomainTestSupport.controller(Topic.Electricity, Topic.ElectricCircuits, CIRCUIT);
		Circuit circuit = controller.getModel().getCircuit();
		// Wiring by touch works only once the circuit's connect config is permitted.
		circuit.getConnectConfig().setPermitted(true);
		CurrentRecorder recorder = (CurrentRecorder) controller.getModel().findBody("Recorder");
		// The recorder's second terminal and the bulb's first; getTerminal counts from 0.
		ITerminal from = recorder.getTerminal(1);
		ITerminal to = ((ICircuit.CircuitElement) controller.getModel().findBody("Bulb")).getTerminal(0);

		Stage stage = (Stage) controller.getView();
		// Terminal positions are in model units; modelToView gives the stage point, and hit picks
		// the actor drawn there, the terminal's dot.
		Vector3 point = controller.getView().getModelCoords().modelToView(new Vector3(from.getPosition()));
		Actor target = stage.hit(point.x, point.y, true);
		fire(stage, target, InputEvent.Type.touchDown, point);
		// The touch up goes to the same target at the other terminal's point, as the stage sends
		// it to the actor holding the touch focus.
		fire(stage, target, InputEvent.Type.touchUp,
				controller.getView().getModelCoords().modelToView(new Vector3(to.getPosition())));

		assertEquals(1, circuit.getConnectors().size());
		// Either direction counts, since the test does not fix which terminal the branch starts
		// from.
		assertTrue(circuit.hasBranch(from, to) || circuit.hasBranch(to, from));
		// A tap on the recorder plays it; a drag from its terminal is no tap
		assertFalse(recorder.isPlaying());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aBagOfChargesIsPushedAlongTheFieldAndMakesNoFieldAtItself() {
		IScience2DController controller = DomainTestSupport.controller(Topic.Electricity, Topic.ElectricCircuits,
				"[{name: EField, type: ElectricField, params: [{name: Field}]},"
				+ " {name: Bag, type: ChargeBag, x: 40, y: 30, bodytype: DynamicBody, params: [{name: ChargeStrength}]}]");
		((IModelConfig<Float>) controller.getModel().getConfig("Bag.ChargeStrength")).setValue(3f);
		((IModelConfig<float[]>) controller.getModel().getConfig("EField.Field")).setValue(new float[] {20, 0});
		// Half a second of simulation with charge strength 3 in a field of 20 along x.
		controller.getModel().simulateSteps(0.5f);

		// Its own field at its place would be infinite: the bag would vanish
		assertTrue(controller.getModel().findBody("Bag").getPosition().x > 40.1f);
	}

	/** As the stage fires a touch on the actor it hits (or on the actor holding the touch focus). */
	private static void fire(Stage stage, Actor target, InputEvent.Type type, Vector3 stagePoint) {
		// The event carries its stage and stage point so listeners can map it to their own
		// coordinates; target must not be null, which stage.hit can return when nothing is hit.
		InputEvent event = new InputEvent();
		event.setType(type);
		event.setStage(stage);
		event.setStageX(stagePoint.x);
		event.setStageY(stagePoint.y);
		target.fire(event);
	}
}
