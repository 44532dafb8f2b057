/*
 * Solves small circuits with the electricity model and checks currents, voltage drops and meter
 * needles. Each test adds bodies through model, which places them along a row, then wires
 * terminals with CircuitLoader rows. The solved values are read back from the bodies as Branch
 * currents and drops. The per-test controller is kept in a field so the helpers loadCircuit,
 * current and resistance can reach it. With a 5 V battery and 5 ohm bulbs, every expected value
 * follows from Ohm's law.
 */
package com.ixrefen.scienceengine.domains.electricity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.services.loaders.CircuitLoader;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.circuits.Branch;
import com.ixrefen.scienceengine.core.model.circuits.Switch;
import com.ixrefen.scienceengine.domains.DomainTestSupport;
import com.ixrefen.scienceengine.domains.electricity.model.Ammeter;
import com.ixrefen.scienceengine.domains.electricity.model.Parameter;
import com.ixrefen.scienceengine.domains.electricity.model.Voltmeter;

import org.junit.Test;

/**
 * Circuits laid out as tutor data lays them out (bodies, then the circuit rows), solved by the
 * electricity model: a 5 V battery and 5 ohm bulbs.
 */
public class CircuitSolvingTest {
	/**
	 * Needle angle at the full range; readings are checked as fractions of it.
	 */
	private static final float MAX_NEEDLE_ANGLE = 1.4835298f;

	private IScience2DController controller;

	/**
	 * bodies alternates name and type, and the pair at index i is placed at x = 10 + 5 * i, so
	 * pairs at i = 0, 2, 4 sit at 10, 20, 30.
	 */
	private IScience2DModel model(String... bodies) {
		controller = DomainTestSupport.controller(Topic.Electricity, Topic.ElectricCircuits, "[]");
		for (int i = 0; i < bodies.length; i += 2) {
			controller.getModel().addScience2DBody(bodies[i], bodies[i + 1], false, 10 + 5 * i, 30, 0, 0);
		}
		return controller.getModel();
	}

	private void loadCircuit(String[][] circuit) {
		CircuitLoader.loadCircuit(circuit, controller.getModel(), controller.getView());
	}

	private float current(String body) {
		return ((Branch) controller.getModel().findBody(body)).getCurrent();
	}

	@Test
	public void bulbsInSeriesShareTheCurrentThatTheMetersRead() {
		IScience2DModel model = model("Battery", "Battery", "Ammeter", "Ammeter", "Bulb1", "Lightbulb",
				"Bulb2", "Lightbulb", "Voltmeter", "Voltmeter");
		Voltmeter voltmeter = (Voltmeter) model.findBody("Voltmeter");
		@SuppressWarnings("unchecked")
		IModelConfig<float[]> voltageRange = (IModelConfig<float[]>) voltmeter.findConfig(Parameter.VoltageRange);
		// The range is set before wiring, so the needle is scaled against 5 V.
		voltageRange.setValue(new float[] {-5, 5});
		loadCircuit(new String[][] {{"Battery_T2", "Ammeter_T1"}, {"Ammeter_T2", "Bulb1_T1"}, 
			{"Bulb1_T2", "Bulb2_T1"}, {"Bulb2_T2", "Battery_T1"},
			{"Voltmeter_T1", "Bulb1_T1"}, {"Voltmeter_T2", "Bulb1_T2"}});
		// The model is stepped once, for one second, before the needle angles are read.
		model.simulateSteps(1);

		// 5 V across two 5 ohm bulbs in series: 5 / 10 = 0.5 A everywhere in the loop.
		assertEquals(0.5f, current("Battery"), 1e-4);
		assertEquals(0.5f, current("Bulb1"), 1e-4);
		assertEquals(0.5f, current("Bulb2"), 1e-4);
		// The voltmeter sits across Bulb1 and takes no current from the loop.
		assertEquals(0f, current("Voltmeter"), 1e-4);
		// The needles settle at the share of their range: 0.5 A of 2 A, 2.5 V of 5 V
		assertEquals(0.5f, current("Ammeter"), 1e-4);
		assertEquals(0.25f * MAX_NEEDLE_ANGLE, ((Ammeter) model.findBody("Ammeter")).getNeedleAngle(), 1e-3);
		// Bulb1 drops 0.5 A * 5 ohm = 2.5 V.
		assertEquals(2.5f, voltmeter.getVoltageDrop(), 1e-4);
		assertEquals(0.5f * MAX_NEEDLE_ANGLE, voltmeter.getNeedleAngle(), 1e-3);
	}

	@Test
	public void bulbsInParallelEachTakeTheFullVoltage() {
		model("Battery", "Battery", "Bulb1", "Lightbulb", "Bulb2", "Lightbulb");
		// Battery_T2 and Battery_T1 each appear in two rows, which joins both bulbs across the
		// same two terminals.
		loadCircuit(new String[][] {{"Battery_T2", "Bulb1_T1"}, {"Bulb1_T2", "Battery_T1"},
			{"Battery_T2", "Bulb2_T1"}, {"Bulb2_T2", "Battery_T1"}});

		// Each bulb takes 5 / 5 = 1 A, and the battery supplies 1 + 1 = 2 A.
		assertEquals(1f, current("Bulb1"), 1e-4);
		assertEquals(1f, current("Bulb2"), 1e-4);
		assertEquals(2f, current("Battery"), 1e-4);
	}

	@Test
	public void anOpenSwitchStopsTheCurrent() {
		IScience2DModel model = model("Battery", "Battery", "Switch", "Switch", "Bulb", "Lightbulb", 
				"Voltmeter", "Voltmeter");
		loadCircuit(new String[][] {{"Battery_T2", "Switch_T1"}, {"Switch_T2", "Bulb_T1"}, {"Bulb_T2", "Battery_T1"},
			{"Voltmeter_T1", "Switch_T1"}, {"Voltmeter_T2", "Switch_T2"}});
		Switch circuitSwitch = (Switch) model.findBody("Switch");
		// Closed, the switch drops nothing: the bulb gets all 5 V, 5 / 5 = 1 A, and the voltmeter
		// across the switch reads 0.
		circuitSwitch.setClosed(true);
		assertEquals(1f, current("Bulb"), 1e-4);
		assertEquals(0f, ((Voltmeter) model.findBody("Voltmeter")).getVoltageDrop(), 1e-4);

		circuitSwitch.setClosed(false);
		// Open, the loop carries no current through either the bulb or the battery.
		assertEquals(0f, current("Bulb"), 1e-6);
		assertEquals(0f, current("Battery"), 1e-6);
		// The whole battery voltage is across the open switch
		assertEquals(5f, ((Voltmeter) model.findBody("Voltmeter")).getVoltageDrop(), 1e-4);
	}

	@Test
	public void aDiodeConductsOneWayAndACurrentSourceDrivesItsCurrent() {
		IScience2DModel model = model("Battery", "Battery", "Diode", "Diode", "Bulb", "Lightbulb",
				"Source", "CurrentSource", "Resistor", "Resistor");
		loadCircuit(new String[][] {{"Battery_T2", "Diode_T1"}, {"Diode_T2", "Bulb_T1"}, {"Bulb_T2", "Battery_T1"},
			{"Source_T2", "Resistor_T1"}, {"Resistor_T2", "Source_T1"}});
		// The forward diode passes 5 V / 5 ohm = 1 A, so it adds no drop of its own here.
		assertEquals(1f, current("Bulb"), 1e-4);
		// 5 A through 10 ohms
		assertEquals(5f, current("Resistor"), 1e-4);
		// Ohm's law gives the drop: 5 A * 10 ohm = 50 V.
		assertEquals(50f, ((Branch) model.findBody("Resistor")).getVoltageDrop(), 1e-3);

		// Turned round, the diode blocks
		loadCircuit(new String[][] {{"Battery_T2", "Diode_T2"}, {"Diode_T1", "Bulb_T1"}, {"Bulb_T2", "Battery_T1"}});
		assertEquals(0f, current("Bulb"), 1e-6);
		// The blocked diode takes the whole battery voltage, negative for the reversed direction.
		assertTrue(((Branch) model.findBody("Diode")).getVoltageDrop() < -4.99f);
	}

	@Test
	public void aResistanceTurnedOnItsControlChangesTheCurrent() {
		controller = DomainTestSupport.controller(Topic.Electricity, Topic.ElectricCircuits,
				"[{name: Battery, type: Battery}, {name: Rheostat, type: Rheostat, params: [{name: Resistance}]},"
				+ " {name: LDR, type: LDR, params: [{name: Resistance}]}]");
		loadCircuit(new String[][] {{"Battery_T2", "Rheostat_T1"}, {"Rheostat_T2", "LDR_T1"}, {"LDR_T2", "Battery_T1"}});
		// At their loaded values the current is 0.25 A, so the loop holds 5 / 0.25 = 20 ohm in
		// all.
		assertEquals(0.25f, current("Battery"), 1e-4);

		resistance("Rheostat").setValue(5f);
		// With the rheostat at 5 ohm, 5 / 15 A means 15 ohm in all, so the rest of the loop holds
		// 10.
		assertEquals(5f / 15, current("Battery"), 1e-4);
		resistance("LDR").setValue(0f);
		// With the LDR at 0 only the rheostat's 5 ohm is left: 5 / 5 = 1 A.
		assertEquals(1f, current("Battery"), 1e-4);
	}

	@SuppressWarnings("unchecked")
	private IModelConfig<Float> resistance(String body) {
		// Resistance configs are named <body>.Resistance and hold a Float, which the unchecked
		// cast takes as given.
		return (IModelConfig<Float>) controller.getModel().getConfig(body + ".Resistance");
	}
}
