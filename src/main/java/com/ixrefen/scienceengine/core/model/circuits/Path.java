/*
 * Enumerates the simple loops of a circuit by depth-first search over its elements. Each element
 * is treated as an edge between its two terminal objects, and two elements are adjacent only when
 * they share a terminal object. getLoops starts one search per element, and findLoops extends a
 * trail, recording a copy as a Path whenever the walk returns to the starting terminal.
 */
package com.ixrefen.scienceengine.core.model.circuits;

import com.ixrefen.scienceengine.core.model.ICircuit;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence of circuit elements; getLoops finds the closed ones.
 */
public class Path {
	private final List<ICircuit.CircuitElement> branchList = new ArrayList<ICircuit.CircuitElement>();

	public Path() {
	}

	public List<ICircuit.CircuitElement> getBranchList() {
		return branchList;
	}

	/**
	 * All simple loops of the circuit. Each element (connectors included) is an edge between its
	 * two terminals; each loop is found once, starting from its first element in circuit order.
	 */
	public static List<Path> getLoops(Circuit circuit) {
		List<Path> loops = new ArrayList<Path>();
		List<ICircuit.CircuitElement> elements = circuit.getBranches();
		for (int i = 0; i < elements.size(); i++) {
			ICircuit.CircuitElement first = elements.get(i);
			List<ICircuit.CircuitElement> trail = new ArrayList<ICircuit.CircuitElement>();
			trail.add(first);
			List<ITerminal> visited = new ArrayList<ITerminal>();
			visited.add(first.getTerminal(0));
			// The walk leaves from terminal 1 and must come back to terminal 0, so each loop is
			// traversed in one direction only.
			findLoops(elements, i, first.getTerminal(0), first.getTerminal(1), trail, visited, loops);
		}
		return loops;
	}

	private static void findLoops(List<ICircuit.CircuitElement> elements, int first, ITerminal start,
			ITerminal at, List<ICircuit.CircuitElement> trail, List<ITerminal> visited, List<Path> loops) {
		if (at == start) {
			Path loop = new Path();
			loop.branchList.addAll(trail);
			loops.add(loop);
			return;
		}
		// The start check comes first, so reaching the start terminal closes a loop even though it
		// is in visited; any other repeated terminal is refused, which keeps loops simple.
		if (visited.contains(at)) return;
		visited.add(at);
		// Only elements after first are tried, so a loop is found only from its lowest-index
		// element: with A(a0,a1), connector C(a1,b0), B(b0,b1), connector D(b1,a0) in that order,
		// the search from A yields [A, C, B, D], and the searches from C, B and D cannot close.
		for (int j = first + 1; j < elements.size(); j++) {
			ICircuit.CircuitElement element = elements.get(j);
			if (trail.contains(element) || !element.hasTerminal(at)) continue;
			trail.add(element);
			findLoops(elements, first, start, element.opposite(at), trail, visited, loops);
			trail.remove(trail.size() - 1);
		}
		// Undoes this call's add, so other branches of the search may pass through the terminal.
		visited.remove(visited.size() - 1);
	}
}
