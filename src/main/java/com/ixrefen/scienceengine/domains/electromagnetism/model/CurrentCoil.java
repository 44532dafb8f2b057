/*
 * Models a loop as two wires at (0, ±RADIUS) in body coordinates, the top one carrying the current
 * and the bottom one its negative, and sums their fields with Wire.addWireField. Terminal
 * positions sit below the loop and are returned in reused vectors.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.model;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.model.IScience2DModel;

/**
 * A loop of wire seen edge on, its axis along the body's x axis: the current comes out of the page
 * at its top end and goes into the page at its bottom end, so its field is that of two opposite
 * wires and runs along the axis inside the loop.
 */
public class CurrentCoil extends AbstractCurrentCarrier {

	public static final float RADIUS = 4;
	private Vector3 firstTerminal = new Vector3();
	private Vector3 secondTerminal = new Vector3();
	private Vector3 wirePosition = new Vector3();
	private Vector2 pos = new Vector2();

	public CurrentCoil(IScience2DModel model, String name, float x, float y, float angle) {
		super(model, name, ComponentType.CurrentCoil, x, y, angle);
	}

	/**
	 * Where the loop crosses the page, in model coordinates: index 0 at the top (current out of
	 * the page), 1 at the bottom.
	 */
	public Vector3 getWirePosition(int index, Vector3 out) {
		// Turns the body point (0, 4) or (0, -4) into model coordinates. Any index other than 0
		// gives the bottom wire.
		pos.set(getWorldPoint(pos.set(0, index == 0 ? RADIUS : -RADIUS)));
		return out.set(pos.x, pos.y, 0);
	}

	@Override
	public void getEMField(Vector3 position, Vector3 eField, Vector3 bField) {
		eField.set(Vector3.Zero);
		bField.set(Vector3.Zero);
		// wirePosition is shared by both calls. The first sum is finished before the second call
		// overwrites it.
		Wire.addWireField(getWirePosition(0, wirePosition), getCurrent(), position, bField);
		Wire.addWireField(getWirePosition(1, wirePosition), -getCurrent(), position, bField);
	}

	@Override
	public Vector3 getTerminalPosition(int index) {
		// The terminals sit at the body points (-1.5, -5) and (1.5, -5), one unit below the loop.
		// Each call overwrites the vector that the last call returned for that index.
		pos.set(getWorldPoint(pos.set(index == 0 ? -1.5f : 1.5f, -RADIUS - 1)));
		return (index == 0 ? firstTerminal : secondTerminal).set(pos.x, pos.y, 0);
	}
}
