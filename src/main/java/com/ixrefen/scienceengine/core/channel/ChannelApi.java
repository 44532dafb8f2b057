/*
 * Runs a polled message channel in three steps: createChannel fetches a token, its callback calls
 * open, and open starts a libGDX Timer task that polls at once and then every secondsForPolling
 * seconds until close cancels it. Each poll sends the content's next outgoing message, if it has
 * one, then fetches what has arrived and hands every string of every parsed TalkMessage to
 * content.onMessage. The token and the open flag are volatile so that HTTP callbacks and timer
 * ticks see the latest values.
 */
package com.ixrefen.scienceengine.core.channel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Timer;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.utils.Http;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

import java.io.IOException;
import java.util.HashMap;

/**
 * Client side of a polled channel on the game's server (the older transport that PusherChannel
 * replaced): GET /channel?channel_id=key gives a token; while open, every secondsForPolling
 * seconds it posts what the content has to send (POST /channel/send, header token) and reads what
 * arrived (GET /channel/poll?token=...), a stream of submissions that TalkMessageParser reads.
 */
public class ChannelApi<T> {

    /**
     * Wraps failures to create, open or read the channel; the cause may be null.
     */
    public static class ChannelException extends Exception {
        private static final long serialVersionUID = 1L;

        public ChannelException(Throwable cause) {
            super(cause);
        }

        public ChannelException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private final String channelKey;
    private final IChannelContent<T> content;
    /**
     * At least one second: the constructor raises 0 or a negative value to 1.
     */
    private final int secondsForPolling;
    private volatile String token;
    private volatile boolean isOpen;
    /**
     * Kept so that close can cancel the repeating task.
     */
    private Timer.Task pollTask;

    public ChannelApi(String channelKey, IChannelContent<T> content, int secondsForPolling) throws IOException {
        // A null key or content is refused at once with an IOException.
        if (channelKey == null || content == null) throw new IOException("No channel key or content");
        this.channelKey = channelKey;
        this.content = content;
        this.secondsForPolling = Math.max(1, secondsForPolling);
    }

    public boolean isOpen() {
        return isOpen;
    }

    /** Asks the server for the channel's token, then opens the channel. */
    public void createChannel() throws IOException {
        Http.httpGet(AbstractLearningGame.getBaseUrl(), "/channel", new IDoneCallback<Net.HttpResponse>() {
            @Override
            public void done(Net.HttpResponse response) {
                // A null response counts as no token: the channel stays closed and the content is
                // told with code -1.
                if (response == null) {
                    content.onError(-1, "No token for " + channelKey);
                    return;
                }
                // The whole trimmed body of the response is the token.
                token = response.getResultAsString().trim();
                try {
                    open();
                } catch (ChannelException e) {
                    content.onError(-1, e.getMessage());
                } catch (IOException e) {
                    content.onError(-1, e.getMessage());
                }
            }
        }, "channel_id", channelKey);
    }

    public void open() throws ChannelException, IOException {
        // Opening twice does nothing, so a second call cannot start a second timer.
        if (isOpen) return;
        // A token must first have come from createChannel.
        if (token == null) throw new ChannelException("Channel not created: " + channelKey, null);
        // Set before the timer starts, because poll returns at once while it is false.
        isOpen = true;
        content.onOpen();
        pollTask = Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                poll();
            }
        }, 0, secondsForPolling);
    }

    private void poll() {
        // A tick that fires after close does nothing.
        if (!isOpen) return;
        // At most one outgoing message per tick; null from the content means nothing to send.
        String outgoing = content.pullMessage();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        if (outgoing != null) {
            try {
                // The token goes in the request header and the UTF-8 text as the body; the
                // server's answer is not read.
                Http.httpPostParamsInHeader(AbstractLearningGame.getBaseUrl(), "/channel/send", "text", params,
                        outgoing.getBytes("UTF-8"), new IDoneCallback<Net.HttpResponse>() {
                    @Override
                    public void done(Net.HttpResponse response) {
                    }
                });
            } catch (IOException e) {
                // The encoding or the request can throw; the error goes to the content and the
                // poll below still runs.
                content.onError(-1, e.getMessage());
            }
        }
        Http.httpGet(AbstractLearningGame.getBaseUrl(), "/channel/poll", new IDoneCallback<Net.HttpResponse>() {
            @Override
            public void done(Net.HttpResponse response) {
                // A reply that arrives after close is dropped, so the content gets no messages
                // after onClose.
                if (response == null || !isOpen) return;
                try {
                    TalkMessageParser parser = new TalkMessageParser(response);
                    // Reads submissions until the parser returns null, handing each message string
                    // on in order.
                    for (TalkMessage message = parser.getMessage(); message != null; message = parser.getMessage()) {
                        for (String s : message.getMessages()) {
                            content.onMessage(s);
                        }
                    }
                    parser.close();
                } catch (ChannelException e) {
                    // A malformed submission is logged; the messages handed on before it stay
                    // delivered and the channel stays open.
                    Gdx.app.error("com.ixrefen.scienceengine", "Channel " + channelKey, e);
                }
            }
        }, "token", token);
    }

    public void close() throws IOException {
        if (!isOpen) return;
        // Cleared first, so polls and replies still under way stop delivering.
        isOpen = false;
        if (pollTask != null) pollTask.cancel();
        content.onClose();
    }
}
