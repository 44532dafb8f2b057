/*
 * Acts as a current-controlled bar magnet: its strength is 50 x current x loops, and getEMField
 * feeds that into BarMagnet.getBarField in body coordinates, then rotates the result back to the
 * model frame. The current comes through AbstractCurrentCarrier's slider and the loop count
 * through its own NumberOfLoops slider. Both notify the model on change.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.model;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

/**
 * A coil wound on an iron bar: a bar magnet whose strength is proportional to the current through
 * the coil and its number of loops. A positive current makes the +x end the north pole.
 */
public class ElectroMagnet extends AbstractCurrentCarrier {

	private static final float WIDTH = 16, HEIGHT = 4;
	private static final float STRENGTH_PER_AMPERE_TURN = 50;
	/**
	 * Holds whole values only: it starts at 4, and the slider rounds what it sets.
	 */
	private float numberOfLoops = 4;
	private Vector3 firstTerminal = new Vector3();
	private Vector3 secondTerminal = new Vector3();
	private Vector2 pos = new Vector2();
	private Vector2 localField = new Vector2();

	public ElectroMagnet(IScience2DModel model, String name, float x, float y, float angle) {
		super(model, name, ComponentType.ElectroMagnet, x, y, angle);
		setSize(WIDTH, HEIGHT);
	}

	@Override
	protected IModelConfig<?> addKnownConfig(TutorData.Param param, List<IModelConfig<?>> configs) {
		IModelConfig<?> config;
		if (Parameter.NumberOfLoops.name().equals(param.name)) {
			// The slider bounds come from Utils.getRange, given the param's values and 1..8.
			float[] v = Utils.getRange(param.values, 1, 8);
			configs.add(config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
					Parameter.NumberOfLoops, "N", v[0], v[1]) {
				@Override
				public Float getValue() { return getNumberOfLoops(); }

				@Override
				public void setValue(Float value) {
					// Rounds the value, so 2.6 becomes 3, then notifies the model, because the
					// strength depends on the loop count.
					numberOfLoops = Math.round(value);
					getModel().notifyFieldChange();
				}

				@Override
				public boolean isPossible() { return isActive(); }
			});
		} else {
			config = super.addKnownConfig(param, configs);
		}
		return config;
	}

	public float getNumberOfLoops() {
		return numberOfLoops;
	}

	public float getStrength() {
		// Example: a current of 2 with 4 loops gives 50 x 2 x 4 = 400. A negative current gives a
		// negative strength, which getBarField turns into a field pointing the other way, so the
		// poles swap.
		return STRENGTH_PER_AMPERE_TURN * getCurrent() * numberOfLoops;
	}

	@Override
	public void getEMField(Vector3 position, Vector3 eField, Vector3 bField) {
		eField.set(Vector3.Zero);
		// The query point is moved into the body frame, as in AbstractMagnet, because getBarField
		// assumes a bar centred at the origin along x.
		pos.set(getBody().getLocalPoint(pos.set(position.x, position.y)));
		BarMagnet.getBarField(getStrength(), getWidth(), getHeight(), pos, localField);
		localField.set(getBody().getWorldVector(localField));
		bField.set(localField.x, localField.y, 0);
	}

	@Override
	public Vector3 getTerminalPosition(int index) {
		// The two ends of the coil, below the bar
		pos.set(getWorldPoint(pos.set(index == 0 ? -getWidth() / 4 : getWidth() / 4, -getHeight() / 2 - 1)));
		return (index == 0 ? firstTerminal : secondTerminal).set(pos.x, pos.y, 0);
	}
}
