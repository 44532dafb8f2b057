/*
 * Builds ProfileManager instances in two ways, over a reflective stub that answers only
 * getInstallationId or over the desktop platform with a chosen installation id, and supplies JUnit
 * rules around the preferences named by ProfileManager.PREFERENCES. Managers made here read and
 * write that one shared store, so tests see each other's saves unless emptyStore wraps them.
 * standIn chains emptyStore outside a statement that sets local mode, creates a game and starts
 * the server, so the store is emptied before the server runs and put back after it stops.
 */
package com.ixrefen.scienceengine.app.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.ixrefen.scienceengine.GdxTestSupport;
import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.ScienceGame;
import com.ixrefen.scienceengine.app.utils.Device;
import com.ixrefen.scienceengine.app.utils.IPlatformAdapter;
import com.ixrefen.scienceengine.desktop.DesktopPlatformAdapter;
import com.ixrefen.scienceengine.stubs.StandInServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.rules.ExternalResource;
import org.junit.rules.RuleChain;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

/**
 * For the services tests: an empty profile store whose earlier content is put back afterwards,
 * profile managers on a platform stub or on the desktop platform, and the stand-in server.
 */
public class ServicesTestSupport {

	/** A platform adapter that gives the installation id "test-install" and defaults otherwise (no channel, no sync). */
	public static IPlatformAdapter platform() {
		// The handler returns null for every method other than getInstallationId.
		return GdxTestSupport.stub(IPlatformAdapter.class,
				(proxy, method, args) -> method.getName().equals("getInstallationId") ? "test-install" : null);
	}

	/** A ProfileManager on {@link #platform()}, its user profile loaded from the store. */
	public static ProfileManager profileManager() {
		// loadUserProfile reads the store, so a profile saved by an earlier manager is found.
		ProfileManager profileManager = new ProfileManager(platform());
		profileManager.loadUserProfile();
		return profileManager;
	}

	/**
	 * A new installation of that id on the desktop platform, its user profile loaded: the store keeps one
	 * install profile, so an earlier one is dropped.
	 */
	public static ProfileManager install(final String installationId) {
		// Only the install profile key is removed, so the new manager finds none, as a fresh
		// install would, while user profiles in the store stay.
		Gdx.app.getPreferences(ProfileManager.PREFERENCES).remove(ProfileManager.INSTALL_PROFILE_KEY);
		// The anonymous subclass overrides only the installation id and keeps every other desktop
		// behaviour.
		ProfileManager profileManager = new ProfileManager(new DesktopPlatformAdapter(new Device("test", 800, 480)) {
			@Override
			public String getInstallationId() {
				return installationId;
			}
		});
		profileManager.loadUserProfile();
		return profileManager;
	}

	/** A game that holds only the profile manager. */
	public static ILearningGame game(final ProfileManager profileManager) {
		return GdxTestSupport.stub(ILearningGame.class,
				(proxy, method, args) -> method.getName().equals("getProfileManager") ? profileManager : null);
	}

	/** For each test, an empty profile store; its earlier content is put back afterwards. */
	public static TestRule emptyStore() {
		return new ExternalResource() {
			// The store's entries, taken in before and held until after puts them back.
			private Map<String, ?> savedStore;

			@Override
			protected void before() {
				GdxTestSupport.start();
				Preferences preferences = Gdx.app.getPreferences(ProfileManager.PREFERENCES);
				// Copied into a new map before clear, so the saved entries do not depend on the
				// map that get returns.
				savedStore = new HashMap<String, Object>(preferences.get());
				preferences.clear();
				// Flushing makes the empty store the persisted one as well, not only the one held
				// in memory.
				preferences.flush();
			}

			@Override
			protected void after() {
				Preferences preferences = Gdx.app.getPreferences(ProfileManager.PREFERENCES);
				preferences.clear();
				preferences.put(savedStore);
				preferences.flush();
			}
		};
	}

	/** For each test, an empty profile store, the game in local mode and the stand-in server it then talks to. */
	public static TestRule standIn() {
		// RuleChain puts emptyStore outermost: its before runs first and its after runs last, once
		// the server has stopped.
		return RuleChain.outerRule(emptyStore()).around((base, description) -> new Statement() {
			@Override
			public void evaluate() throws Throwable {
				// Set before the game is created, so the game is built in local mode.
				System.setProperty("scienceengine.local", "true");
				// Created only for what its construction sets up; the instance is not kept.
				new ScienceGame(null, new DesktopPlatformAdapter(new Device("test", 800, 480)));
				StandInServer server = new StandInServer(8888, 8889);
				server.start();
				try {
					base.evaluate();
				} finally {
					server.stop();
					System.clearProperty("scienceengine.local");
				}
			}
		});
	}
}
