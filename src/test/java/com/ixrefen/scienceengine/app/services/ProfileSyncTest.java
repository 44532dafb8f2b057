package com.ixrefen.scienceengine.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.ixrefen.scienceengine.ScienceGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.services.ProfileData.Metric;
import com.ixrefen.scienceengine.app.utils.Device;
import com.ixrefen.scienceengine.desktop.DesktopPlatformAdapter;
import com.ixrefen.scienceengine.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A profile synced with the stand-in server comes back to a new install of the same user. */
public class ProfileSyncTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		System.setProperty("scienceengine.local", "true");
		ServicesTestSupport.clearStore();
		new ScienceGame(null, new DesktopPlatformAdapter(new Device("test", 800, 480)));
		server = new StandInServer(8888, 8889);
		server.start();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		ServicesTestSupport.restoreStore();
		System.clearProperty("scienceengine.local");
	}

	@Test
	public void progressComesBackAfterReinstall() throws Exception {
		ProfileManager first = install();
		Profile profile = first.getActiveUserProfile();
		profile.setName("Asha");
		profile.setOnboardingDone();
		profile.addPoints(300);
		profile.getStats(Topic.ElectricCircuits, "1011$LightTheBulb", 0, 7)[6] = 0.8f;
		profile.save();
		sync(first);

		// Reinstalled: the store is empty, the user (installation) is the same
		Gdx.app.getPreferences(ProfileManager.PREFERENCES).clear();
		ProfileManager second = install();
		assertEquals("", second.getActiveUserProfile().getName());
		sync(second);
		Profile back = second.getActiveUserProfile();
		assertEquals("Asha", back.getName());
		assertTrue(back.isOnboardingDone());
		assertEquals(300, back.getMetric(Metric.Points));
		assertEquals(0.8f, back.getStats(Topic.ElectricCircuits, "1011$LightTheBulb", 0, 7)[6], 0f);
		assertEquals(profile.getId(), back.getId());
	}

	private static ProfileManager install() {
		ProfileManager profileManager = new ProfileManager(new DesktopPlatformAdapter(new Device("test", 800, 480)) {
			@Override
			public String getInstallationId() {
				return "test-install";
			}
		});
		profileManager.loadUserProfile();
		return profileManager;
	}

	private static void sync(ProfileManager profileManager) throws InterruptedException {
		long before = SyncProfilesTask.getLastSuccessfulProfileSyncMs();
		profileManager.syncProfiles(true);
		long end = System.currentTimeMillis() + 10000;
		while (SyncProfilesTask.getLastSuccessfulProfileSyncMs() == before) {
			if (System.currentTimeMillis() > end) throw new AssertionError("No sync");
			Thread.sleep(50);
		}
	}
}
