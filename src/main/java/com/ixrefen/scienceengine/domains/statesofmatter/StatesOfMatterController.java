/*
 * Sets up the states-of-matter screen. The constructor creates a model of N molecules and passes
 * it, together with a view over it, to the base controller. createActor builds a MoleculeBoxActor
 * for MoleculeBox bodies and leaves unrecognised type names to the base class.
 */
package com.ixrefen.scienceengine.domains.statesofmatter;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.core.controller.AbstractScience2DController;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.domains.statesofmatter.model.ComponentType;
import com.ixrefen.scienceengine.domains.statesofmatter.view.MoleculeBoxActor;

public class StatesOfMatterController extends AbstractScience2DController {
	private static final int N = 50;
	/**
	 * Holds the model only during construction, since both super() arguments need the same
	 * instance before any instance field exists.
	 */
	private static StatesOfMatterModel m;
	
	private static StatesOfMatterModel m() { 
		if (m == null) m = new StatesOfMatterModel(N); 
		return m;
	}
	
	public StatesOfMatterController(AbstractLearningGame scienceEngine, Topic subTopic, ModelCoords modelCoords, Skin skin, Fixture[] fixtures) {
		// The first m() call creates the model, so the view receives that same instance.
		super(scienceEngine, Topic.StatesOfMatter, subTopic, 
				m(), 
				new StatesOfMatterView(m(), modelCoords, N, skin), 
				skin, fixtures);
		m().reset();
		// Clearing the holder makes the next controller build its own model.
		m = null;
	}
	
	@Override
	protected Actor createActor(String name, String type, Science2DBody body,
			String model, String textureName, TextureRegion textureRegion) {
		ComponentType componentType;
		try {
			// valueOf throws for names that aren't states-of-matter component types, and those are
			// delegated.
			componentType = ComponentType.valueOf(type);
		} catch (IllegalArgumentException e) {
		    return super.createActor(name, type, body, model, textureName, textureRegion);
		}
		Actor actor;
		switch (componentType) {
		case MoleculeBox:
			actor = new MoleculeBoxActor(body, N);
			break;
		default:
			// Recognised types other than MoleculeBox get no actor.
			actor = null;
			break;
		}
		return actor;
	}

}
