/*
 * Checks that a profile saved and synced from one install returns, through a sync, to a second
 * install of the same installation id after the store is wiped. The standIn rule supplies an empty
 * store, local mode and a running server for the test. sync blocks until SyncProfilesTask records
 * a newer successful sync time.
 */
package com.ixrefen.scienceengine.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.services.ProfileData.Metric;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

/** A profile synced with the stand-in server comes back to a new install of the same user. */
public class ProfileSyncTest {
	@Rule
	public final TestRule standIn = ServicesTestSupport.standIn();

	@Test
	public void progressComesBackAfterReinstall() throws Exception {
		// install drops any earlier install profile from the store, then loads the user profile.
		ProfileManager first = ServicesTestSupport.install("test-install");
		Profile profile = first.getActiveUserProfile();
		profile.setName("Asha");
		profile.setOnboardingDone();
		profile.addPoints(300);
		profile.getStats(Topic.ElectricCircuits, "1011$LightTheBulb", 0, 7)[6] = 0.8f;
		profile.save();
		sync(first);

		// Reinstalled: the store is empty, the user (installation) is the same
		Gdx.app.getPreferences(ProfileManager.PREFERENCES).clear();
		// A new manager on the same installation id; before its sync it sees only a blank profile.
		ProfileManager second = ServicesTestSupport.install("test-install");
		assertEquals("", second.getActiveUserProfile().getName());
		sync(second);
		Profile back = second.getActiveUserProfile();
		assertEquals("Asha", back.getName());
		assertTrue(back.isOnboardingDone());
		assertEquals(300, back.getMetric(Metric.Points));
		assertEquals(0.8f, back.getStats(Topic.ElectricCircuits, "1011$LightTheBulb", 0, 7)[6], 0f);
		// The server id carries over, so both installs refer to one profile on the server.
		assertEquals(profile.getId(), back.getId());
	}

	/**
	 * Starts a forced sync and polls every 50 ms until the last-success time moves past the one
	 * read before it, failing after 10 seconds; a sync that fails without updating that time ends
	 * in this timeout.
	 */
	private static void sync(ProfileManager profileManager) throws InterruptedException {
		// Read before the sync starts, so a success that lands at once is not missed.
		long before = SyncProfilesTask.getLastSuccessfulProfileSyncMs();
		profileManager.syncProfiles(true);
		long end = System.currentTimeMillis() + 10000;
		while (SyncProfilesTask.getLastSuccessfulProfileSyncMs() == before) {
			if (System.currentTimeMillis() > end) throw new AssertionError("No sync");
			Thread.sleep(50);
		}
	}
}
