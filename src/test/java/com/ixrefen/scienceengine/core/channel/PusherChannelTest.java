package com.ixrefen.scienceengine.core.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixrefen.scienceengine.GdxTestSupport;
import com.ixrefen.scienceengine.ScienceGame;
import com.ixrefen.scienceengine.app.services.ProfileData.Social.Message;
import com.ixrefen.scienceengine.app.services.UserData;
import com.ixrefen.scienceengine.app.utils.Device;
import com.ixrefen.scienceengine.desktop.DesktopPlatformAdapter;
import com.ixrefen.scienceengine.stubs.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Two PusherChannels of the game in local mode, against the stand-in's Pusher and server. */
public class PusherChannelTest {
	private static StandInServer server;

	@BeforeClass
	public static void startStandIn() throws Exception {
		System.setProperty("scienceengine.local", "true");
		GdxTestSupport.start();
		new ScienceGame(null, new DesktopPlatformAdapter(new Device("test", 800, 480)));
		server = new StandInServer(8888, 8889);
		server.start();
	}

	@AfterClass
	public static void stopStandIn() throws Exception {
		server.stop();
		System.clearProperty("scienceengine.local");
	}

	@Test
	public void presenceMembersAndMessagesGoBetweenTwoChannels() throws Exception {
		final PusherChannel<Message> alice = new PusherChannel<Message>("alice", "presence-test", 1, Message.class);
		final PusherChannel<Message> bob = new PusherChannel<Message>("bob", "presence-test", 1, Message.class);
		// Each joins only once the stand-in accepted the auth signed by /authenticatepresence
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return members(alice).equals(Arrays.asList("alice", "bob"))
						&& members(bob).equals(Arrays.asList("alice", "bob"));
			}
		});

		alice.sendMessage(new Message(1, "bob", Message.Type.Chat, "Hello Bob"));
		final List<Message> received = receive(alice, bob, 1);
		assertEquals("Hello Bob", received.get(0).text);
		assertEquals(Message.Type.Chat, received.get(0).messageType);
		// The sender does not get its own message back
		assertNull(alice.getMessage());

		bob.close();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return members(alice).equals(Collections.singletonList("alice"));
			}
		});
		alice.close();
	}

	@Test
	public void aFlushOfMoreThanAHundredMessagesLosesNone() throws Exception {
		final PusherChannel<Message> alice = new PusherChannel<Message>("alice", "public-many", 1, Message.class);
		final PusherChannel<Message> bob = new PusherChannel<Message>("bob", "public-many", 1, Message.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				alice.reinitChannel();
				bob.reinitChannel();
				return alice.socketId != null && bob.socketId != null;
			}
		});
		// Subscribing to a public channel needs no answer; give it a moment to reach the stand-in
		Thread.sleep(500);
		for (int i = 0; i < 150; i++) {
			alice.sendMessage(new Message(i, "bob", Message.Type.Chat, String.valueOf(i)));
		}
		List<Message> received = receive(alice, bob, 150);
		for (int i = 0; i < 150; i++) {
			assertEquals(String.valueOf(i), received.get(i).text);
		}
		alice.close();
		bob.close();
	}

	/** Flushes the sender as Profile.reinitChannel does every second, until count messages came. */
	private static List<Message> receive(PusherChannel<Message> sender, PusherChannel<Message> receiver,
			int count) throws InterruptedException {
		List<Message> received = new ArrayList<Message>();
		long end = System.currentTimeMillis() + 10000;
		while (received.size() < count && System.currentTimeMillis() < end) {
			sender.reinitChannel();
			Message message;
			while ((message = receiver.getMessage()) != null) received.add(message);
			Thread.sleep(100);
		}
		assertEquals(count, received.size());
		return received;
	}

	private static List<String> members(IChannel<?> channel) {
		List<String> ids = new ArrayList<String>();
		for (UserData user : channel.getPresenceMembers()) ids.add(user.getUserId());
		Collections.sort(ids);
		return ids;
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("Timed out");
			Thread.sleep(100);
		}
	}
}
