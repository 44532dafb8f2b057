/*
 * Checks ProfileManager on the test platform. A saved profile is read back by a second manager
 * over the same preferences store; messages are split between inbox and outbox and then reconciled
 * with a server answer by applySync; tutor stats follow the active user; and user lists are parsed
 * from server JSON. Every manager here reads the one shared store, so only a save or an applySync
 * makes changes visible to the next manager, and the emptyStore rule starts each test from an
 * empty store.
 */
package com.ixrefen.scienceengine.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrefen.scienceengine.ScienceGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.services.ProfileData.Social.Message;
import com.ixrefen.scienceengine.core.CoreTestSupport;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileManagerTest {

	@Rule
	public final TestRule store = ServicesTestSupport.emptyStore();

	@Test
	public void profileChangedAndSavedIsReadBackByNewManager() {
		// The platform stub answers getInstallationId with test-install, which becomes the
		// profile's user id.
		ProfileManager profileManager = ServicesTestSupport.profileManager();
		Profile profile = profileManager.getActiveUserProfile();
		assertEquals("test-install", profile.getProfileUserId());
		assertFalse(profile.isOnboardingDone());

		profile.setName("Asha");
		profile.setLanguage("hi");
		profile.setBoard(ProfileData.Board.CBSE);
		profile.setSoundEnabled(false);
		profile.setOnboardingDone();
		// The stats array is written in place, so the profile keeps the value without any setter.
		profile.getStats(Topic.ElectricCircuits, "101$L1", 0, 7)[6] = 4.5f;
		profile.incrementMetric(ProfileData.Metric.ContestsWon);
		// Without save nothing reaches the store, and the second manager below would find no
		// changes.
		profile.save();

		// A second manager reads the store afresh instead of sharing the first one's objects.
		Profile readBack = ServicesTestSupport.profileManager().getActiveUserProfile();
		assertNotSame(profile, readBack);
		assertEquals("Asha", readBack.getName());
		assertEquals("hi", readBack.getLanguage());
		assertEquals(ProfileData.Board.CBSE, readBack.getBoard());
		assertFalse(readBack.isSoundEnabled());
		assertTrue(readBack.isOnboardingDone());
		// Delta 0: the float must come back from the store exactly.
		assertEquals(4.5f, readBack.getStats(Topic.ElectricCircuits, "101$L1", 0, 7)[6], 0f);
		assertEquals(1, readBack.getMetric(ProfileData.Metric.ContestsWon));
	}

	@Test
	public void messagesToSelfAreDeliveredAndOthersLeaveWithTheSync() {
		ProfileManager profileManager = ServicesTestSupport.profileManager();
		Profile profile = profileManager.getActiveUserProfile();
		// A message to the profile's own id ends in its inbox, while one to another id waits in
		// the outbox, as the checks after processMessages show.
		profile.sendMessage("test-install", Message.Type.Contest, "{id:Me1}");
		profile.sendMessage("bob@x.y", Message.Type.Chat, "{name:Me,text:Hi}");
		profile.processMessages();
		assertEquals(1, profile.getInbox().size());
		assertEquals(1, profile.getOutbox().size());
		assertEquals("bob@x.y", profile.getOutbox().get(0).userId);

		// The server's answer: Bob's reply delivered, the chat to Bob taken, a purchase claimed
		Map<String, List<Message>> sent = new HashMap<String, List<Message>>();
		sent.put("test-install", new ArrayList<Message>(profile.getOutbox()));
		SyncProfilesTask.SyncData answer = new SyncProfilesTask.SyncData();
		answer.installProfile = new InstallProfile();
		answer.installProfile.lastUpdated = 1234L;
		answer.installProfile.purchasedSkus.add(Topic.Genius.name());
		// The server's copy of this user's profile: the same installation id, a server id of 42
		// and one incoming chat.
		ProfileData server = new ProfileData();
		server.installationId = "test-install";
		server.id = 42;
		server.social.inbox.add(new Message(7, "bob@x.y", Message.Type.Chat, "{name:Bob,text:Hello}"));
		answer.profiles.add(server);
		// The checks below, made through a fresh manager, expect applySync to take the server id
		// and the new inbox message, empty the outbox of what was sent, keep lastUpdated and leave
		// the purchased SKU without effect, all saved to the store.
		profileManager.applySync(answer, sent);

		Profile readBack = ServicesTestSupport.profileManager().getActiveUserProfile();
		assertEquals(42, readBack.getId());
		assertTrue(readBack.getOutbox().isEmpty());
		assertEquals(2, readBack.getInbox().size());
		// The message from the server comes after the one delivered locally, so it sits at index
		// 1.
		assertEquals("bob@x.y", readBack.getInbox().get(1).userId);
		assertEquals(1234L, profileManager.getInstallProfile().getLastUpdated());
		// Purchases come from the store only
		assertFalse(profileManager.getInstallProfile().isAccessGranted(Topic.Genius));
	}

	@Test
	public void changeOfUserGivesTheLoadedTutorsThatUsersProgress() {
		ScienceGame game = CoreTestSupport.startGame();
		// Loads the tutors under a new root controller of the shared game and keeps one to watch
		// its stats.
		ITutor turn = TutorTestSupport.loadTutors(CoreTestSupport.newRootController()).findTutor("1011$Turn");
		Profile asha = game.getProfileManager().getActiveUserProfile();
		// Progress is written straight into the tutor's stats array for the user active now.
		turn.getStats()[2] = 100;
		// Switching to another user's profile must show that user's stats for the same tutor, here
		// still 0.
		game.changeUser(game.getProfileManager().getUserProfile("bela"));
		assertEquals(0, turn.getStats()[2], 0);
		// Switching back brings back 100, so stats are kept per profile rather than reset on a
		// change of user.
		game.changeUser(asha);
		assertEquals(100, turn.getStats()[2], 0);
	}

	@Test
	public void usersFromServerJson() {
		// An array of user objects with unquoted keys; avatarid fills getAvatarId, and toString
		// gives the name.
		List<UserData> users = ProfileManager.getUsersDataFromJson(
				"[{userId:a,name:Ann,avatarid:5,dateFirstLaunch:1.5E12,score:0.5,createdTimeInSeconds:100}]");
		assertEquals(1, users.size());
		assertEquals(5, users.get(0).getAvatarId());
		assertEquals("Ann", users.get(0).toString());
		users.add(new UserData());
		// An empty array gives an empty list, not null.
		assertEquals(Arrays.asList(), ProfileManager.getUsersDataFromJson("[]"));
		// Text that is not JSON gives null rather than throwing, so callers must handle null.
		assertNull(ProfileManager.getUsersDataFromJson("<html>"));
	}
}
