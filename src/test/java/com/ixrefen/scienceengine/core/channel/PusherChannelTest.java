/*
 * Opens two PusherChannel instances on the same public channel, sends 150 messages from one and
 * checks that the other receives every one, in order. The test calls reinitChannel in loops, first
 * until both sockets are connected and then to flush the sender, and drains the receiver with
 * getMessage until it gives null.
 */
package com.ixrefen.scienceengine.core.channel;

import static org.junit.Assert.assertEquals;

import com.ixrefen.scienceengine.app.services.ProfileData.Social.Message;
import com.ixrefen.scienceengine.app.services.ServicesTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

import java.util.ArrayList;
import java.util.List;

/** Two PusherChannels of the game in local mode, against the stand-in's Pusher and server. */
public class PusherChannelTest {
	@Rule
	public final TestRule standIn = ServicesTestSupport.standIn();

	@Test
	public void aFlushOfMoreThanAHundredMessagesLosesNone() throws Exception {
		PusherChannel<Message> alice = new PusherChannel<Message>("alice", "public-many", 1, Message.class);
		PusherChannel<Message> bob = new PusherChannel<Message>("bob", "public-many", 1, Message.class);
		long end = System.currentTimeMillis() + 10000;
		// A null socketId means that channel is not connected yet; reinitChannel is retried every
		// 100 ms for up to 10 seconds.
		while (alice.socketId == null || bob.socketId == null) {
			if (System.currentTimeMillis() > end) throw new AssertionError("Timed out");
			Thread.sleep(100);
			alice.reinitChannel();
			bob.reinitChannel();
		}
		// Subscribing to a public channel needs no answer; give it a moment to reach the stand-in
		Thread.sleep(500);
		// 150 messages go past the hundred named in the test, all queued before any flush.
		for (int i = 0; i < 150; i++) {
			alice.sendMessage(new Message(i, "bob", Message.Type.Chat, String.valueOf(i)));
		}
		// Flushed as Profile.reinitChannel does every second
		List<Message> received = new ArrayList<Message>();
		end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 seconds, stopping as soon as all 150 have arrived.
		while (received.size() < 150 && System.currentTimeMillis() < end) {
			alice.reinitChannel();
			Message message;
			while ((message = bob.getMessage()) != null) received.add(message);
			Thread.sleep(100);
		}
		assertEquals(150, received.size());
		for (int i = 0; i < 150; i++) {
			// Text i at index i shows that the order is kept as well as the count.
			assertEquals(String.valueOf(i), received.get(i).text);
		}
		alice.close();
		bob.close();
	}
}
