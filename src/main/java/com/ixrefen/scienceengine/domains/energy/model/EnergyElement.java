/*
 * Energy circuit branch whose terminals lie on a horizontal line through its position.
 */
package com.ixrefen.scienceengine.domains.energy.model;

import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.circuits.Branch;

public class EnergyElement extends Branch {

	private static final float WIDTH = 10f;
	private Vector3[] positions = new Vector3[] {new Vector3(), new Vector3()};
	public EnergyElement(IScience2DModel model, String id, float x, float y, float rotation) {
		super(model, id, ComponentType.Energy, x, y, rotation);
	}

	@Override
	public Vector3 getTerminalPosition(int i) {
		// Reuses one vector per terminal, so callers must copy a result they keep. At position
		// (20,5,0), terminal 0 is (10,5,0) and any other index gives (25,5,0).
		return i == 0 ? positions[0].set(getPosition()).sub(WIDTH, 0, 0) : positions[1].set(getPosition()).add(WIDTH/2, 0, 0);
	}
}
