/*
 * Models a two-terminal circuit element whose current, voltage drop and resistance are plain
 * stored floats. The public constructor creates two Terminal objects owned by the branch. The
 * protected one links terminals owned by other elements, so two elements meet only when they hold
 * the same terminal object, and opposite and hasTerminal compare by identity. Subclasses may react
 * in setCurrent or setVoltageDrop, so solver results go through the setMNA methods instead.
 */
package com.ixrefen.scienceengine.core.model.circuits;

import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.IComponentType;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;

/**
 * A body that is an edge of a circuit between its two terminals, carrying a current, a voltage drop
 * and a resistance. A Float.MAX_VALUE resistance means open.
 */
public abstract class Branch extends Science2DBody implements ICircuit.CircuitElement {
	/**
	 * Always exactly two entries, index 0 and 1; getTerminal with any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final ITerminal[] terminals;
	private float current;
	private float voltageDrop;
	private float resistance;

	public Branch(IScience2DModel model, String id, IComponentType componentType,
			float x, float y, float angle) {
		super(model, id, componentType, x, y, angle);
		terminals = new ITerminal[] {new Terminal(this, 0), new Terminal(this, 1)};
	}

	/**
	 * A branch between terminals owned by other elements, e.g. a connector.
	 */
	protected Branch(IScience2DModel model, String id, IComponentType componentType,
			float x, float y, float angle, ITerminal t0, ITerminal t1) {
		super(model, id, componentType, x, y, angle);
		// The terminals stay owned by their elements and are only referenced here, so the elements
		// on either side share them with this branch and Path sees them as adjacent.
		terminals = new ITerminal[] {t0, t1};
	}

	public abstract Vector3 getTerminalPosition(int i);

	@Override
	public ITerminal getTerminal(int i) {
		return terminals[i];
	}

	@Override
	public ITerminal opposite(ITerminal terminal) {
		// Any terminal other than terminals[0], including one not on this branch, yields
		// terminals[0], so callers should pass a terminal that hasTerminal accepts.
		return terminal == terminals[0] ? terminals[1] : terminals[0];
	}

	@Override
	public boolean hasTerminal(ITerminal terminal) {
		return terminal == terminals[0] || terminal == terminals[1];
	}

	public float getCurrent() {
		return current;
	}

	public void setCurrent(float current) {
		this.current = current;
	}

	public float getVoltageDrop() {
		return voltageDrop;
	}

	public void setVoltageDrop(float voltageDrop) {
		this.voltageDrop = voltageDrop;
	}

	public float getResistance() {
		return resistance;
	}

	public void setResistance(float resistance) {
		this.resistance = resistance;
	}

	/**
	 * Stores the current as the circuit solver (MNA) found it, without the reactions of
	 * setCurrent in subclasses.
	 */
	public void setMNACurrent(float current) {
		this.current = current;
	}

	/**
	 * Stores the voltage drop as the circuit solver (MNA) found it, without the reactions of
	 * setVoltageDrop in subclasses (a battery's would solve the circuit again).
	 */
	public void setMNAVoltageDrop(float voltageDrop) {
		this.voltageDrop = voltageDrop;
	}
}
