/*
 * Reuses the Voltmeter needle, range and terminals to measure current: the constructor swaps in
 * the CurrentRange parameter, and each step the needle angle is recomputed from the current
 * instead of a voltage.
 */
package com.ixrefen.scienceengine.domains.electricity.model;

import com.ixrefen.scienceengine.core.model.IScience2DModel;

/**
 * The current twin of Voltmeter: a needle meter in series with the circuit, reading the current
 * through it with (almost) no resistance of its own. Needle, range, AC mode and terminals are the
 * Voltmeter's.
 */
public class Ammeter extends Voltmeter {

	public Ammeter(IScience2DModel model, String id, float x, float y, float angle) {
		super(model, id, ComponentType.Ammeter, Parameter.CurrentRange, "I_Range", x, y, angle);
		// An ideal ammeter: no resistance, so it does not change the current it measures.
		setResistance(0);
	}

	@Override
	public void singleStep(float deltaTime) {
		// Recomputed every step from getCurrent through the base class's needle mapping.
		setNeedleAngle(computeNeedleAngle(getCurrent()));
	}
}
