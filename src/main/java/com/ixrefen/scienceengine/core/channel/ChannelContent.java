/*
 * Buffers typed messages in both directions for one channel that a ChannelApi drives. sendMessage
 * adds items to a single outgoing packet tagged with this client's id, and pullMessage turns that
 * packet into JSON for sending. onMessage parses incoming JSON, drops packets carrying this
 * client's own id, applies the receive filter and queues the rest for getMessage. The outgoing
 * packet and the incoming queue are each synchronized on their own object.
 */
package com.ixrefen.scienceengine.core.channel;

import com.badlogic.gdx.Gdx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

public class ChannelContent<T> implements IChannelContent<T> {
	private final String channelKey;
	/**
	 * Also carries this client's sender id, which onMessage compares against to recognise its own
	 * packets.
	 */
	private MessagePacket<T> sendMessagePacket;
	private Class<T> messageClass;
	private LinkedList<T> messages = new LinkedList<T>();
	private IPredicate<T> sendFilter;
	private IPredicate<T> receiveFilter;
	private ChannelApi<T> channel;
	
	public ChannelContent(String myId, String channelKey, int secondsForPolling, Class<T> messageClass) {
		this.channelKey = channelKey;
		this.sendMessagePacket = new MessagePacket<T>(myId);
		this.messageClass = messageClass;
		try {
			// If the channel cannot be created the exception is only printed, so channel stays
			// null and later channel calls do nothing.
			channel = new ChannelApi<T>(channelKey, this, secondsForPolling);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void reinitChannel() {
		// Recreates the channel only if construction succeeded and it is not open. A failure here
		// is ignored, and the channel stays closed.
		if (channel != null && !channel.isOpen()) {
			try {
				channel.createChannel();
			} catch (IOException e) {
			}
		}
	}
	
	@Override
	public void onOpen() {
		Gdx.app.log("com.ixrefen.scienceengine", "Channel opened: " + channelKey);
	}

	@Override
	public void onMessage(String message) {
		MessagePacket<T> messagePacket = MessagePacket.fromJson(message, messageClass);
		// Packets sent by this same client come back through the channel and are dropped here, so
		// a client never receives its own messages.
		if (messagePacket.getSenderId().equals(sendMessagePacket.senderId)) return;
		System.err.println("Received: " + channelKey + ":" + message);
		synchronized (messages) {
			for (T msg: messagePacket.getMessages()) {
				// A null receive filter accepts every message. Otherwise, only messages for which
				// the filter returns true are queued.
				if (receiveFilter != null) {
					if (!receiveFilter.apply(msg)) {
						continue;
					}
				}
				messages.add(msg);
			}
		}
	}

	@Override
	public void onClose() {
		Gdx.app.log("com.ixrefen.scienceengine", "Channel closed: " + channelKey);
	}

	@Override
	public void onError(Integer errorCode, String description) {
		Gdx.app.error("com.ixrefen.scienceengine", "Channel error: " + channelKey + " " + errorCode + " " + description);
	}

	@Override
	public T getMessage() {
		synchronized (messages) {
			// Returns null when the queue is empty.
			return messages.poll();
		}
	}

	@Override
	public void setSendFilter(IPredicate<T> predicate) {
		this.sendFilter = predicate;
	}
	
	@Override
	public void sendMessage(T message) {
		// A message that the send filter rejects is dropped without notice and never reaches the
		// packet.
		if (sendFilter != null) {
			if (!sendFilter.apply(message)) {
				return;
			}
		}
		synchronized (sendMessagePacket) {
			sendMessagePacket.messages.add(message);
		}
	}
	
	@Override
	public String pullMessage() {
		String s;
		synchronized (sendMessagePacket) {
			ArrayList<T> sendMessages = sendMessagePacket.messages;
			// Returning null tells the caller there is nothing to send.
			if (sendMessages.size() == 0) return null;

			s = sendMessagePacket.getJson();
		}
		System.err.println("Sending: " + channelKey + ":" + s.length() + " " + s);
		return s;
	}

  @Override
  public void setReceiveFilter(IPredicate<T> predicate) {
  	this.receiveFilter = predicate;
  }
  
	public void openChannel() {
		// Does nothing if the channel could not be created or is already open.
		if (channel == null || channel.isOpen()) return;
		try {
			channel.open();
		} catch (ChannelApi.ChannelException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void close() {
		if (channel == null) return;
		try {
			channel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
