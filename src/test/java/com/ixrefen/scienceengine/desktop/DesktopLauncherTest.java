/*
 * Runs the game in an LWJGL3 window and checks that it reaches the Home screen with one card per
 * topic. The Lwjgl3Application constructor blocks the test thread until the app exits. So a daemon
 * watcher thread polls twice a second and posts its checks to the render thread with postRunnable,
 * where screens and actors are read. Once Home is seen, or 90 seconds pass, the watcher posts an
 * exit so the constructor returns and the assertions run.
 */
package com.ixrefen.scienceengine.desktop;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.ixrefen.scienceengine.ScienceGame;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.screens.HomeScreen;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the game as the launcher does, in an LWJGL3 window (run under xvfb-run without a display),
 * and waits for the Home screen with the syllabus' topic cards. The link skips the onboarding;
 * the preferences (profiles) go to a fresh folder.
 */
public class DesktopLauncherTest {
	/**
	 * Expected card names, in the order the final assertion compares them.
	 */
	private static final List<String> TOPICS = Arrays.asList("Electricity", "Electromagnetism", "Energy",
			"Mechanics", "ModernPhysics", "StatesOfMatter", "Waves");

	@Rule
	public TemporaryFolder preferences = new TemporaryFolder();

	@Test
	public void startsAtHomeWithTopicCards() throws Exception {
		final ScienceGame game = DesktopLauncher.createGame(
				"learnsite://www.learnsite.example/science/generic?level=1&firstclickfree");
		Lwjgl3ApplicationConfiguration config = DesktopLauncher.createConfiguration();
		// Preferences go under the temporary folder by absolute path, so each run starts without
		// stored profiles.
		config.setPreferencesConfig(preferences.getRoot().getAbsolutePath(), Files.FileType.Absolute);

		final List<String> topicCards = new ArrayList<String>();
		// A one-element array so the anonymous runnables can set the flag that the watcher loop
		// and the test read.
		final boolean[] home = new boolean[1];
		Thread watcher = new Thread(new Runnable() {
			@Override
			public void run() {
				long deadline = System.currentTimeMillis() + 90000;
				while (!home[0] && System.currentTimeMillis() < deadline) {
					sleep(500);
					// Gdx.app is the window's once the game is created
					if (!game.getServices().isCreated()) continue;
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							// The isEmpty check keeps a second queued runnable from adding the
							// cards again.
							if (game.getScreen() instanceof HomeScreen && topicCards.isEmpty()) {
								Group cards = ((AbstractScreen) game.getScreen()).getStage().getRoot().findActor("Subtopics");
								for (String topic : TOPICS) {
									// A missing Subtopics group or card leaves its topic out, so
									// the list comparison shows which are absent.
									if (cards != null && cards.findActor(topic) != null) topicCards.add(topic);
								}
								home[0] = true;
							}
						}
					});
				}
				// Exit is posted after a short pause even when Home never appeared, so the
				// blocking constructor returns.
				sleep(500);
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						Gdx.app.exit();
					}
				});
			}
		});
		// A daemon thread, so a watcher still sleeping cannot keep the JVM running.
		watcher.setDaemon(true);
		watcher.start();
		new Lwjgl3Application(game, config);

		assertTrue("Home screen not reached", home[0]);
		assertEquals(TOPICS, topicCards);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of dropping it.
			Thread.currentThread().interrupt();
		}
	}
}
