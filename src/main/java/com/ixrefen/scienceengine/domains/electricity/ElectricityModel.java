/*
 * Builds the electricity domain model: the constructor marks the circuit as Manhattan, and each
 * simulation step runs the base step and then propagateField. createScience2DBody turns a
 * component type name into the matching electricity body, and any name outside ComponentType goes
 * to the generic factory in the superclass. notifyCircuitChange is the hook that circuit sources
 * such as Battery call when their output changes, and it re-solves the whole circuit with
 * MNAAdapter.
 */
package com.ixrefen.scienceengine.domains.electricity;

import com.badlogic.gdx.Gdx;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.model.AbstractScience2DModel;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.model.circuits.Circuit;
import com.ixrefen.scienceengine.domains.electricity.model.Ammeter;
import com.ixrefen.scienceengine.domains.electricity.model.Battery;
import com.ixrefen.scienceengine.domains.electricity.model.Capacitor;
import com.ixrefen.scienceengine.domains.electricity.model.Charge;
import com.ixrefen.scienceengine.domains.electricity.model.ChargeBag;
import com.ixrefen.scienceengine.domains.electricity.model.ComponentType;
import com.ixrefen.scienceengine.domains.electricity.model.CurrentRecorder;
import com.ixrefen.scienceengine.domains.electricity.model.CurrentSource;
import com.ixrefen.scienceengine.domains.electricity.model.Diode;
import com.ixrefen.scienceengine.domains.electricity.model.DummyTerminal;
import com.ixrefen.scienceengine.domains.electricity.model.ElectricField;
import com.ixrefen.scienceengine.domains.electricity.model.FieldMeter;
import com.ixrefen.scienceengine.domains.electricity.model.LDR;
import com.ixrefen.scienceengine.domains.electricity.model.Lightbulb;
import com.ixrefen.scienceengine.domains.electricity.model.Relay;
import com.ixrefen.scienceengine.domains.electricity.model.Resistor;
import com.ixrefen.scienceengine.domains.electricity.model.Transistor;
import com.ixrefen.scienceengine.domains.electricity.model.Voltmeter;
import com.ixrefen.scienceengine.domains.electricity.model.circuits.MNAAdapter;

public class ElectricityModel extends AbstractScience2DModel {

	public ElectricityModel() {
		// The no-argument form always uses the Electricity topic; subclasses pass their own topic
		// through the protected constructor.
		this(Topic.Electricity);
	}

	protected ElectricityModel(Topic topic) {
		super(topic);
		// The circuit type is stored as the enum constant's name string, not as the enum itself.
		getCircuit().setType(Circuit.CircuitType.Manhattan.name());		
	}

	@Override
	protected void singleStep(float deltaTime) {
		super.singleStep(deltaTime);
		// The field is propagated on every step, after the base step has run.
		propagateField();
	}
		
	protected Science2DBody createScience2DBody(String componentId,
			String type, boolean is3D, float x, float y, float z, float angle) {
		// Check if component related to electricity
		ComponentType componentType = null;
		try {
			// valueOf throws IllegalArgumentException for a name that is not a ComponentType
			// constant, which is how non-electrical components are recognised; a null type raises
			// NullPointerException instead, and that is not caught here.
			componentType = ComponentType.valueOf(type);
		} catch (IllegalArgumentException e) {
			return super.createScience2DBody(componentId, type, is3D, x, y, z, angle);
		}
		
		Science2DBody body = null;
		// A ComponentType constant with no case below leaves body null, and null is returned.
		switch(componentType) {
		case Battery:
			body = new Battery(this, componentId, x, y, angle); break;
		case CurrentRecorder:
			body = new CurrentRecorder(this, componentId, x, y, angle); break;
		case CurrentSource:
			body = new CurrentSource(this, componentId, x, y, angle); break;
		case Lightbulb:
			body = new Lightbulb(this, componentId, x, y, angle); break;
		case Ammeter:
			body = new Ammeter(this, componentId, x, y, angle); break;
		case Charge:
			body = new Charge(this, componentId, x, y, angle); break;
		case Capacitor:
			body = new Capacitor(this, componentId, x, y, angle); break;
		case Resistor:
		case Rheostat:
		case Thermistor:
			// Resistor, Rheostat and Thermistor all become a plain Resistor, and the specific type
			// is not passed to it.
			body = new Resistor(this, componentId, x, y, angle); break;
		case DummyTerminal:
			body = new DummyTerminal(this, componentId, x, y, angle); break;
		case LDR:
			body = new LDR(this, componentId, x, y, angle); break;
		case Diode:
			body = new Diode(this, componentId, x, y, angle); break;
		case Voltmeter:
			body = new Voltmeter(this, componentId, x, y, angle); break;
		case Transistor:
			body = new Transistor(this, componentId, x, y, angle); break;
		case Relay:
			body = new Relay(this, componentId, x, y, angle); break;
		case ChargeBag:
			body = new ChargeBag(this, componentId, x, y, angle); break;
		case FieldMeter:
			body = new FieldMeter(this, componentId, x, y, angle); break;
		case ElectricField:
			body = new ElectricField(this, componentId, x, y, angle); break;
          case ToolBox:
              // ToolBox has no dedicated class, so it is built as a generic body tagged with the
              // ToolBox type.
              body = new Science2DBody(this, componentId, ComponentType.ToolBox, x, y, angle);
          break;
		}
		
		return body; 
	}
	
	@Override
	public void notifyCircuitChange(ICircuit.Source source) {
		try {
			// A new adapter solves the full circuit on every change, whichever source reported it.
			new MNAAdapter().applyOrig(getCircuit());
		} catch (RuntimeException e) {
			// The failure is logged and not rethrown, so a circuit that cannot be solved does not
			// abort the caller, for example a Battery step that changed its voltage.
			Gdx.app.error("com.ixrefen.scienceengine", "Could not solve", e);
		}
	}
	
}
