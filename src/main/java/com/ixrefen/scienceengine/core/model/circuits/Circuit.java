/*
 * Keeps a circuit as a graph: a list of branches (circuit elements, connectors included), the
 * terminals at their ends, and a separate list of just the connectors. The constructor registers
 * five configs (type, active, current animation, delete, connect); delete and connect only hold a
 * name string. Adding a branch also registers its two terminals. Removing a branch also drops
 * connectors touching it and any terminals left without a branch. orderCircuitElements must run
 * before getPredecessor, because the comparator it uses reads the visit numbers that ordering
 * stores.
 */
package com.ixrefen.scienceengine.core.model.circuits;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.controller.AbstractConfigBody;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.ICircuit.CircuitElement;
import com.ixrefen.scienceengine.core.model.IScience2DModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Circuit is essentially a graph with directional and valued edges.
 */
public class Circuit extends AbstractConfigBody {
	private static final String NAME = "Circuit";
	
	/** List of Circuit Branches (these include Connectors) */
	private ArrayList<CircuitElement> branches;
	/** List of Terminals */
	private ArrayList<ITerminal> terminals;
	private boolean animateCurrent;
	private CircuitType circuitType;

	private IModelConfig<String> connectConfig;
	private IModelConfig<String> deleteConfig;
	
	/**
	 * The three lists are created before addConfigs so that they exist before any config is
	 * registered, and every config is added before publishConfigs runs.
	 */
	public Circuit(IScience2DModel science2DModel) {
		super(science2DModel, NAME);
        branches = new ArrayList<CircuitElement>();
        terminals = new ArrayList<ITerminal>();
        connectorList = new ArrayList<Connector>();

        addConfigs();
        publishConfigs();
	}

	//------------------- Begin: Circuit related methods ----------------
	private void addConfigs() {
		// Lists every CircuitType value and reads and writes circuitType through getType and
		// setType; like the other four configs, it counts as possible only while the circuit is
		// active.
		IModelConfig<?> config = 
				new AbstractModelConfig<CircuitType>(IModelConfig.ConfigType.LIST, this, 
						CoreParameter.CircuitType, "", CircuitType.values()) {

					@Override
					public void setValue(CircuitType value) {
						setType(value);
					}

					@Override
					public CircuitType getValue() {
						return Circuit.this.getType();
					}

					@Override
					public boolean isPossible() {
						return isActive();
					}				
		};		
		addConfig(config);

		config = 
				new AbstractModelConfig<Boolean>(IModelConfig.ConfigType.TOGGLE, this, 
						CoreParameter.Active, "", new Boolean[]{true}) {

					@Override
					public void setValue(Boolean value) {
						setActive(value);
					}

					@Override
					public Boolean getValue() {
						return isActive();
					}

					@Override
					public boolean isPossible() {
						return isActive();
					}				
		};		
		addConfig(config);

		config =
				new AbstractModelConfig<Boolean>(IModelConfig.ConfigType.TOGGLE, this,
						CoreParameter.AnimateCurrent, "", new Boolean[]{false}) {

					@Override
					public void setValue(Boolean value) {
						setAnimateCurrent(value);
					}

					@Override
					public Boolean getValue() {
						return getAnimateCurrent();
					}

					@Override
					public boolean isPossible() {
						return isActive();
					}
				};
		addConfig(config);

		// Keeps the chosen component name in its own field instead of changing the circuit, starts
		// with no options, and reports itself as a sensor.
		deleteConfig = new AbstractModelConfig<String>(IModelConfig.ConfigType.LIST, this, CoreParameter.Delete, "", new String[0]) {

			String component = "";
			
			@Override
			public String getValue() {
				return component;
			}

			@Override
			public void setValue(String value) {
				component = value;
			}

			@Override
			public boolean isPossible() {
				return isActive();
			}

			@Override
			public boolean isSensor() {
				return true;
			}
		};
		addConfig(deleteConfig);

		// Works like the delete config but holds a terminal name.
		connectConfig = new AbstractModelConfig<String>(IModelConfig.ConfigType.LIST, this, CoreParameter.Connect, "", new String[0]) {

			String terminal = "";
			
			@Override
			public String getValue() {
				return terminal;
			}

			@Override
			public void setValue(String value) {
				terminal = value;
			}

			@Override
			public boolean isPossible() {
				return isActive();
			}

			@Override
			public boolean isSensor() {
				return true;
			}
		};
		addConfig(connectConfig);
	}
	
	public IModelConfig<String> getDeleteConfig() {
		return deleteConfig;
	}
	
	public IModelConfig<String> getConnectConfig() {
		return connectConfig;
	}
	
	public boolean getAnimateCurrent() {
		return animateCurrent;
	}

	public void setAnimateCurrent(boolean animateCurrent) {
		this.animateCurrent = animateCurrent;
	}


	public static enum CircuitType { Manhattan, Direct, Sankey, None }
	
	public CircuitType getType() {
		return circuitType;
	}
	
	/**
	 * valueOf needs the exact name of a constant, such as "Sankey"; any other string throws
	 * IllegalArgumentException.
	 */
	public void setType(String circuitTypeT) {
		setType(CircuitType.valueOf(circuitTypeT));
	}

	public void setType(CircuitType circuitType) {
		this.circuitType = circuitType;
	}

	public String toString() {
		return "Terminals=" + terminals + ", Branches=" + branches;	
	}
	
	/**
	 * contains compares with equals, so a terminal equal to one already listed is not added twice.
	 */
	public void addTerminal(ITerminal terminal) {
		if (! terminals.contains(terminal)) terminals.add(terminal);
	}

	/**
	 * Find branches (including Connectors) that are adjacent to given terminal.
	 */
	public List<CircuitElement> getAdjacentBranches(ITerminal terminal) {
		// Linear scan of every branch; a terminal with no branches gives an empty list.
		ArrayList<CircuitElement> out = new ArrayList<CircuitElement>();
		for (CircuitElement branch : branches) {
			if (branch.hasTerminal(terminal)) 
				out.add(branch);
		}
		return out;
	}

	/**
	 * Visit number of each element, written by dfs and read by COMPARATOR; dfsNum is the next
	 * number to hand out.
	 */
	private Map<CircuitElement, Integer> dfs = new HashMap<CircuitElement, Integer>();
	private int dfsNum;
	
	/**
	 * An element that already has a number returns at once, which stops the recursion on cycles.
	 * Otherwise it takes the next number and then visits the element owning each of its two
	 * terminals. Example: with dfsNum at 0, element A gets 0, then the owner of A's terminal 0
	 * gets 1.
	 */
	private void dfs(CircuitElement circuitElement) {
		if (dfs.get(circuitElement) != null) return;
		dfs.put(circuitElement, dfsNum++);
		dfs(circuitElement.getTerminal(0).getCircuitElement());
		dfs(circuitElement.getTerminal(1).getCircuitElement());
	}
	/**
	 * Path.getLoops decides the case: if no loops are found, every branch is used in turn as a
	 * depth-first root, and the branch list is then sorted by visit number. If loops are found,
	 * the order is left as it was.
	 */
	public void orderCircuitElements() {
		List<Path> loops = Path.getLoops(this);
		if (loops.size() == 0) {
			// DFS Search
			this.dfsNum = 0;
			for (CircuitElement circuitElement : branches) {
				dfs(circuitElement);
			}
			// Every branch has a number by this point because the loop above visited each one, so
			// the comparator finds an entry for every element.
			Collections.sort(branches, COMPARATOR);
			return;
		}
	}
	
	/**
	 * Compares by visit number, so both elements must already be numbered by dfs.
	 */
	private final Comparator<CircuitElement> COMPARATOR = new Comparator<CircuitElement>() {
		@Override
		public int compare(CircuitElement c1, CircuitElement c2) {
			return dfs.get(c1).compareTo(dfs.get(c2));
		}
	};
	/**
	 * Looks at the terminals across from terminal 0, then from terminal 1, and returns the owner
	 * of the first one whose comparison with the given element equals compare exactly. It returns
	 * null when none matches.
	 */
	public CircuitElement getPredecessor(CircuitElement circuitElement, int compare) {
		for (ITerminal terminal : getNeighbors(circuitElement.getTerminal(0))) {
			if (COMPARATOR.compare(terminal.getCircuitElement(), circuitElement) == compare)
				return terminal.getCircuitElement();
		}
		
		for (ITerminal terminal : getNeighbors(circuitElement.getTerminal(1))) {
			if (COMPARATOR.compare(terminal.getCircuitElement(), circuitElement) == compare)
				return terminal.getCircuitElement();
		}
		
		return null;
	}

	/** Is there a branch having both given terminals ? */
	public boolean hasBranch(ITerminal terminal1, ITerminal terminal2) {
		for (CircuitElement branch : branches) {
			if (branch.hasTerminal(terminal1) && branch.hasTerminal(terminal2)) 
				return true;
		}
		return false;
	}

	/**
	 * Gives one entry per branch at the terminal: the terminal at that branch's other end. Two
	 * branches joining the same pair of terminals give that terminal twice.
	 */
	public List<ITerminal> getNeighbors(ITerminal terminal) {
		ArrayList<ITerminal> n =  new ArrayList<ITerminal>();
		for (CircuitElement branch : branches) {
			if (branch.hasTerminal(terminal)) 
				n.add(branch.opposite(terminal));
		}
		return n;
	}

	public void replaceTerminal(ITerminal old, ITerminal newTerminal) {
		for (CircuitElement branch : branches) {
			branch.getTerminal(0);
			branch.getTerminal(1);
		}
	}

	/**
	 * Exclusion is by identity; a neighbour that shares both terminals with the branch appears
	 * twice.
	 */
	public List<CircuitElement> getNeighbors(CircuitElement branch) {
		List<CircuitElement> adjacentAtTerminal0 = getAdjacentBranches(branch.getTerminal(0));
		List<CircuitElement> adjacentAtTerminal1 = getAdjacentBranches(branch.getTerminal(1));

		// Exclude the branch itself
		ArrayList<CircuitElement> n =  new ArrayList<CircuitElement>();
		for (CircuitElement branch0 : adjacentAtTerminal0) {
			if (branch0 != branch)
				n.add(branch0);
		}
		for (CircuitElement branch1 : adjacentAtTerminal1) {
			if (branch1 != branch)
				n.add(branch1);
		}
		return n;
	}
	
	public int indexOf(CircuitElement branch) {
		return branches.indexOf(branch);
	}
	
	public int indexOf(ITerminal terminal) {
		return terminals.indexOf(terminal);
	}

	/**
	 * A second addition of the same component is ignored, so its terminals are registered only
	 * once.
	 */
	public void addBranch(CircuitElement component) {
		if (component == null)
			throw new RuntimeException("Null component.");
		if (! branches.contains(component)) {
			branches.add(component);
			addTerminal(component.getTerminal(0));
			addTerminal(component.getTerminal(1));
		}
	}
	
	/**
	 * The branch leaves the list first, so the neighbour search below no longer finds it.
	 */
	public void removeBranch(CircuitElement branch) {
		branches.remove(branch);
		// For a connector, only terminals that belong to no circuit element (standalone ones) are
		// deleted with it.
		if (branch instanceof Connector) {
			connectorList.remove(branch);
			// Remove the terminal too, if it is free
			if (branch.getTerminal(0).getCircuitElement() == null)
				removeTerminal(branch.getTerminal(0));
			if (branch.getTerminal(1).getCircuitElement() == null)
				removeTerminal(branch.getTerminal(1));
			return;
		}
		// Remove any connecting branches connected to terminals of given branch
		for (CircuitElement b : getNeighbors(branch)) {
			if (b instanceof Connector) {
				connectorList.remove(b);
				branches.remove(b);
			}
		}
		removeIfOrphaned(branch.getTerminal(0));
		removeIfOrphaned(branch.getTerminal(1));
	}

	/**
	 * A terminal is deleted once no branch in the list touches it.
	 */
	private void removeIfOrphaned(ITerminal terminal) {
		if (getAdjacentBranches(terminal).size() == 0) 
			removeTerminal(terminal);
	}

	/**
	 * Takes the terminal out of the list and also calls its delete method.
	 */
	public void removeTerminal(ITerminal terminal) {
		terminals.remove(terminal);
		terminal.delete();
	}
	
	/** List of Circuit Elements (including Connectors). */
	public List<CircuitElement> getBranches() {
		return branches;
	}
	
	/** List of Circuit Terminals */
	public List<ITerminal> getTerminals() {
		return terminals;
	}

	/**
	 * Each removeBranch call shrinks the list, so the loop keeps taking index 0 until it is empty.
	 * Terminals still left are then removed, and the model is notified with null.
	 */
	public void clear() {
		while (branches.size() > 0) 
			removeBranch(branches.get(0));
		while (terminals.size() > 0) 
			removeTerminal(terminals.get(0));
        science2DModel.notifyCircuitChange(null);
	}
	
	/**
	 * Same check as removeIfOrphaned, open to callers.
	 */
	public void removedUnusedTerminals(ITerminal terminal) {
		List<CircuitElement> out = getAdjacentBranches(terminal);
		if (out.size() == 0) 
			removeTerminal(terminal);
	}

	//------------------- Start: Connector related methods ----------------
	private ArrayList<Connector> connectorList;

	public List<Connector> getConnectors() {
		return connectorList;
	}
	
	public Connector addConnection(Connector connector) {
		addBranch(connector);
		connectorList.add(connector);
        return connector;
	}
	
	/**
	 * Terminals that are equal give null and change nothing. Otherwise the elements owning each
	 * terminal are added before the connector. addBranch rejects null, so each terminal must
	 * belong to an element.
	 */
	public Connector addConnection(ITerminal t1, ITerminal t2) {
	 	Connector connector;
		if (t1.equals(t2)) {
			connector = null;
		} else {
			connector = new Connector(science2DModel, t1, t2);	
			
			addBranch(connector.getTerminal(0).getCircuitElement());
			addBranch(connector.getTerminal(1).getCircuitElement());
			addBranch(connector);
			connectorList.add(connector);
		}
        return connector;
	}

	public void removeConnection(Connector connector) {
		removeBranch(connector);
	}
	
	/**
	 * Tests only the x and y of each segment, so z is ignored, and returns the first connector in
	 * list order that crosses start to end. Passing null means no intersection point is written
	 * out.
	 */
	public Connector findIntersectingConnector(Vector3 start, Vector3 end) {
		for (Connector connector : getConnectors()) {
			if (Intersector.intersectSegments(
					start.x, start.y, end.x, end.y,
					connector.getTerminal(0).getPosition().x, 
					connector.getTerminal(0).getPosition().y,
					connector.getTerminal(1).getPosition().x, 
					connector.getTerminal(1).getPosition().y, null)) {
				return connector;
			}
		}
		return null;
	}

	//------------------- End: Connector related methods ----------------
}
