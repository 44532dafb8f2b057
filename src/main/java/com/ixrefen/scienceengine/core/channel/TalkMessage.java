/*
 * Parses one submission with libGDX's JsonReader into the list of message strings that ChannelApi
 * hands one by one to its content.
 */
package com.ixrefen.scienceengine.core.channel;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;

import java.util.ArrayList;
import java.util.List;

/**
 * One submission read from a channel's poll stream: a JSON array of the messages (strings)
 * delivered on the channel, e.g. ["{message:...}","..."].
 */
public class TalkMessage {
    private final List<String> messages = new ArrayList<String>();

    public static TalkMessage fromString(String submission) throws ChannelApi.ChannelException {
        TalkMessage talkMessage = new TalkMessage();
        try {
            JsonValue array = new JsonReader().parse(submission);
            // A null parse result or anything but an array is refused with a ChannelException.
            if (array == null || !array.isArray()) {
                throw new ChannelApi.ChannelException("Submission is not an array: " + submission, null);
            }
            for (JsonValue value = array.child; value != null; value = value.next) {
                // String elements are kept as they are; objects, numbers and other values are
                // written back as JSON text, so ["a",{"b":1}] gives a and {"b":1}.
                talkMessage.messages.add(value.isString() ? value.asString() : value.toJson(com.badlogic.gdx.utils.JsonWriter.OutputType.json));
            }
        } catch (SerializationException e) {
            // The JSON reader's exception is wrapped, so callers only have to handle
            // ChannelException.
            throw new ChannelApi.ChannelException("Submission was not in expected format.", e);
        }
        return talkMessage;
    }

    public List<String> getMessages() {
        return messages;
    }
}
