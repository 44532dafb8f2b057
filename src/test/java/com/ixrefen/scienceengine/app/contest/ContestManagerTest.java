/*
 * Checks that a live contest survives a round trip through storage. A contest manager for the
 * active profile starts a live contest, which raises ContestsIssued and leaves a message in the
 * profile's own inbox. A second profile manager reads the profile back from the store the rule
 * empties, and Contest.convertFromMessages rebuilds the contest from that inbox. The rebuilt
 * contest is a new object with the same id, tutor ids and status, plus the player's own rival
 * entry.
 */
package com.ixrefen.scienceengine.app.contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.ixrefen.scienceengine.app.contest.ContestData.Result;
import com.ixrefen.scienceengine.app.contest.ContestData.Status;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileData;
import com.ixrefen.scienceengine.app.services.ProfileManager;
import com.ixrefen.scienceengine.app.services.ServicesTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContestManagerTest {

	@Rule
	public final TestRule store = ServicesTestSupport.emptyStore();

	@Test
	public void liveContestGoesThroughTheMailboxAsJsonAndComesBack() {
		ProfileManager profileManager = ServicesTestSupport.profileManager();
		Profile profile = profileManager.getActiveUserProfile();
		profile.setName("Asha");
		profile.setAvatarId(7);
		ContestManager contestManager = new ContestManager(ServicesTestSupport.game(profileManager));
		contestManager.setPlayer(profile);

		contestManager.initiateLiveContest(new ArrayList<String>(Arrays.asList("108$R1.1", "108$R1.2")));
		Contest contest = contestManager.getLiveContest();
		assertEquals(1, profile.getMetric(ProfileData.Metric.ContestsIssued));

		// The contest was broadcast to the user's own mailbox, which is kept with the profile
		Profile readBack = ServicesTestSupport.profileManager().getActiveUserProfile();
		List<Contest> contests = Contest.convertFromMessages("test-install", readBack.getProfileUserId(),
				readBack.getInbox(), false, true);
		assertEquals(1, contests.size());
		Contest received = contests.get(0);
		// A different object shows the contest was parsed from the message, not shared.
		assertNotSame(contest, received);
		assertEquals(contest.getId(), received.getId());
		assertEquals(contest.getTutorIds(), received.getTutorIds());
		assertEquals(Status.MyTurn, received.getStatus());
		// The player's own entry is found under the same id passed as the first argument of
		// convertFromMessages.
		Rival me = received.getRival("test-install");
		assertEquals("Asha", me.name);
		assertEquals(7, me.avatarId);
		assertEquals(Result.MyTurn, me.result);
	}
}
