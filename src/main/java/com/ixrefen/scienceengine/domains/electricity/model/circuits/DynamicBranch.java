package com.ixrefen.scienceengine.domains.electricity.model.circuits;

/**
 * A circuit element whose state changes with time (Battery, Capacitor). The solver resets the
 * dynamics of each such element before it writes a new solution.
 */
public interface DynamicBranch {
	/**
	 * Clears the solution values held from the previous solve.
	 */
	void resetDynamics();

	/**
	 * Sets the element's own clock, in seconds.
	 */
	void setTime(float seconds);
}
