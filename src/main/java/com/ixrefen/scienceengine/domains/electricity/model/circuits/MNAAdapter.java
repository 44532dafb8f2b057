/*
 * Each call to applyOrig stamps the active branches once, then runs passes of classify, solve and
 * writeBack until writeBack reports no change or MAX_PASSES is reached. classify turns each
 * branch's current properties into a Stamp kind and values. solve builds and solves the linear
 * system and fills each Stamp's current and voltage drop, and writeBack pushes those results to
 * the branches. The node numbering and capacitor polarities are held in fields and carry over from
 * one call to the next.
 */
package com.ixrefen.scienceengine.domains.electricity.model.circuits;

import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.circuits.Branch;
import com.ixrefen.scienceengine.core.model.circuits.Circuit;
import com.ixrefen.scienceengine.core.model.circuits.Connector;
import com.ixrefen.scienceengine.core.model.circuits.ITerminal;
import com.ixrefen.scienceengine.core.model.circuits.Switch;
import com.ixrefen.scienceengine.domains.electricity.model.Battery;
import com.ixrefen.scienceengine.domains.electricity.model.Capacitor;
import com.ixrefen.scienceengine.domains.electricity.model.CurrentRecorder;
import com.ixrefen.scienceengine.domains.electricity.model.Diode;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Solves a circuit by modified nodal analysis and writes the currents and voltage drops back to
 * its elements and connectors.
 * <p>
 * Every terminal is a node. Wires (connectors), batteries, capacitors and near-zero resistances
 * are voltage-source branches whose currents are unknowns of the system; other resistances are
 * conductances; current sources feed their current into their nodes; a resistance of
 * Float.MAX_VALUE, an open switch or an inactive element is left out (open). Each part of the
 * circuit that is joined by conducting branches gets its own ground node.
 * <p>
 * Currents are positive from terminal 0 to terminal 1 through an element, and the voltage drop of
 * an element is V(terminal 0) - V(terminal 1). A battery raises the potential from terminal 0 to
 * terminal 1 by its voltage; its voltage is never written, since setting it re-notifies the model.
 * Diodes and capacitors depend on the direction of their own current, so the circuit is solved
 * again until no diode switches and every charged capacitor has a polarity.
 */
public class MNAAdapter {
	/** Series resistance of wires and of ideal sources, so that loops of them stay solvable. */
	private static final double WIRE_RESISTANCE = 1e-6;
	/**
	 * Cap on solve passes; if diodes keep switching, the values from the last pass stay written.
	 */
	private static final int MAX_PASSES = 10;
	/**
	 * A pivot smaller than this makes gaussianElimination throw, and the IllegalStateException
	 * leaves applyOrig.
	 */
	private static final double SINGULAR = 1e-15;

	private enum Kind { OPEN, CONDUCTANCE, VOLTAGE_SOURCE, CURRENT_SOURCE }

	/** One element as stamped into the system. */
	private static class Stamp {
		final Branch branch;
		Kind kind;
		int node0, node1;
		double conductance, resistance, emf, sourceCurrent;
		/**
		 * Index of this branch's current unknown; set only for VOLTAGE_SOURCE stamps.
		 */
		int row;
		/**
		 * Results of the last solve, in the sign conventions of the class comment.
		 */
		double current, voltageDrop;

		Stamp(Branch branch) {
			this.branch = branch;
		}
	}

	/**
	 * Identity keys give each terminal object its own node. Numbers run densely from 0 and persist
	 * across calls, so terminals no longer in the circuit remain as isolated nodes, each becoming
	 * its own ground.
	 */
	private final Map<ITerminal, Integer> nodes = new IdentityHashMap<ITerminal, Integer>();
	/** Orientation of each capacitor's voltage: the sign of its charging current, 0 if unknown. */
	private final Map<Capacitor, Float> capacitorSigns = new IdentityHashMap<Capacitor, Float>();

	public void applyOrig(Circuit circuit) {
		List<Stamp> stamps = new ArrayList<Stamp>();
		for (ICircuit.CircuitElement element : circuit.getBranches()) {
			// Inactive elements get no stamp, so they are left open.
			if (element instanceof Branch && isActive(element)) {
				Stamp stamp = new Stamp((Branch) element);
				stamp.node0 = nodeOf(element.getTerminal(0));
				stamp.node1 = nodeOf(element.getTerminal(1));
				stamps.add(stamp);
			}
			// Dynamics are reset for every DynamicBranch, active or not, before any solution is
			// written.
			if (element instanceof DynamicBranch) {
				((DynamicBranch) element).resetDynamics();
			}
		}
		for (int pass = 0; pass < MAX_PASSES; pass++) {
			for (Stamp stamp : stamps) {
				// Reclassified on every pass, since writeBack may change a diode's resistance or
				// give a capacitor its polarity.
				classify(stamp);
			}
			solve(stamps);
			if (!writeBack(stamps)) break;
		}
	}

	/**
	 * A connector counts as active when the elements at both its ends are; another element when it
	 * is itself active.
	 */
	private boolean isActive(ICircuit.CircuitElement element) {
		if (element instanceof Connector) {
			ICircuit.CircuitElement start = element.getTerminal(0).getCircuitElement();
			ICircuit.CircuitElement end = element.getTerminal(1).getCircuitElement();
			return (start == null || start.isActive()) && (end == null || end.isActive());
		}
		return element.isActive();
	}

	private int nodeOf(ITerminal terminal) {
		Integer node = nodes.get(terminal);
		if (node == null) {
			node = nodes.size();
			nodes.put(terminal, node);
		}
		return node;
	}

	private void classify(Stamp stamp) {
		Branch branch = stamp.branch;
		// emf and resistance are reset on every pass so values from an earlier kind do not carry
		// over; conductance and sourceCurrent are read only for their own kind.
		stamp.emf = 0;
		stamp.resistance = WIRE_RESISTANCE;
		if (branch instanceof Connector) {
			stamp.kind = Kind.VOLTAGE_SOURCE;
		} else if (branch instanceof Battery) {
			Battery battery = (Battery) branch;
			stamp.kind = Kind.VOLTAGE_SOURCE;
			stamp.emf = battery.getVoltageDrop();
			// Floored at WIRE_RESISTANCE so even an ideal battery keeps a small series resistance.
			stamp.resistance = Math.max(battery.getInteralResistance(), WIRE_RESISTANCE);
		} else if (branch instanceof Capacitor) {
			Capacitor capacitor = (Capacitor) branch;
			// With no sign yet, emf is zero and the capacitor acts as its resistance alone.
			Float sign = capacitorSigns.get(capacitor);
			stamp.kind = Kind.VOLTAGE_SOURCE;
			// The charged capacitor opposes the current that charges it
			stamp.emf = -(sign == null ? 0 : sign) * capacitor.getVoltage();
			stamp.resistance = Math.max(capacitor.getResistance(), WIRE_RESISTANCE);
		} else if (branch instanceof CurrentRecorder && ((CurrentRecorder) branch).isPlayback()
				|| branch instanceof ICircuit.Source && !(branch instanceof ICircuit.Sink)) {
			// && binds tighter than ||, so playback recorders and sources that are not sinks
			// become current sources; batteries and capacitors were already matched above.
			stamp.kind = Kind.CURRENT_SOURCE;
			stamp.sourceCurrent = ((ICircuit.Source) branch).getCurrent();
		} else if (branch instanceof Switch && !((Switch) branch).isClosed()) {
			stamp.kind = Kind.OPEN;
		} else {
			double resistance = branch.getResistance();
			// The negated test treats NaN as open, as well as Float.MAX_VALUE.
			if (!(resistance < Float.MAX_VALUE)) {
				stamp.kind = Kind.OPEN;
			} else if (resistance < WIRE_RESISTANCE) {
				// Near-zero resistances are stamped like wires, with WIRE_RESISTANCE and no emf,
				// instead of as a huge conductance.
				stamp.kind = Kind.VOLTAGE_SOURCE;
			} else {
				stamp.kind = Kind.CONDUCTANCE;
				stamp.conductance = 1 / resistance;
			}
		}
	}

	private void solve(List<Stamp> stamps) {
		int numNodes = nodes.size();
		// Parts joined by conducting branches; the first node of each part is its ground
		int[] parent = new int[numNodes];
		for (int i = 0; i < numNodes; i++) parent[i] = i;
		for (Stamp stamp : stamps) {
			if (stamp.kind == Kind.CONDUCTANCE || stamp.kind == Kind.VOLTAGE_SOURCE) {
				int root0 = find(parent, stamp.node0), root1 = find(parent, stamp.node1);
				// Hanging the larger root under the smaller keeps the lowest node number as each
				// part's root, which becomes its ground.
				if (root0 != root1) parent[Math.max(root0, root1)] = Math.min(root0, root1);
			}
		}
		// Unknowns: the potential of every node except the grounds, then the current of every
		// voltage-source branch
		int[] column = new int[numNodes];
		int n = 0;
		for (int i = 0; i < numNodes; i++) {
			// Example: with nodes 0 and 1 joined by a wire and node 2 alone, 0 and 2 are grounds
			// with column -1, node 1 gets column 0 and the wire's current gets row 1, so n = 2.
			column[i] = find(parent, i) == i ? -1 : n++;
		}
		for (Stamp stamp : stamps) {
			if (stamp.kind == Kind.VOLTAGE_SOURCE) stamp.row = n++;
		}
		double[][] a = new double[n][n];
		double[] b = new double[n];
		for (Stamp stamp : stamps) {
			int c0 = column[stamp.node0], c1 = column[stamp.node1];
			switch (stamp.kind) {
			case CONDUCTANCE:
				double g = stamp.conductance;
				if (c0 >= 0) a[c0][c0] += g;
				if (c1 >= 0) a[c1][c1] += g;
				if (c0 >= 0 && c1 >= 0) {
					a[c0][c1] -= g;
					a[c1][c0] -= g;
				}
				break;
			case VOLTAGE_SOURCE:
				// Its current leaves node 0 and enters node 1: V1 - V0 + r I = emf
				int row = stamp.row;
				if (c0 >= 0) {
					a[c0][row] += 1;
					a[row][c0] -= 1;
				}
				if (c1 >= 0) {
					a[c1][row] -= 1;
					a[row][c1] += 1;
				}
				a[row][row] += stamp.resistance;
				// Example: an unloaded battery of emf 9 whose terminal 0 is ground gives I = 0
				// from node 1's row and V1 = 9, so its voltage drop is -9.
				b[row] = stamp.emf;
				break;
			case CURRENT_SOURCE:
				// The source draws its current out of node 0 and pushes it into node 1; a ground
				// end adds nothing.
				if (c0 >= 0) b[c0] -= stamp.sourceCurrent;
				if (c1 >= 0) b[c1] += stamp.sourceCurrent;
				break;
			default:
				break;
			}
		}
		double[] x = gaussianElimination(a, b);
		for (Stamp stamp : stamps) {
			int c0 = column[stamp.node0], c1 = column[stamp.node1];
			double v0 = c0 >= 0 ? x[c0] : 0, v1 = c1 >= 0 ? x[c1] : 0;
			stamp.voltageDrop = v0 - v1;
			switch (stamp.kind) {
			case CONDUCTANCE: stamp.current = stamp.conductance * stamp.voltageDrop; break;
			case VOLTAGE_SOURCE: stamp.current = x[stamp.row]; break;
			case CURRENT_SOURCE: stamp.current = stamp.sourceCurrent; break;
			default: stamp.current = 0;
			}
		}
	}

	/**
	 * Uses path halving: each visited entry is pointed at its grandparent, which shortens later
	 * searches.
	 */
	private static int find(int[] parent, int i) {
		while (parent[i] != i) i = parent[i] = parent[parent[i]];
		return i;
	}

	/**
	 * Solves a x = b by Gaussian elimination with partial pivoting.
	 */
	private static double[] gaussianElimination(double[][] a, double[] b) {
		int n = b.length;
		for (int k = 0; k < n; k++) {
			int pivot = k;
			for (int i = k + 1; i < n; i++) {
				if (Math.abs(a[i][k]) > Math.abs(a[pivot][k])) pivot = i;
			}
			// No usable pivot remains in this column, so the system has no unique solution.
			if (Math.abs(a[pivot][k]) < SINGULAR) {
				throw new IllegalStateException("Circuit matrix is singular");
			}
			double[] rowSwap = a[k]; a[k] = a[pivot]; a[pivot] = rowSwap;
			double bSwap = b[k]; b[k] = b[pivot]; b[pivot] = bSwap;
			for (int i = k + 1; i < n; i++) {
				double factor = a[i][k] / a[k][k];
				if (factor == 0) continue;
				// Columns before k are already zero in the rows below k, so the update starts at
				// k.
				for (int j = k; j < n; j++) a[i][j] -= factor * a[k][j];
				b[i] -= factor * b[k];
			}
		}
		double[] x = new double[n];
		for (int i = n - 1; i >= 0; i--) {
			double sum = b[i];
			for (int j = i + 1; j < n; j++) sum -= a[i][j] * x[j];
			// Back substitution from the last row; every diagonal entry here is a pivot that
			// passed the SINGULAR check.
			x[i] = sum / a[i][i];
		}
		return x;
	}

	/**
	 * Writes the solution back; returns true when a diode switched or a capacitor got its
	 * polarity, so the circuit must be solved again.
	 */
	private boolean writeBack(List<Stamp> stamps) {
		boolean resolve = false;
		for (Stamp stamp : stamps) {
			Branch branch = stamp.branch;
			float current = (float) stamp.current;
			float voltageDrop = (float) stamp.voltageDrop;
			if (branch instanceof Battery) {
				// Its voltage is its own: setting it would re-notify the model
				branch.setCurrent(current);
			} else if (stamp.kind == Kind.CURRENT_SOURCE) {
				// Its current is its own
				branch.setVoltageDrop(voltageDrop);
			} else if (branch instanceof Diode) {
				// Read before the setters, so a change in resistance across them shows the diode
				// switched and forces another pass.
				float resistance = branch.getResistance();
				// An open diode is told the sign of the voltage across it, so that it conducts
				// when that voltage is forward
				((Diode) branch).setCurrent(stamp.kind == Kind.OPEN ? voltageDrop : current);
				branch.setVoltageDrop(voltageDrop);
				resolve |= resistance != branch.getResistance();
			} else {
				branch.setCurrent(current);
				branch.setVoltageDrop(voltageDrop);
				// A capacitor's sign is fixed by its first nonzero current and kept from then on,
				// across later calls as well.
				if (branch instanceof Capacitor && capacitorSigns.get(branch) == null && current != 0) {
					capacitorSigns.put((Capacitor) branch, Math.signum(current));
					// A re-solve is needed only when the capacitor already holds voltage, since
					// only then does the new sign change its emf.
					resolve |= ((Capacitor) branch).getVoltage() != 0;
				}
			}
		}
		return resolve;
	}
}
