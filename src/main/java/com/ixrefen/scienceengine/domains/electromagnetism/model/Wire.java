/*
 * Stands a current-carrying wire at the body position and gives its field through addWireField,
 * which CurrentCoil also calls once for each side of its loop. The electric field is zero, and the
 * magnetic field circles the wire in the page.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.model;

import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.model.IScience2DModel;

/**
 * A straight wire perpendicular to the page, carrying its current out of the page when positive.
 * Its field circles it anticlockwise (for a positive current) with magnitude K I / r.
 */
public class Wire extends AbstractCurrentCarrier {

	private static final float K = 10;
	private static final float RADIUS = 1;
	/** Size in model units of the wire as drawn. */
	private static final float SIZE = 4;
	private Vector3 firstTerminal = new Vector3();
	private Vector3 secondTerminal = new Vector3();

	public Wire(IScience2DModel model, String name, float x, float y, float angle) {
		super(model, name, ComponentType.Wire, x, y, angle);
		setSize(SIZE, SIZE);
	}

	@Override
	public void getEMField(Vector3 position, Vector3 eField, Vector3 bField) {
		eField.set(Vector3.Zero);
		// bField is zeroed first because addWireField only adds to it.
		addWireField(getPosition(), getCurrent(), position, bField.set(Vector3.Zero));
	}

	/**
	 * Adds to bField the field at position of a wire at wirePosition carrying current out of the
	 * page. Within RADIUS of the wire the field falls linearly to zero at its centre.
	 */
	static void addWireField(Vector3 wirePosition, float current, Vector3 position, Vector3 bField) {
		float rx = position.x - wirePosition.x, ry = position.y - wirePosition.y;
		float r = Math.max((float) Math.sqrt(rx * rx + ry * ry), RADIUS);
		float scale = K * current / (r * r);
		// (-ry, rx) is the offset turned a quarter turn anticlockwise, so the field of a positive
		// current circles anticlockwise.
		bField.add(-ry * scale, rx * scale, 0);
	}

	@Override
	public Vector3 getTerminalPosition(int index) {
		// The terminals sit 2 units below the centre and 2 units either side of it, at the lower
		// corners of the 4 x 4 drawn wire. Each call overwrites the vector for that index.
		return (index == 0) ?
				firstTerminal.set(getPosition()).add(-2, -2, 0) :
				secondTerminal.set(getPosition()).add(2, -2, 0);
	}
}
