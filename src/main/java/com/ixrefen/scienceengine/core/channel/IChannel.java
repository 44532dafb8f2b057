/*
 * Contract for a keyed message channel: callers send messages to subscribers, and receive either
 * by polling or through a callback. The channel also reports its presence members and connection
 * state, and it can be reinitialized or closed.
 */
package com.ixrefen.scienceengine.core.channel;

import com.ixrefen.scienceengine.app.services.UserData;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

import java.util.List;

/**
 * T is the message type carried in both directions.
 */
public interface IChannel<T> {
    /**
     * Returns channel key associated with this channel
     * @return
     */
    String getKey();

    /**
     * Call to poll for messages on the channel.
     * Non-null response should be assumed to contain a message.
     * @return
     */
    T getMessage();

    /**
     * Call to set callback to be notified of asynchronous
     * message delivery.
     * @param callback
     */
    void onMessage(IDoneCallback<T> callback);

    /**
     * Send {@code message} to every subscriber of this channel.
     *
     * @param message The message.
     */
    void sendMessage(T message);

    /**
     * Returns members of this channel
     * @return list of members
     */
    List<UserData> getPresenceMembers();

    /**
     * Returns true if connected to service, false otherwise
     * @return
     */
    boolean isConnected();

    /**
     * Used to reinitialize service connection at client side
     */
    void reinitChannel();

    /**
     * Close the channel
     */
    void close();
}
