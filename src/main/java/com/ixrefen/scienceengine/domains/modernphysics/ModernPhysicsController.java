/*
 * Builds the modern physics screen on top of the electricity controller, handing it a freshly
 * created model and a view over that same model. createActor handles Radioactive itself and passes
 * every type it does not recognise to the electricity controller.
 */
package com.ixrefen.scienceengine.domains.modernphysics;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.electricity.ElectricityController;
import com.ixrefen.scienceengine.domains.modernphysics.model.ComponentType;

public class ModernPhysicsController extends ElectricityController {
	/**
	 * Static because the model must exist before super(...) runs, when no instance field can be
	 * used.
	 */
	private static ModernPhysicsModel modelInstance;

	private static ModernPhysicsModel getModelInstance() {
		if (modelInstance == null) {
			modelInstance = new ModernPhysicsModel();
		}
		return modelInstance;
	} 
	
	public ModernPhysicsController(AbstractLearningGame game, Topic subTopic,
			ModelCoords modelCoords, Skin skin, Fixture[] fixtures) {
		// Both getModelInstance calls return the same model: the first creates it, the second
		// reuses it.
		super(game, Topic.ModernPhysics, subTopic, getModelInstance(), new ModernPhysicsView(getModelInstance(), modelCoords, skin), skin, fixtures);
		// Cleared so the next controller gets its own new model.
		modelInstance = null;
	}
	
	@Override
	protected Actor createActor(String name, String type, Science2DBody body, String model, String textureName, TextureRegion textureRegion) {
		Actor actor = null;
		ComponentType componentType;
		try { componentType = ComponentType.valueOf(type);}
		catch (IllegalArgumentException e) {
			// Unknown modern physics type 
			return super.createActor(name, type, body, model, textureName, textureRegion);
		}
		switch (componentType) {
		case Radioactive:
			actor = new Science2DActor(body, textureRegion);
			break;
		// Other known modern physics types get no actor.
		default:
			break;
		}
		return actor;
	}

}
