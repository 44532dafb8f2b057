/*
 * A PickupCoil of its own component type with a fixed resistance of 8e6, so all flux sampling and
 * current come from PickupCoil. For example, a flux change of 8e4 per second drives 0.01 A.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.model;

import com.ixrefen.scienceengine.core.model.IScience2DModel;

/**
 * A generator: a pickup coil turned in a magnetic field. As the coil rotates, the flux through it
 * follows the cosine of its angle to the field, so it drives an alternating current that grows
 * with the rate of rotation.
 */
public class Dynamo extends PickupCoil {

	private static final float RESISTANCE = 8e6f;

	public Dynamo(IScience2DModel model, String name, float x, float y, float angle) {
		super(model, name, ComponentType.Dynamo, x, y, angle, RESISTANCE);
	}
}
