/*
 * Builds a topic's controller through the game's createTopicController and sets it on a throwaway
 * screen made current, so code that asks the current screen for the topic works in tests.
 * Components are loaded only after hold, from the relaxed JSON text that
 * CoreTestSupport.components reads.
 */
package com.ixrefen.scienceengine.domains;

import com.ixrefen.scienceengine.ScienceGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.core.CoreTestSupport;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.ModelCoords;

/**
 * A topic's controller as ScienceGame builds it, over an 800 x 600 view, held by a bare screen as
 * an activity screen holds it (texture look-ups ask the screen for the topic).
 */
public class DomainTestSupport {

	public static IScience2DController controller(Topic topic, Topic subTopic, String components) {
		ScienceGame game = CoreTestSupport.startGame();
		IScience2DController controller = game.createTopicController(
				new ModelCoords(800, 600, 100, 0, 0, 0, false), topic, subTopic, CoreTestSupport.skin());
		// Held before loading, since texture look-ups during loading ask the current screen for
		// the topic.
		hold(game, controller);
		controller.loadComponents(CoreTestSupport.components(components));
		return controller;
	}

	/** The controller held by a bare screen, the game's current one. */
	public static void hold(ScienceGame game, IScience2DController controller) {
		// show and reload do nothing, so making this screen current builds no scene of its own.
		AbstractScreen screen = new AbstractScreen(game, null, null, null) {
			@Override
			public void show() {
			}

			@Override
			public void reload() {
			}
		};
		screen.setScience2DController(controller);
		game.setScreen(screen);
	}
}
