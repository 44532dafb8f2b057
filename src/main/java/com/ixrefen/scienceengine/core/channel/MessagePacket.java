/*
 * Wire wrapper for batches of channel messages, serialized with one libGDX Json instance shared by
 * all packets. Only message and senderId are written, because the typed messages list and
 * eventClass are transient. getJson drains outgoing messages in chunks, and fromJson rebuilds a
 * packet whose message field holds a JSON array of items.
 */
package com.ixrefen.scienceengine.core.channel;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.util.ArrayList;
import java.util.List;

public class MessagePacket<T> {
	private static Json json = new Json(JsonWriter.OutputType.javascript);
	/**
	 * Set only by fromJson; packets built by the constructors keep it null.
	 */
	private transient Class<T> eventClass;
	String message;
	String senderId;
	transient ArrayList<T> messages = new ArrayList<T>();

	public MessagePacket() {
        json.setIgnoreUnknownFields(true);
        // This is applied to the shared instance on every construction, so it affects all packets.
        json.setTypeName(null);
	}

	public MessagePacket(String senderId) {
		this();
		this.senderId = senderId;
	}

	public String getSenderId() {
		return senderId;
	}
	
	void clear() {
		messages.clear();
	}

	public void add(T msg) {
		 messages.add(msg);
	}
	
	public boolean isEmpty() {
		return messages.size() == 0;
	}
	
	public String getJson() {
        // Example: with 250 queued, three calls return 100, 100 and 50 items. Clearing the subList
        // view removes the sent items from messages.
        int numMessages = Math.min(messages.size(),100);
		List<T> subList = messages.subList(0, numMessages);
        String jsonStr = json.toJson(subList, ArrayList.class, eventClass);
		subList.clear();
		return jsonStr.toString();
	}

	public static <T> MessagePacket<T> fromJson(String jsonStr, Class<T> messageClass) {
		MessagePacket<T> msgPacket = json.fromJson(MessagePacket.class, jsonStr);
		msgPacket.eventClass = messageClass;
		ArrayList<T> msgList = json.fromJson(ArrayList.class, messageClass, msgPacket.message);
		msgPacket.messages = msgList;
		// If the element class was not applied, the list holds raw JsonValue trees, which are
		// converted one by one. An empty list skips this step.
		if (msgList.size() > 0 && msgList.get(0) instanceof JsonValue) {
			ArrayList<T> filledList = new ArrayList<T>();
			for (T msgData : msgList) {
				if (msgData instanceof JsonValue) {
					T msg = json.readValue(messageClass, (JsonValue) msgData);
					filledList.add(msg);
				}
			}
			msgPacket.messages = filledList;
		}
		return msgPacket;
	}

	public List<T> getMessages() {
		return messages;
	}

}
