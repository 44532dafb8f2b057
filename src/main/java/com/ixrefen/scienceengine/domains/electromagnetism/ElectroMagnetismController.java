/*
 * Builds the electromagnetism topic on top of the electricity controller by handing one shared
 * model to both the superclass and a new view, then mapping component type names to view actors
 * and tutor type names to tutors. Both factory methods try this topic's own enum first and pass
 * any name the enum does not know to the superclass, so electricity components and tutors still
 * work here.
 */
package com.ixrefen.scienceengine.domains.electromagnetism;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.core.model.Drawing;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.electricity.ElectricityController;
import com.ixrefen.scienceengine.domains.electromagnetism.model.ComponentType;
import com.ixrefen.scienceengine.domains.electromagnetism.model.PickupCoil;
import com.ixrefen.scienceengine.domains.electromagnetism.tutor.FieldDirectionProber;
import com.ixrefen.scienceengine.domains.electromagnetism.tutor.FieldMagnitudeProber;
import com.ixrefen.scienceengine.domains.electromagnetism.tutor.TutorType;
import com.ixrefen.scienceengine.domains.electromagnetism.view.CurrentCoilActor;
import com.ixrefen.scienceengine.domains.electromagnetism.view.DynamoActor;
import com.ixrefen.scienceengine.domains.electromagnetism.view.ElectromagnetActor;
import com.ixrefen.scienceengine.domains.electromagnetism.view.ElectromagnetismCoachDrawingActor;
import com.ixrefen.scienceengine.domains.electromagnetism.view.FieldSensorActor;
import com.ixrefen.scienceengine.domains.electromagnetism.view.MagnetActor;
import com.ixrefen.scienceengine.domains.electromagnetism.view.MonopoleActor;
import com.ixrefen.scienceengine.domains.electromagnetism.view.PickupCoilActor;
import com.ixrefen.scienceengine.domains.electromagnetism.view.TrainMagnetActor;
import com.ixrefen.scienceengine.domains.electromagnetism.view.WireActor;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.TutorData;

public class ElectroMagnetismController extends ElectricityController {

	/**
	 * Holds a model only while the public constructor runs: m() creates it on first use, and the
	 * constructor clears it afterward.
	 */
	static private ElectroMagnetismModel m;
	// Lets the constructor hand the same model to both the superclass and the view
	static private ElectroMagnetismModel m() {
		// Lazy creation is what makes the two m() calls in one constructor call return the same
		// instance.
		if (m == null) {
			m = new ElectroMagnetismModel();
		}
		return m;
	}
	
	public ElectroMagnetismController(AbstractLearningGame scienceGame, 
			Topic subTopic, ModelCoords modelCoords, 
			Skin skin, Fixture[] fixtures) {
		super(scienceGame, Topic.Electromagnetism, subTopic, 
				m(), new ElectroMagnetismView(m(), modelCoords, skin),
				skin, fixtures);
		// Clearing it after the model has been passed on means the next controller built starts
		// with a fresh model instead of reusing this one.
		m = null;
	}

	/**
	 * Lets a subclass supply its own topic, model and view instead of going through the static
	 * model holder.
	 */
	protected ElectroMagnetismController(AbstractLearningGame scienceEngine,
			Topic topic, Topic subTopic,
			ElectroMagnetismModel model, ElectroMagnetismView view, Skin skin, Fixture[] fixtures) {
		super(scienceEngine, topic, subTopic, model, view, skin, fixtures);
	}

	@Override
	protected Actor createActor(String name, String type,
			Science2DBody component, String model, String textureName,
			TextureRegion textureRegion) {
		ComponentType componentType = null;
		try {
			// valueOf throws IllegalArgumentException for a name not in ComponentType, so an
			// electricity component type falls through to the superclass factory unchanged.
			componentType = ComponentType.valueOf(type);
		} catch (IllegalArgumentException ex) {
			return super.createActor(name, type, component, model, textureName, textureRegion);
		}
		if (textureRegion == null) {
			// A region supplied by the caller wins; otherwise the region is looked up from the
			// texture name the component type declares.
			textureRegion = AbstractLearningGame.getTextureRegion(componentType.getTextureName());
		}
		Actor actor;
		switch (componentType) {
		// Both magnet types share one actor class.
		case FieldMagnet:
		case BarMagnet:
			actor = new MagnetActor(component, textureRegion);
			break;
		case ElectroMagnet:
			actor = new ElectromagnetActor(component, textureRegion);
			break;
		case PickupCoil:
			// The cast holds for bodies built by ElectroMagnetismModel, which creates a PickupCoil
			// for this type name.
			actor = new PickupCoilActor((PickupCoil) component, textureRegion);
			break;
		case Wire:
			// The wire actor is built without the texture region.
			actor = new WireActor(component);
			break;
		case CurrentCoil:
			actor = new CurrentCoilActor(component, textureRegion);
			break;
		case Dynamo:
			actor = new DynamoActor(component, textureRegion);
			break;
		case TrainMagnet:
			actor = new TrainMagnetActor(component, textureRegion);
			break;
		case Monopole:
			actor = new MonopoleActor(component, textureRegion);
			break;
		case ElectromagnetismCoachDrawing:
			// The coach drawing is tied to the active user's profile and drawn with the view's
			// font and the skin rather than a texture, and its body must be a Drawing.
			Profile profile = AbstractLearningGame.getInstance().getProfileManager().getActiveUserProfile();
			actor = new ElectromagnetismCoachDrawingActor(profile, (Drawing) component, science2DView.getFont(), skin);
			break;
		case FieldSensor:
			actor = new FieldSensorActor(component, textureRegion);
			break;
		// Types with no dedicated actor, such as Compass, MagneticField and IronFiling, get a
		// plain Science2DActor using the region.
		default:
			actor = new Science2DActor(component, textureRegion);
		}
		return actor;
	}

	@Override
	public AbstractTutor createTutor(Topic subtopic, AbstractTutorGroup parentTutor, TutorData tutorData) {
		TutorType tutorType = null;
		try {
			// Tutor type names outside TutorType go to the superclass factory.
			tutorType = TutorType.valueOf(tutorData.type);
		} catch (IllegalArgumentException ex) {
			return super.createTutor(subtopic, parentTutor, tutorData);
		}

		AbstractTutor tutor;
		switch (tutorType) {
		case FieldMagnitudeProber:
			tutor = new FieldMagnitudeProber(tutorType, subtopic, parentTutor, tutorData);
			break;
		case FieldDirectionProber:
			tutor = new FieldDirectionProber(tutorType, subtopic, parentTutor, tutorData);
			break;
		// A TutorType value without a case here yields null rather than a superclass tutor.
		default:
			tutor = null;
		}
		return tutor;
	}

}
