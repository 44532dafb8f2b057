/*
 * Puts two copies of each of two duels into an inbox, one copy knowing the rival and one not, then
 * checks that convertFromMessages gives two duels and leaves the inbox with two messages, each
 * naming the rival.
 */
package com.ixrefen.scienceengine.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrefen.scienceengine.GdxTestSupport;
import com.ixrefen.scienceengine.app.services.ProfileData.Social.Message;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DuelTest {

	@Test
	public void copiesOfTwoDuelsInTheInboxMergeIntoOneMessageEach() {
		GdxTestSupport.start();
		List<Message> inbox = new ArrayList<Message>();
		for (String id : new String[] {"me1", "me2"}) {
			Duel duel = new Duel("me", "Me", 1, false);
			duel.id = id;
			// Taken before addRival, so this JSON has no rival in it.
			String alone = duel.toJson();
			duel.addRival("ravi", "Ravi", 2);
			// The copy that knows the rival comes first, so the other one keeps the merged duel
			inbox.add(new Message(0, "ravi", Message.Type.Duel, duel.toJson()));
			inbox.add(new Message(0, "ravi", Message.Type.Duel, alone));
		}
		// Four messages go in and two duels come out, one per id.
		assertEquals(2, Duel.convertFromMessages("install", "me", inbox, false).size());
		// The call is expected to shrink the given list from four messages to two.
		assertEquals(2, inbox.size());
		for (Message message : inbox) {
			// The message text is the failure message, so a bad merge shows its JSON.
			assertTrue(message.text, message.text.contains("ravi"));
		}
	}
}
