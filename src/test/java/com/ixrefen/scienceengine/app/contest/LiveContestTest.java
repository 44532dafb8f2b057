/*
 * Runs a two-player live contest end to end through the server the rule starts. Each player has an
 * installation id, a profile manager and a contest manager of its own. waitFor polls a condition
 * and re-initialises both channels every 100 ms, for up to 15 s, between steps. The steps are:
 * both players online, both ask for a contest, both end up in one contest, the rival wait ends,
 * Alice plays, then Bob plays. Both must then see the same completed result, with Alice winning 2
 * to 1. Both players' metrics and Bob's stored history are checked last.
 */
package com.ixrefen.scienceengine.app.contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrefen.scienceengine.app.contest.ContestData.Result;
import com.ixrefen.scienceengine.app.contest.ContestData.Status;
import com.ixrefen.scienceengine.app.screens.ContestScreen;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileData.Metric;
import com.ixrefen.scienceengine.app.services.ProfileManager;
import com.ixrefen.scienceengine.app.services.ServicesTestSupport;
import com.ixrefen.scienceengine.app.services.UserData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Two players, each with its own profile, contest manager and public Pusher channel, play a live
 * contest through the stand-in server.
 */
public class LiveContestTest {
	@Rule
	public final TestRule standIn = ServicesTestSupport.standIn();

	@Test
	public void twoPlayersJoinPlayAndBothSeeTheResult() throws Exception {
		// Rivals are waited for 2 s instead of 90 s
		Contest.setContestLifetime(60, 2);
		final ProfileManager aliceManager = player("alice-install", "Alice", 3);
		final ProfileManager bobManager = player("bob-install", "Bob", 5);
		final Profile alice = aliceManager.getActiveUserProfile(), bob = bobManager.getActiveUserProfile();
		final ContestManager aliceContests = contestManager(aliceManager);
		final ContestManager bobContests = contestManager(bobManager);
		// Both are on the public presence channel
		waitFor(alice, bob, new Callable<Boolean>() {
			public Boolean call() {
				// The ids are sorted, so the comparison does not depend on the order players came
				// online.
				return online(aliceManager).equals(Arrays.asList("alice-install", "bob-install"))
						&& online(bobManager).equals(Arrays.asList("alice-install", "bob-install"));
			}
		});

		// Both ask for a live contest: they find each other and join the older one
		ArrayList<String> questions = new ArrayList<String>(Arrays.asList("108$R1.1", "108$R1.2", "108$R1.3"));
		aliceContests.initiateLiveContest(questions);
		// Both ask before either has seen the other's contest. The check below needs them to
		// settle on a single id.
		bobContests.initiateLiveContest(questions);
		waitFor(alice, bob, new Callable<Boolean>() {
			public Boolean call() {
				Contest a = aliceContests.getLiveContest(), b = bobContests.getLiveContest();
				// Two rivals each and an equal id mean both are in one contest.
				return a.getRivals().size() == 2 && b.getRivals().size() == 2 && a.getId().equals(b.getId());
			}
		});
		final String contestId = aliceContests.getLiveContest().getId();
		// The Contest screen shows the live contest while its rivals are waited for
		ContestScreen.prepareContestsFromProfile(ServicesTestSupport.game(aliceManager), alice, aliceContests, true);
		// A contest id begins with the creator's installation id, and either player may be the one
		// whose contest was kept.
		assertTrue(contestId.startsWith("alice-install") || contestId.startsWith("bob-install"));

		// Once the rivals are waited for, each plays (as act() finds it ready and the review ends)
		waitFor(alice, bob, new Callable<Boolean>() {
			public Boolean call() {
				return aliceContests.getLiveContest().isDoneWaitingForRivals();
			}
		});
		assertTrue(aliceContests.isReadyToPlay());
		// One byte per question, for the three questions. The asserts below expect Alice's bytes
		// to score 2 and Bob's to score 1.
		aliceContests.play(new byte[] {-5, -7, 3});
		waitFor(alice, bob, new Callable<Boolean>() {
			public Boolean call() {
				// Alice's result reads RivalTurn on Bob's side once she has played, so it is his
				// turn.
				return bobContests.getLiveContest().getRival("alice-install").result == Result.RivalTurn;
			}
		});
		assertTrue(bobContests.isReadyToPlay());
		bobContests.play(new byte[] {-6, 4, 0});
		waitFor(alice, bob, new Callable<Boolean>() {
			public Boolean call() {
				// as act() asks every frame
				aliceContests.isReadyToPlay();
				return aliceContests.getLiveContest().getStatus() == Status.Completed;
			}
		});

		// Both managers must hold the same final state of the same contest.
		for (ContestManager contests : Arrays.asList(aliceContests, bobContests)) {
			Contest contest = contests.getLiveContest();
			assertEquals(contestId, contest.getId());
			assertEquals(Status.Completed, contest.getStatus());
			assertEquals(Result.Win, contest.getRival("alice-install").result);
			assertEquals(2, contest.getRival("alice-install").score);
			assertEquals(Result.Loss, contest.getRival("bob-install").result);
			assertEquals(1, contest.getRival("bob-install").score);
		}
		// Each counts its own result, the one who played first too
		assertEquals(1, alice.getMetric(Metric.ContestsWon));
		assertEquals(1, bob.getMetric(Metric.ContestsLost));
		// The contest as played stays in the player's history
		List<Contest> history = Contest.convertFromMessages("bob-install", "bob-install", bob.getInbox(), false, true);
		boolean completed = false;
		for (Contest contest : history) {
			// Any contest in the history with this id that is Completed satisfies the check.
			completed |= contest.getId().equals(contestId) && contest.getStatus() == Status.Completed;
		}
		assertTrue(completed);
	}

	/** A player of its own installation, named and with an avatar. */
	private static ProfileManager player(String installationId, String name, int avatarId) {
		ProfileManager profileManager = ServicesTestSupport.install(installationId);
		Profile profile = profileManager.getActiveUserProfile();
		profile.setName(name);
		profile.setAvatarId(avatarId);
		return profileManager;
	}

	private static ContestManager contestManager(ProfileManager profileManager) {
		ContestManager contestManager = new ContestManager(ServicesTestSupport.game(profileManager));
		contestManager.setPlayer(profileManager.getActiveUserProfile());
		return contestManager;
	}

	private static List<String> online(ProfileManager profileManager) {
		List<String> ids = new ArrayList<String>();
		for (UserData user : profileManager.getOnlineUsers()) ids.add(user.getUserId());
		Collections.sort(ids);
		return ids;
	}

	/** The channels' threads change the contests while they are read: a read that trips over it counts as no. */
	private static boolean holds(Callable<Boolean> condition) throws Exception {
		try {
			// Returns false on ConcurrentModificationException, so waitFor polls again.
			return condition.call();
		} catch (ConcurrentModificationException e) {
			return false;
		}
	}

	/** Keeps both players' channels going, as ServicesManager does every second, until the condition holds. */
	private static void waitFor(Profile alice, Profile bob, Callable<Boolean> condition) throws Exception {
		// The deadline is checked only after the condition fails, so a condition that already
		// holds never times out.
		long end = System.currentTimeMillis() + 15000;
		while (!holds(condition)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("Timed out");
			alice.reinitChannel();
			bob.reinitChannel();
			Thread.sleep(100);
		}
	}
}
