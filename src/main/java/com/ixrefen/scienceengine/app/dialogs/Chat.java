/*
 * Converts a chat line to and from the JSON text of a message with libGDX Json; after parsing, the
 * chat is linked back to its message.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.SerializationException;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.services.ProfileData.Social.Message;

/**
 * A chat line, carried as the JSON text of a Chat message: who wrote it (name, avatar) and what.
 */
public class Chat {
	/**
	 * Transient, so Json leaves it out of the text; fromJson sets it to the message the text came
	 * from.
	 */
	public transient Message message;
	public int avatarId;
	public String name;
	public String text;

	public Chat() {
	}

	public Chat(Message message, int avatarId, String name, String text) {
		this.message = message;
		this.avatarId = avatarId;
		this.name = name;
		this.text = text;
	}

	/** @return the chat in the message's text, or null if the text holds none */
	public static Chat fromJson(Json json, Message message) {
		try {
			Chat chat = json.fromJson(Chat.class, message.text);
			if (chat == null) return null;
			chat.message = message;
			return chat;
		} catch (SerializationException e) {
			return null;
		}
	}

	/** @return the date and time of the epoch seconds, e.g. "05 Mar 2024 14:30" */
	public static String getTimeString(int timeInSeconds) {
		// Multiplying by 1000L works in long, so a seconds value near two billion does not
		// overflow int.
		return AbstractLearningGame.getPlatformAdapter().formatDate(timeInSeconds * 1000L, "dd MMM yyyy HH:mm");
	}

	public String toJson() {
		// The javascript output type writes field names unquoted where it can, keeping the text
		// short.
		Json json = new Json(JsonWriter.OutputType.javascript);
		return json.toJson(this);
	}
}
