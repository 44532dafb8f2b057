/*
 * Extends the electricity model with magnetic bodies and with current propagation around circuit
 * loops. createScience2DBody turns a type name into a body placed at x, y with a rotation, leaving
 * unknown names to the superclass. notifyCircuitChange announces a source's current as an event
 * and pushes that current to the sinks that share a loop with the source.
 */
package com.ixrefen.scienceengine.domains.electromagnetism;

import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.Drawing;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.model.circuits.Path;
import com.ixrefen.scienceengine.domains.electricity.ElectricityModel;
import com.ixrefen.scienceengine.domains.electromagnetism.model.BarMagnet;
import com.ixrefen.scienceengine.domains.electromagnetism.model.Compass;
import com.ixrefen.scienceengine.domains.electromagnetism.model.ComponentType;
import com.ixrefen.scienceengine.domains.electromagnetism.model.CurrentCoil;
import com.ixrefen.scienceengine.domains.electromagnetism.model.Dynamo;
import com.ixrefen.scienceengine.domains.electromagnetism.model.ElectroMagnet;
import com.ixrefen.scienceengine.domains.electromagnetism.model.FieldMagnet;
import com.ixrefen.scienceengine.domains.electromagnetism.model.FieldSensor;
import com.ixrefen.scienceengine.domains.electromagnetism.model.IronFiling;
import com.ixrefen.scienceengine.domains.electromagnetism.model.MagneticField;
import com.ixrefen.scienceengine.domains.electromagnetism.model.Monopole;
import com.ixrefen.scienceengine.domains.electromagnetism.model.PickupCoil;
import com.ixrefen.scienceengine.domains.electromagnetism.model.TrainMagnet;
import com.ixrefen.scienceengine.domains.electromagnetism.model.Wire;

public class ElectroMagnetismModel extends ElectricityModel {

	public ElectroMagnetismModel() {
		super(Topic.Electromagnetism);
	}

	/**
	 * Lets a subclass reuse this model under another topic.
	 */
	protected ElectroMagnetismModel(Topic topic) {
		super(topic);
	}

	@Override
	protected Science2DBody createScience2DBody(String name, String type,
			boolean is3D, float x, float y, float z,
			float rotation) {
		ComponentType componentType = null;
		try {
			// Names outside ComponentType are built by the superclass; is3D and z are used only on
			// that path.
			componentType = ComponentType.valueOf(type);
		} catch (IllegalArgumentException ex) {
			return super.createScience2DBody(name, type, is3D, x, y, z, rotation);
		}
		Science2DBody component;
		switch (componentType) {
		case BarMagnet:
			component = new BarMagnet(this, name, x, y, rotation);
			break;
		case Compass:
			component = new Compass(this, name, x, y, rotation);
			break;
		case ElectroMagnet:
			component = new ElectroMagnet(this, name, x, y, rotation);
			break;
		case PickupCoil:
			// PickupCoil is the only body here that takes an extra constant argument.
			component = new PickupCoil(this, name, x, y, rotation, 8e6f);
			break;
		case Wire:
			component = new Wire(this, name, x, y, rotation);
			break;
		case FieldMagnet:
			component = new FieldMagnet(this, name, x, y, rotation);
			break;
		case CurrentCoil:
			component = new CurrentCoil(this, name, x, y, rotation);
			break;
		case Dynamo:
			component = new Dynamo(this, name, x, y, rotation);
			break;
		case TrainMagnet:
			component = new TrainMagnet(this, name, x, y, rotation);
			break;
		case Monopole:
			component = new Monopole(this, name, x, y, rotation);
			break;
		case MagneticField:
			component = new MagneticField(this, name, x, y, rotation);
			break;
		case ElectromagnetismCoachDrawing:
			// The coach drawing is a generic Drawing that carries its component type.
			component = new Drawing(this, name, componentType, x, y, rotation);
			break;
		case FieldSensor:
			component = new FieldSensor(this, name, x, y, rotation);
			break;
		case IronFiling:
			component = new IronFiling(this, name, x, y, rotation);
			break;
		// An enum value without a case returns null instead of falling back to the superclass.
		default:
			component = null;
		}
		return component;
	}

	@Override
	public void notifyCircuitChange(ICircuit.Source currentSource) {
		// Only a source that is also a body broadcasts the Current event; other sources go
		// straight to the loop pass.
		if (currentSource instanceof Science2DBody) {
			float current = currentSource.getCurrent();
			((Science2DBody) currentSource).notifyEvent(CoreParameter.Current, true, current);
		}
		// Each loop is first scanned for the source by reference, and loops that do not contain it
		// are skipped untouched.
		for (Path loop: Path.getLoops(getCircuit())) {
			boolean currentSourceInCircuit = false;
			for (ICircuit.CircuitElement circuitElement: loop.getBranchList()) {
				if (circuitElement == currentSource) {
					currentSourceInCircuit = true;
					break;
				}
			}
			if (!currentSourceInCircuit) continue;
			// Every sink in a matching loop other than the source itself gets the source's
			// current; a sink lying in several such loops is set once per loop.
			for (ICircuit.CircuitElement circuitElement: loop.getBranchList()) {
				if (circuitElement instanceof ICircuit.Sink && circuitElement != currentSource) {
					float current = currentSource.getCurrent();
					((ICircuit.Sink) circuitElement).setCurrent(current);
				}
			}
		}
	}

}
