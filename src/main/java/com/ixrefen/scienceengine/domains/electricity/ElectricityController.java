/*
 * Builds the electricity domain's actors and tutors from fixture type names, and turns swipe
 * gestures into circuit edits. The public constructor lazily creates a static model, passes that
 * same instance to both the controller and its view, then clears the static so the next controller
 * gets a fresh model. createActor and createTutor look up the type name in the domain enums first
 * and hand unknown names to the parent class. notifyEvent handles SwipeAcross events before
 * passing every event on to the parent. A swipe either deletes the swiped component or cuts a wire
 * crossing the swipe line, depending on which circuit configs allow it.
 */
package com.ixrefen.scienceengine.domains.electricity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.core.controller.AbstractScience2DController;
import com.ixrefen.scienceengine.core.controller.IConfigBody;
import com.ixrefen.scienceengine.core.model.CoreComponentType;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.IParameter;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.model.circuits.Circuit;
import com.ixrefen.scienceengine.core.model.circuits.Connector;
import com.ixrefen.scienceengine.core.model.circuits.Switch;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.electricity.model.ChargeBag;
import com.ixrefen.scienceengine.domains.electricity.model.ComponentType;
import com.ixrefen.scienceengine.domains.electricity.model.Diode;
import com.ixrefen.scienceengine.domains.electricity.model.LDR;
import com.ixrefen.scienceengine.domains.electricity.model.Lightbulb;
import com.ixrefen.scienceengine.domains.electricity.model.Relay;
import com.ixrefen.scienceengine.domains.electricity.model.Resistor;
import com.ixrefen.scienceengine.domains.electricity.model.Transistor;
import com.ixrefen.scienceengine.domains.electricity.tutor.CircuitFixer;
import com.ixrefen.scienceengine.domains.electricity.tutor.TutorType;
import com.ixrefen.scienceengine.domains.electricity.view.AmmeterActor;
import com.ixrefen.scienceengine.domains.electricity.view.BatteryActor;
import com.ixrefen.scienceengine.domains.electricity.view.CapacitorActor;
import com.ixrefen.scienceengine.domains.electricity.view.ChargeActor;
import com.ixrefen.scienceengine.domains.electricity.view.ChargeBagActor;
import com.ixrefen.scienceengine.domains.electricity.view.CurrentRecorderActor;
import com.ixrefen.scienceengine.domains.electricity.view.CurrentSourceActor;
import com.ixrefen.scienceengine.domains.electricity.view.FieldMeterActor;
import com.ixrefen.scienceengine.domains.electricity.view.LDRActor;
import com.ixrefen.scienceengine.domains.electricity.view.LightbulbActor;
import com.ixrefen.scienceengine.domains.electricity.view.ResistorActor;
import com.ixrefen.scienceengine.domains.electricity.view.RheostatActor;
import com.ixrefen.scienceengine.domains.electricity.view.SwitchActor;
import com.ixrefen.scienceengine.domains.electricity.view.ThermistorActor;
import com.ixrefen.scienceengine.domains.electricity.view.ToolBox;
import com.ixrefen.scienceengine.domains.electricity.view.TransistorActor;
import com.ixrefen.scienceengine.domains.electricity.view.VoltmeterActor;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.TutorData;

public class ElectricityController extends AbstractScience2DController {
	/**
	 * Non-null only while the public constructor runs; it is reset to null once construction
	 * finishes.
	 */
	private static ElectricityModel sharedModel;
	
	/**
	 * Scratch vectors reused for the swipe segment's endpoints, with z always 0, so a swipe
	 * allocates no new vectors.
	 */
	private Vector3 p3start = new Vector3(), p3end = new Vector3();
	
	/**
	 * The first call creates the model; later calls return that instance until the static is
	 * cleared.
	 */
	private static ElectricityModel getSharedModel() {
		if (sharedModel == null)
			sharedModel = new ElectricityModel();
		return sharedModel;
	}

	protected ElectricityController(AbstractLearningGame scienceEngine,
			Topic topic, Topic subTopic, ElectricityModel model,
			ElectricityView view, Skin skin, Fixture[] fixtures) {
		super(scienceEngine, topic, subTopic, model, view, skin, fixtures);
	}
	
	public ElectricityController(AbstractLearningGame scienceEngine,
			Topic subTopic, ModelCoords modelCoords, Skin skin, Fixture[] fixtures) {
		// Both getSharedModel calls return one instance, so the controller's model and the view's
		// model are the same object.
		this(scienceEngine, Topic.Electricity, subTopic, 
				getSharedModel(), 
				new ElectricityView(getSharedModel(), modelCoords, skin), 
				skin, fixtures);
		// The controller and view keep their own references, so clearing the static only makes the
		// next constructor call create a new model.
		sharedModel = null; // so next time new model created if not present
	}

	@Override
	protected Actor createActor(String name, String type,
			Science2DBody body, String modelName, String textureName,
			TextureRegion textureRegion) {
    	Actor actor;
    	ComponentType component;
    	try {
    		// valueOf throws IllegalArgumentException for a name outside ComponentType, which
    		// sends core types such as Switch to the catch branch.
    		component = ComponentType.valueOf(type);
    	} catch (IllegalArgumentException e) {
    		// Switch is checked here before the parent fallback because it is a core type with no
    		// ComponentType constant.
    		if (CoreComponentType.Switch.name().equals(type)) {
				actor = new SwitchActor((Switch) body, textureRegion);
			} else {
				actor = super.createActor(name, type, body, modelName, textureName, textureRegion);
			}
			return actor;
		}
		// A supplied texture region wins; only a null one is replaced by the component's default
		// texture.
		if (textureRegion == null) {
        	textureRegion = AbstractLearningGame.getTextureRegion(component.getTextureName());
        }
		switch (component) {
    	case CurrentSource:
    		actor = new CurrentSourceActor(body, textureRegion);
    		break;
    	case Capacitor:
    		actor = new CapacitorActor(body, textureRegion);
    		break;
    	case Battery:
    		actor = new BatteryActor(body, textureRegion);
    		break;
    	case Resistor:
    		actor = new ResistorActor((Resistor) body, textureRegion);
    		break;
		case LDR:
			actor = new LDRActor((LDR) body, textureRegion);
			break;
		case Thermistor:
			actor = new ThermistorActor((Resistor) body, textureRegion);
			break;
		case Diode:
			// Diode and Relay get a plain actor with the common circuit-component tint instead of
			// a dedicated actor class.
			actor = new Science2DActor((Diode) body, textureRegion);
			actor.setColor(Fixture.CIRCUIT_COMPONENT_COLOR);
			break;
		case Transistor:
			actor = new TransistorActor((Transistor) body, textureRegion);
			break;
		case Rheostat:
			actor = new RheostatActor((Resistor) body, textureRegion);
			break;
		case Charge:
			actor = new ChargeActor(body, textureRegion);
			break;
		case ChargeBag:
			actor = new ChargeBagActor((ChargeBag) body, textureRegion);
			break;	
		case Ammeter:
    		actor = new AmmeterActor(body, textureRegion);
    		break;
		case Voltmeter:
			actor = new VoltmeterActor(body, textureRegion);
			break;
		case FieldMeter:
			actor = new FieldMeterActor(body, textureRegion);
			break;
		case CurrentRecorder:
			actor = new CurrentRecorderActor(body, textureRegion);
			break;
		case Relay:
			actor = new Science2DActor((Relay) body, textureRegion);
			actor.setColor(Fixture.CIRCUIT_COMPONENT_COLOR);
			break;
		case Lightbulb:
    		actor = new LightbulbActor((Lightbulb) body, textureRegion);
    		break;
		case DummyTerminal:
			actor = new Science2DActor(body, textureRegion);
			break;
		case ToolBox:
			// The view is cast to Stage, so this case works only when the view is a Stage. The
			// toolbox is added to the stage before the fixture reinitializes it and before its
			// position is set.
			actor = new ToolBox(this, body, name, 1);
			((Stage) getView()).addActor(actor);
			FixtureFactory.reinitializeComponent(Fixture.ToolBox, actor);
			((ToolBox) actor).setPositionFromViewCoords(false);
			break;
		case ElectricField:
			actor = new Science2DActor(body, textureRegion);
			break;
		// A ComponentType constant with no case here yields null, and the caller receives that
		// null.
		default : actor = null;
    	}
		return actor;
	}
	
	@Override
	public AbstractTutor createTutor(Topic topic, AbstractTutorGroup parentTutor, TutorData tutorData) {
		TutorType tutorType;
		try {
			// Unknown tutor type names fall back to the parent, the same pattern used in
			// createActor.
			tutorType = TutorType.valueOf(tutorData.type);
		} catch (IllegalArgumentException e) {
			return super.createTutor(topic, parentTutor, tutorData);
		}
		AbstractTutor tutor;
		switch (tutorType) {
		case CircuitFixer:
			tutor = new CircuitFixer(tutorType, topic, parentTutor, tutorData);
			break;
		// Any other TutorType constant produces a null tutor.
		default: tutor = null;
		}
		return tutor;
	}
	
	@Override
	public void notifyEvent(Actor actor, IParameter parameter, boolean updateActor, Object... objects) {
		// objects must hold four Floats in the order x1, y1, x2, y2. The parent is still notified
		// after the swipe is handled.
		if (parameter == CoreParameter.SwipeAcross) {
			handleSwipe(actor, (Float) objects[0], (Float) objects[1], (Float) objects[2], (Float) objects[3]);
		}
		super.notifyEvent(actor, parameter, updateActor, objects);
	}

	private void handleSwipe(Actor swipeActor, float x1, float y1, float x2, float y2) {
		Circuit circuit = (Circuit) this.getModel().getCircuit();
		if (circuit == null) {
			return;
		}
		// Deletion takes priority. A Science2DActor swiped while deletion is not permitted falls
		// through to wire cutting, if connection editing is permitted.
		if (swipeActor instanceof Science2DActor && circuit.getDeleteConfig().isPermitted()) {
			Gdx.app.log("com.ixrefen.scienceengine", "Swipe actor is " + swipeActor.getName());
			Science2DBody body = ((Science2DActor) swipeActor).getBody();
			// The element is removed from the circuit, then from the model's bodies, then from the
			// stage. Only after that is the model notified with null and the control panel
			// refreshed, so the panel reflects the reduced circuit.
			this.getModel().getCircuit().removeBranch((ICircuit.CircuitElement) body);
			this.getModel().removeBody(body);
			swipeActor.remove();
			this.getModel().notifyCircuitChange(null);
			AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.SWIPE);
			getControlPanel().refresh();
		} else if (circuit.getConnectConfig().isPermitted()) {
			p3start.set(x1, y1, 0);
			p3end.set(x2, y2, 0);
			// The swipe is treated as the segment from (x1,y1) to (x2,y2). Only the connector this
			// search returns is cut, and nothing happens if it returns null.
			Connector connector = this.getModel().getCircuit().findIntersectingConnector(p3start, p3end);
			if (connector != null) {
				Gdx.app.log("com.ixrefen.scienceengine", "Swipe wire is " + connector);
				this.getModel().getCircuit().removeConnection(connector);
				this.getModel().notifyCircuitChange(null);
				AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.SWIPE);
				// Both terminals' elements are cast to IConfigBody, then Connect is deselected on
				// each without updating their actors.
				getView().selectParameter((IConfigBody) connector.getTerminal(0).getCircuitElement(), CoreParameter.Connect, false);
				getView().selectParameter((IConfigBody) connector.getTerminal(1).getCircuitElement(), CoreParameter.Connect, false);
			}
		}
	}

}
