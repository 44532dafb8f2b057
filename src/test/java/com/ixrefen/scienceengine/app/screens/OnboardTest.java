/*
 * Starts the game, shows the onboarding screen and checks that the first onboarding card is
 * visible and still visible after its first dot is tapped. It then builds a profile dialog for the
 * active user profile and checks that it has a name field.
 */
package com.ixrefen.scienceengine.app.screens;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.ixrefen.scienceengine.ScienceGame;
import com.ixrefen.scienceengine.app.dialogs.ProfileDialog;
import com.ixrefen.scienceengine.app.services.ServicesTestSupport;
import com.ixrefen.scienceengine.core.CoreTestSupport;
import com.ixrefen.scienceengine.tutor.TutorTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class OnboardTest {

	/**
	 * The rule from ServicesTestSupport wraps each test in this class.
	 */
	@Rule
	public final TestRule store = ServicesTestSupport.emptyStore();

	@Test
	public void aTapOnTheShownCardsDotKeepsTheCard() {
		ScienceGame game = CoreTestSupport.startGame();
		// As the splash screen loads it
		game.getAssetManager().load("images/loading.png", Texture.class);
		// finishLoading blocks until the queue is empty, so the texture is ready before the screen
		// is built.
		game.getAssetManager().finishLoading();
		OnboardScreen screen = new OnboardScreen(game, null, null);
		game.setScreen(screen);
		// Loads anything queued while the screen was being set, before the card is looked up.
		game.getAssetManager().finishLoading();
		// The card is found by actor name, which is the image of the first onboarding entry.
		Actor card = screen.getStage().getRoot().findActor(game.getOnboard()[0].image);
		assertTrue(card.isVisible());
		// The card's dots follow its text; the first dot is its own
		TutorTestSupport.click(((Group) ((Group) card).getChildren().get(1)).getChildren().get(0));
		game.getAssetManager().finishLoading();
		assertTrue(card.isVisible());

		// The mini profile asks for the name
		ProfileDialog profile = new ProfileDialog(null, game.getProfileManager().getActiveUserProfile(), true,
				screen.getSkin());
		// findActor returns null when no actor has that name, which the assertion catches.
		assertNotNull(profile.findActor("Profile.Name"));
	}
}
