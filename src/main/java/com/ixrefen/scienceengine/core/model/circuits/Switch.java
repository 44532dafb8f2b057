/*
 * Models a switch as a branch whose resistance is 0 when closed and Float.MAX_VALUE when open.
 * Every route to a state change, whether activation, the Switch toggle config or a direct
 * setClosed, ends in setClosed, which also tells the model that the circuit changed. Terminal
 * positions lie on a fixed-length segment through the body's position along its angle.
 */
package com.ixrefen.scienceengine.core.model.circuits;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.IComponentType;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

/**
 * A switch: no resistance when closed, open (Float.MAX_VALUE) otherwise. Starts open; touching it
 * (when touch is allowed) or its Switch config flips it, and the circuit is solved again.
 */
public class Switch extends CircuitComponent implements ICircuit.Sink {
	private static final float HALF_LENGTH = 4f;
	/**
	 * One vector per terminal is reused and overwritten on every getTerminalPosition call, so
	 * callers that keep a position must copy it.
	 */
	private final Vector3[] terminalPositions = {new Vector3(), new Vector3()};
	private boolean closed;

	public Switch(IScience2DModel model, String id, IComponentType componentType,
			float x, float y, float angle) {
		super(model, id, componentType, x, y, angle);
		// Matches closed starting false, so a new switch is open before any notification.
		setResistance(Float.MAX_VALUE);
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
		setResistance(closed ? 0 : Float.MAX_VALUE);
		// Runs on every call, even when the state did not change.
		getModel().notifyCircuitChange(null);
	}

	@Override
	public void setActivated(boolean activated, boolean isUserAction) {
		super.setActivated(activated, isUserAction);
		// The activated state is taken as the closed state.
		setClosed(activated);
	}

	@SuppressWarnings("serial")
	@Override
	protected IModelConfig<?> addKnownConfig(TutorData.Param param, List<IModelConfig<?>> configs) {
		// Any other parameter is left to the superclass.
		if (!CoreParameter.Switch.name().equals(param.name)) {
			return super.addKnownConfig(param, configs);
		}
		IModelConfig<?> config = new AbstractModelConfig<Boolean>(IModelConfig.ConfigType.TOGGLE, this,
				CoreParameter.Switch, "", new Boolean[] {false}) {
			@Override
			public Boolean getValue() {
				return isClosed();
			}

			@Override
			public void setValue(Boolean value) {
				setClosed(value);
			}

			@Override
			public boolean isPossible() {
				// The toggle is offered only while the component is active.
				return isActive();
			}
		};
		configs.add(config);
		return config;
	}

	/**
	 * Terminals at either end, along the switch's angle.
	 */
	@Override
	public Vector3 getTerminalPosition(int i) {
		// For example, at position (10, 5) with angle 0 (radians), terminal 0 is at (6, 5) and
		// terminal 1 at (14, 5), 8 units apart.
		float sign = i == 0 ? -1 : 1;
		return terminalPositions[i].set(getPosition()).add(sign * HALF_LENGTH * MathUtils.cos(getAngle()),
				sign * HALF_LENGTH * MathUtils.sin(getAngle()), 0);
	}
}
