package com.ixrefen.scienceengine.domains.electricity.model.circuits;

import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.circuits.Path;
import com.ixrefen.scienceengine.core.model.circuits.Switch;
import com.ixrefen.scienceengine.domains.electricity.model.Battery;
import com.ixrefen.scienceengine.domains.electricity.model.Capacitor;
import com.ixrefen.scienceengine.domains.electricity.model.CurrentSource;
import com.ixrefen.scienceengine.domains.electricity.model.Resistor;

/**
 * Static helpers that scan a path's branch list, checking each element's type and value.
 */
public class PathUtils extends Path {

	/**
	 * This method checks for a open switch in path.
	 * Checks if there is a path with open switch.
	 * @param path Path element in the loop
	 */
	public static boolean containsOpenSwitch(Path path) {
		// Returns on the first blocking element, so an empty branch list yields false and later
		// elements are never inspected.
		for (ICircuit.CircuitElement b : path.getBranchList()) {
			if (b instanceof Switch && !((Switch) b).isClosed()) {
				return true;
			} else if (b instanceof Resistor && ((Resistor) b).getResistance() == Float.MAX_VALUE) {
				// A resistance of Float.MAX_VALUE is treated like an open switch.
				return true;
			}
		}
		return false;
	}
	
	/**
	 * This method checks for a Capacitor in path.
	 * Checks if there is a path with Capacitor.
	 * @param path Path element in the loop
	 */
	public static boolean containsCapacitor(Path path) {
		for (ICircuit.CircuitElement b : path.getBranchList()) {
			if (b instanceof Capacitor) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This method sums all the resistances in path, including battery internal resistances
	 * @param path Path for which resistance has to be checked
	 */
	public static double sumResistance(Path path) {
		// An empty path sums to 0, which callers dividing by this value must guard against.
		double sum = 0;
		for (ICircuit.CircuitElement b: path.getBranchList()) {
			if (b instanceof Resistor) {
				sum += ((Resistor) b).getResistance();
			} else if (b instanceof Battery) {
				// Battery internal resistance adds in series, e.g. a 10 ohm resistor plus a 0.5
				// ohm battery gives 10.5.
				sum += ((Battery) b).getInteralResistance();
			}
		}
		return sum;
	}
	
	/**
	 * This method checks for voltage source in path.
	 * Checks if there is a path with voltage source
	 * @param path Path element in the loop
	 */
	public static boolean containsVoltageSource(Path path) {
		for (ICircuit.CircuitElement b : path.getBranchList()) {
			if (!(b instanceof Battery)) {
				continue;
			}
			
			Battery battery = (Battery) b;
			// A battery with zero voltage drop contributes no drive, so it does not count as a
			// source.
			if (battery.getVoltageDrop() != 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * This method checks for Current source in path.
	 * Checks if there is a path with Current source
	 * @param path Path element in the loop
	 */
	public static boolean containsCurrentSource(Path path) {
		for (ICircuit.CircuitElement b : path.getBranchList()) {
			if (!(b instanceof CurrentSource)) {
				continue;
			}
			CurrentSource currentSource = (CurrentSource) b;
			// Only a nonzero current counts; a zero-current source is treated as absent.
			if (currentSource.getCurrent() != 0) {
				return true;
			}
		}
		return false;
	}
}
