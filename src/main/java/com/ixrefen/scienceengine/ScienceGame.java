/*
 * Acts as the root physics learning game: it hands Topic.ROOT to the base game and supplies the
 * display name, the splash image path and the onboarding screens. createTopicController maps each
 * topic to its domain controller, after correcting an activity that does not belong to that topic.
 * The onboarding screens are built once per instance, each with a start and an end Ken Burns
 * position.
 */
package com.ixrefen.scienceengine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.utils.IPlatformAdapter;
import com.ixrefen.scienceengine.core.controller.AbstractScience2DController;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.controller.RootController;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.view.KenBurnsActor.Position;
import com.ixrefen.scienceengine.domains.electricity.ElectricityController;
import com.ixrefen.scienceengine.domains.electromagnetism.ElectroMagnetismController;
import com.ixrefen.scienceengine.domains.energy.EnergyController;
import com.ixrefen.scienceengine.domains.mechanics.MechanicsController;
import com.ixrefen.scienceengine.domains.modernphysics.ModernPhysicsController;
import com.ixrefen.scienceengine.domains.statesofmatter.StatesOfMatterController;
import com.ixrefen.scienceengine.domains.waves.WaveController;

public class ScienceGame extends AbstractLearningGame implements ILearningGame {

	public ScienceGame(String uri, IPlatformAdapter adapter) {
		// The game always starts from Topic.ROOT, so that topic tree is the base for every later
		// topic lookup.
		super(Topic.ROOT, uri, adapter);
	}

    @Override
	public String getName() {
		return "Physics Studio";
	}

	@Override
	public IScience2DController createTopicController(ModelCoords modelCoords,
			Topic topic, Topic activity, Skin skin, Fixture... fixtures) {
		// If activity is not valid, then use canonical activity.
		if (activity.getParent() != topic && activity.getParent() != Topic.ROOT) {
			activity = topic.getCanonicalChild();
		}
		AbstractScience2DController controller = null;
		// Every listed case calls its constructor with the same arguments, so the game, the
		// corrected activity, the coordinates, the skin and the fixtures reach each domain
		// controller unchanged. A topic with no case here throws, so the method never returns
		// null.
		switch(topic) {
		case Electricity:
			controller = new ElectricityController(this, activity, modelCoords, skin, fixtures);
			break;
		case Electromagnetism:
			controller = new ElectroMagnetismController(this, activity, modelCoords, skin, fixtures);
			break;
		case StatesOfMatter: 
			controller = new StatesOfMatterController(this, activity, modelCoords, skin, fixtures);
			break;
		case Waves:
			controller = new WaveController(this, activity, modelCoords, skin, fixtures);
			break;
		case Mechanics:
            controller = new MechanicsController(this, activity, modelCoords, skin, fixtures);
            break;
		case ModernPhysics:
            controller = new ModernPhysicsController(this, activity, modelCoords, skin, fixtures);
            break;
		case Energy:
            controller = new EnergyController(this, activity, modelCoords, skin, fixtures);
            break;
		case ROOT:
			controller = new RootController(this, activity, modelCoords, skin, fixtures);
			break;
		default:
			throw new IllegalArgumentException("Unknown controller: " + topic);
		}
		
		return controller;
	}

	@Override
	public String getSplashImagePath() {
		return "com/ixrefen/scienceengine/physicsstudio.png";
	}

	@Override
	public Onboard[] getOnboard() {
		return onboard;
	}
	/**
	 * Each colour is a packed RGBA int, and its low byte sets the overlay's alpha. The last
	 * Position argument matches the angle used in that position's sinDeg or cosDeg terms. For
	 * Intro's start, x = -224 - 944·sin3° ≈ -273.4 and y = -199 + 944·cos3° - 768 ≈ -24.3. For
	 * Learn's end, y = 1643 - 1433·cos30° ≈ 402.
	 */
	private Onboard[] onboard = new Onboard[] {
	        // Name, bg image, bg color
	        // Ken Burns Start position, Ken Burns end position
	        new Onboard("Intro", "images/virtuallab1.jpg", new Color(0xb0c1ccaf),
	                new Position(-224 - 944 * (MathUtils.sinDeg(3)), -199 + 944 * (MathUtils.cosDeg(3)) - 768, 1459, 944, 3),
	                new Position(-315, -403, 2431, 1573, 0)),
	        new Onboard("Learn", "images/concepts1.jpg", new Color(0x57575785),
	                new Position(-165, -73, 1217, 913, 0),
	                new Position(-845, 1643 - 1433 * MathUtils.cosDeg(30), 1911, 1433, -30)),
	        new Onboard("Apply", "images/realworld1.jpg", new Color(0x737d8a68),
	                new Position(0,0,1024,768,0),
	                new Position(-343, 1314 - 1244 * MathUtils.cosDeg(21), 1659, 1244, -21)),
	        new Onboard("Test", "images/ladder1.jpg", new Color(0x7b6d787e),
	                new Position(0,0,1024,768,0),
	                new Position(-728, 1556 - 1487 * MathUtils.cosDeg(46), 1982, 1487, -46)),
	};
}
