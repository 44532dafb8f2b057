/*
 * Supplies the energy topic's model. It builds EnergyElement bodies for the Energy type and defers
 * all other types to the electromagnetism model. It also recomputes branch currents from the
 * circuit's connectors.
 */
package com.ixrefen.scienceengine.domains.energy;

import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.model.circuits.Branch;
import com.ixrefen.scienceengine.core.model.circuits.Circuit;
import com.ixrefen.scienceengine.core.model.circuits.Connector;
import com.ixrefen.scienceengine.domains.electromagnetism.ElectroMagnetismModel;
import com.ixrefen.scienceengine.domains.energy.model.ComponentType;
import com.ixrefen.scienceengine.domains.energy.model.EnergyElement;

public class EnergyModel extends ElectroMagnetismModel {

	public EnergyModel() {
		super(Topic.Energy);
	}
	
    @Override
    protected Science2DBody createScience2DBody(String name, String type, 
                                                boolean is3D, float x, float y, float z,
                                                float rotation) {
        ComponentType componentType;
        try {
            // Type names not in the energy ComponentType throw and fall back to the
            // electromagnetism model.
            componentType = ComponentType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return super.createScience2DBody(name, type, is3D, x, y, z, rotation);
        }
        Science2DBody userObject;
        switch(componentType) {
        case Energy: 
            userObject = new EnergyElement(this, name, x, y, rotation);
            break;
        default: userObject = null;
        }
        return userObject;
    }

	@Override
	public void setCircuit(Circuit circuit) {
		// Zeroes every non-connector branch first, so the sums below start from 0 rather than from
		// earlier currents.
		for (ICircuit.CircuitElement e : getCircuit().getBranches()) {
			if (!(e instanceof Connector)) {
				((Branch)e).setCurrent(0);
			}
		}
		for (Connector c : getCircuit().getConnectors()) {
			// Each connector adds its current to the branch on its terminal 0. For example, two
			// connectors carrying 1.5 and 2 into one branch leave it at 3.5.
			Branch b = (Branch) c.getTerminal(0).getCircuitElement();
			b.setCurrent(b.getCurrent() + c.getCurrent());
		}
	}
}
