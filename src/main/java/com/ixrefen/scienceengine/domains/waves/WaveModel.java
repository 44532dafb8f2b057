/*
 * Steps the wave topic's circuit and wires its parts together. When a circuit is set, each wave
 * box is configured from a wave maker that precedes it, and each boundary from the boxes on either
 * side. On every step, each branch gets the summed positions of the other terminals touching each
 * of its two ends, and branches that are waves are stepped with those sums. Component type names
 * become wave bodies, and unknown names are passed to the base model.
 */
package com.ixrefen.scienceengine.domains.waves;

import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.model.AbstractScience2DModel;
import com.ixrefen.scienceengine.core.model.ICircuit.CircuitElement;
import com.ixrefen.scienceengine.core.model.ICircuit.Wave;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.model.circuits.Circuit;
import com.ixrefen.scienceengine.core.model.circuits.ITerminal;
import com.ixrefen.scienceengine.domains.waves.model.Boundary;
import com.ixrefen.scienceengine.domains.waves.model.Boundary.BoundaryType;
import com.ixrefen.scienceengine.domains.waves.model.ComponentType;
import com.ixrefen.scienceengine.domains.waves.model.Glass;
import com.ixrefen.scienceengine.domains.waves.model.OpticalDevice;
import com.ixrefen.scienceengine.domains.waves.model.WaveBox;
import com.ixrefen.scienceengine.domains.waves.model.WaveMaker;

public class WaveModel extends AbstractScience2DModel {

	// Reused temporaries for the signals at the two terminals
	private final Vector3 t1Signal = new Vector3();
	private final Vector3 t2Signal = new Vector3();

	public WaveModel() {
		super(Topic.Waves);
	}
	
	@Override
	public void singleStep(float dt) {
	    super.singleStep(dt);
	    Circuit circuit = getCircuit();
	    for (CircuitElement circuitElement : circuit.getBranches()) {
    		// Both sums are cleared for each branch because the same vectors are reused across
    		// branches, so their contents hold only for that element's singleStep call.
    		t2Signal.set(0, 0, 0);
	    	t1Signal.set(0, 0, 0);
	    	for (ITerminal connector: circuit.getNeighbors(circuitElement.getTerminal(0))) {
	    		// The element's own terminals are skipped so it never feeds its own end back into
	    		// itself.
	    		if (connector.getCircuitElement() != circuitElement)
	    			t1Signal.add(connector.getPosition());
	    	}
	    	for (ITerminal connector: circuit.getNeighbors(circuitElement.getTerminal(1))) {
	    		CircuitElement component = connector.getCircuitElement();
	    		if (component != circuitElement) {
	    			t2Signal.add(connector.getPosition());
	    			// A looped boundary also feeds its terminal 1 position into this element's
	    			// first end. For example, a box whose second end touches a looped boundary
	    			// gets that boundary's far terminal added at both ends.
	    			if (component instanceof Boundary && ((Boundary) component).getBoundaryType() == BoundaryType.Looped) {
	    				t1Signal.add(component.getTerminal(1).getPosition());
	    			}
	    		}
	    	}
	    	if (circuitElement instanceof Wave) {
	    		((Wave) circuitElement).singleStep(t1Signal, t2Signal);
	    	}
	    }
	}

	@Override
	public void setCircuit(Circuit circuit) {
		super.setCircuit(circuit);
	    for (CircuitElement circuitElement : circuit.getBranches()) {
	    	if (circuitElement instanceof WaveBox) {
	    		WaveBox waveBox = (WaveBox) circuitElement;
	    		// A wave box takes its settings from the element at offset -1, and only when that
	    		// element is a wave maker.
	    		CircuitElement predecessor = circuit.getPredecessor(waveBox, -1);
	    		if (predecessor instanceof WaveMaker) {
	    			waveBox.setConfig((WaveMaker) predecessor);
	    		}
	    	} else if (circuitElement instanceof Boundary) {
	    		Boundary boundary = (Boundary) circuitElement;
	    		CircuitElement leftBox = circuit.getPredecessor(boundary, -1);
	    		CircuitElement rightBox = circuit.getPredecessor(boundary, 1);
	    		if (leftBox instanceof WaveBox) {
	    			// isLeft records whether the boundary's terminal 0 touches terminal 1 of the
	    			// box at offset -1. The element at offset +1 is passed as the other box.
	    			boolean isLeft = circuit.getNeighbors(boundary.getTerminal(0)).contains(leftBox.getTerminal(1));
		    		boundary.setConfig(isLeft, (WaveBox) leftBox, (WaveBox) rightBox);
	    		}
	    	}
	    }
	}

	@Override
	protected Science2DBody createScience2DBody(String name,
			String componentTypeName, boolean is3D, float x, float y,
			float z, float rotation) {
		ComponentType componentType;
		try {
			// Names outside ComponentType make valueOf throw, which falls back to the base model.
			componentType = ComponentType.valueOf(componentTypeName);
		} catch (IllegalArgumentException e) {
			return super.createScience2DBody(name, componentTypeName, is3D, x, y, z, rotation);
		}
		Science2DBody body = null;
		switch (componentType) {
		case WaveBox:
			body = new WaveBox(this, name, componentType, x, y, rotation);
			break;
		case Boundary:
			body = new Boundary(this, name, componentType, x, y, rotation);
			break;
		case WaveMaker:
			body = new WaveMaker(this, name, componentType, x, y, rotation);
			break;
		case Mirror:
		case ConcaveMirror:
		case ConvexMirror:
			// Mirror types pass true and lens types pass false as the last OpticalDevice argument.
			body = new OpticalDevice(this, name, componentType, x, y, rotation, true);
			break;
		case ConcaveLens:
		case ConvexLens:
			body = new OpticalDevice(this, name, componentType, x, y, rotation, false);
			break;
		case Glass:
			body = new Glass(this, name, componentType, x, y, rotation, true);
			break;
		default:
			break;
		}
		return body;
	}
}
