package com.ixrefen.scienceengine.app.contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.app.contest.ContestData.Result;
import com.ixrefen.scienceengine.app.contest.ContestData.Status;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileData;
import com.ixrefen.scienceengine.app.services.ProfileManager;
import com.ixrefen.scienceengine.app.services.ServicesTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContestManagerTest {

	@Before
	public void setUp() {
		ServicesTestSupport.clearStore();
	}

	@After
	public void tearDown() {
		ServicesTestSupport.restoreStore();
	}

	private static ProfileManager loadProfileManager() {
		ProfileManager profileManager = new ProfileManager(ServicesTestSupport.platform());
		profileManager.loadUserProfile();
		return profileManager;
	}

	@Test
	public void liveContestGoesThroughTheMailboxAsJsonAndComesBack() {
		final ProfileManager profileManager = loadProfileManager();
		ILearningGame game = (ILearningGame) Proxy.newProxyInstance(ILearningGame.class.getClassLoader(),
				new Class<?>[] {ILearningGame.class}, (proxy, method, args) ->
						method.getName().equals("getProfileManager") ? profileManager : null);
		Profile profile = profileManager.getActiveUserProfile();
		profile.setName("Asha");
		profile.setAvatarId(7);
		ContestManager contestManager = new ContestManager(game);
		contestManager.setPlayer(profile);

		contestManager.initiateLiveContest(new ArrayList<String>(Arrays.asList("108$R1.1", "108$R1.2")));
		Contest contest = contestManager.getLiveContest();
		assertEquals(1, profile.getMetric(ProfileData.Metric.ContestsIssued));

		// The contest was broadcast to the user's own mailbox, which is kept with the profile
		Profile readBack = loadProfileManager().getActiveUserProfile();
		List<Contest> contests = Contest.convertFromMessages("test-install", readBack.getProfileUserId(),
				readBack.getInbox(), false, true);
		assertEquals(1, contests.size());
		Contest received = contests.get(0);
		assertNotSame(contest, received);
		assertEquals(contest.getId(), received.getId());
		assertEquals(contest.getTutorIds(), received.getTutorIds());
		assertEquals(Status.MyTurn, received.getStatus());
		Rival me = received.getRival("test-install");
		assertEquals("Asha", me.name);
		assertEquals(7, me.avatarId);
		assertEquals(Result.MyTurn, me.result);
	}
}
