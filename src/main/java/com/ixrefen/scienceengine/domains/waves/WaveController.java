/*
 * Builds the wave topic's actors and tutors on top of the generic controller. Component and tutor
 * type names are matched against the wave enums. Names that do not match go to the base
 * controller, and matching names with no case here yield null. The model sits in a static field
 * only while the constructor runs, so the base class and the view receive the same model instance.
 */
package com.ixrefen.scienceengine.domains.waves;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.app.utils.PixmapSpec.Shape;
import com.ixrefen.scienceengine.core.controller.AbstractScience2DController;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.waves.model.ComponentType;
import com.ixrefen.scienceengine.domains.waves.model.Glass;
import com.ixrefen.scienceengine.domains.waves.model.OpticalDevice;
import com.ixrefen.scienceengine.domains.waves.tutor.AntinodeProber;
import com.ixrefen.scienceengine.domains.waves.tutor.TutorType;
import com.ixrefen.scienceengine.domains.waves.tutor.WaveLengthProber;
import com.ixrefen.scienceengine.domains.waves.view.ConcaveLensActor;
import com.ixrefen.scienceengine.domains.waves.view.ConcaveMirrorActor;
import com.ixrefen.scienceengine.domains.waves.view.ConvexLensActor;
import com.ixrefen.scienceengine.domains.waves.view.ConvexMirrorActor;
import com.ixrefen.scienceengine.domains.waves.view.GlassActor;
import com.ixrefen.scienceengine.domains.waves.view.MirrorActor;
import com.ixrefen.scienceengine.domains.waves.view.WaveBoxActor;
import com.ixrefen.scienceengine.domains.waves.view.WaveMakerActor;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.TutorData;

public class WaveController extends AbstractScience2DController {
	/**
	 * Set lazily by getWaveModel and cleared once construction finishes, so both constructor
	 * arguments share one model.
	 */
	private static WaveModel waveModel;
	private TextureRegion ballTexture;
	
	private static WaveModel getWaveModel() {
		if (waveModel == null) waveModel = new WaveModel();
		return waveModel;
	}
	
	public WaveController(AbstractLearningGame scienceEngine, Topic subTopic,
			ModelCoords modelCoords, Skin skin, Fixture[] fixtures) {
		super(scienceEngine, Topic.Waves, subTopic, getWaveModel(), 
				new WaveView(modelCoords, getWaveModel(), skin), skin, fixtures);
		// Clearing the static field makes the next controller build a fresh model instead of
		// reusing this one.
		waveModel = null;
		// Small white circle used for wave boxes that are given no texture region.
		ballTexture = AbstractLearningGame.getTextureRegion(
				new PixmapSpec(Shape.Circle, Color.WHITE, 4, 0));
	}
	
	@Override
	protected Actor createActor(String name, String type, final Science2DBody body, String model, 
			String modelTextureName, final TextureRegion textureRegion) {
		ComponentType componentType;
		try {
			// valueOf throws for names outside ComponentType, which sends them to the base
			// controller.
			componentType = ComponentType.valueOf(type);
		} catch(IllegalArgumentException e) {
			return super.createActor(name, type, body, model, modelTextureName, textureRegion);
		}
		Actor actor = null;
		switch(componentType) {
		case WaveBox:	
			actor = new WaveBoxActor(body, textureRegion == null? ballTexture : textureRegion);
			break;
		case Boundary:
			actor = new Science2DActor(body, textureRegion);
			break;
		case WaveMaker:
			// The wave maker falls back to its stock texture when no texture name is configured;
			// otherwise it uses the supplied region.
			actor = new WaveMakerActor(body, modelTextureName == null? 
				AbstractLearningGame.getTextureRegion("waves/wavemaker") : textureRegion);
			break;
		case Mirror:
			// These casts rely on createScience2DBody building an OpticalDevice for every mirror
			// and lens type.
			actor = new MirrorActor((OpticalDevice) body, textureRegion);
			break;
		case ConcaveMirror:
			actor = new ConcaveMirrorActor((OpticalDevice) body, textureRegion);
			break;
		case ConvexMirror:
			actor = new ConvexMirrorActor((OpticalDevice) body, textureRegion);
			break;
		case ConcaveLens:
			actor = new ConcaveLensActor((OpticalDevice) body, textureRegion);
			break;
		case ConvexLens:
			actor = new ConvexLensActor((OpticalDevice) body, textureRegion);
			break;
		case Glass:
			actor = new GlassActor((Glass) body, textureRegion);
			break;
		}
		return actor;
	}

	@Override
	public AbstractTutor createTutor(Topic subtopic,
			AbstractTutorGroup parentTutor, TutorData tutorData) {
		TutorType tutorType;
		try {
			// Unknown tutor types go to the base controller, and known types with no case below
			// return null.
			tutorType = TutorType.valueOf(tutorData.type);
		} catch (IllegalArgumentException e) {
			return super.createTutor(subtopic, parentTutor, tutorData);
		}
		AbstractTutor tutor = null;
		switch (tutorType) {
		case AntinodeProber:
			tutor = new AntinodeProber(tutorType, subtopic, parentTutor, tutorData);
			break;
		case WaveLengthProber:
			tutor = new WaveLengthProber(tutorType, subtopic, parentTutor, tutorData);
			break;
		}
		return tutor;
	}

}
