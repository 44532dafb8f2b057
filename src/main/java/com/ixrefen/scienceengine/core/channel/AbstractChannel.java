/*
 * Shared base for message channels: it buffers outgoing messages and posts them in batches over
 * HTTP, and hands incoming JSON packets either to a registered callback or to a poll queue.
 * Subclasses supply the transport: they set socketId and feed raw payloads into onReceive. Sending
 * is driven by reinitChannel, which subclasses call through super and which flushes when the batch
 * is large or a second has passed since the last attempt. After close, getMessage returns null,
 * incoming data is dropped and sendMessage throws.
 */
package com.ixrefen.scienceengine.core.channel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.utils.Http;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;

public abstract class AbstractChannel<T> implements IChannel<T> {
    public static final int REINIT_TIMEOUT_S = 1;
    protected final PusherConfig pusherConfig = new PusherConfig(!AbstractLearningGame.DEV_MODE.isLocal());
    private final String myUserId;
    protected final String channelKey;
    protected final Class<T> messageClass;
    /**
     * Poll queue, filled only while no callback is set; it is also the lock held during callback
     * delivery.
     */
    protected final LinkedList<T> messages = new LinkedList<T>();
    protected IDoneCallback<T> receiveCallback;
    /**
     * Pending outgoing messages; every change to its list in this class is made while holding its
     * lock.
     */
    protected final MessagePacket<T> sendMessagePacket;
    protected String socketId;
    /**
     * Set at the start of every flush attempt, even one that sends nothing; it starts at zero, so
     * the first reinitChannel always flushes.
     */
    private long lastPushedTimeMillis;
    private boolean isClosed;

    public AbstractChannel(String myUserId, String channelKey, int secondsForPolling,
                           Class<T> messageClass) {
        this.myUserId = myUserId;
        this.channelKey = channelKey;
        this.messageClass = messageClass;
        this.sendMessagePacket = new MessagePacket<T>();
    }

    /* (non-Javadoc)
     * @see com.ixrefen.scienceengine.core.channel.IChannel#getKey()
     */
    @Override
    public String getKey() {
        return channelKey;
    }

    /* (non-Javadoc)
     * @see com.ixrefen.scienceengine.core.channel.IChannel#getMessage()
     */
    @Override
    public T getMessage() {
        if (isClosed) return null;
        synchronized (messages) {
            return messages.poll();
        }
    }

    /* (non-Javadoc)
     * @see com.ixrefen.scienceengine.core.channel.IChannel#onMessage(com.ixrefen.scienceengine.tutor.IDoneCallback)
     */
    @Override
    public void onMessage(IDoneCallback<T> callback) {
        this.receiveCallback = callback;
    }

    private String getSocketId() {
        if (isClosed) return null;
        if (socketId == null) {
            reinitChannel();
        }
        return socketId;
    }

    protected void onReceive(String message) {
        if (isClosed) return;
        MessagePacket<T> messagePacket = MessagePacket.fromJson(message, messageClass);
        synchronized (messages) {
            if (receiveCallback != null) {
                // The callback runs while the messages lock is held, so a slow callback delays
                // getMessage and other deliveries.
                for (T msg : messagePacket.getMessages()) {
                    receiveCallback.done(msg);
                }
            } else {
                messages.addAll(messagePacket.getMessages());
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ixrefen.scienceengine.core.channel.IChannel#sendMessage(java.lang.Object)
     */
    @Override
    public void sendMessage(T message) {
        if (isClosed) throw new IllegalStateException("Channel is closed");
        // assemble list of messages and send every 1000 ms
        synchronized (sendMessagePacket) {
            sendMessagePacket.getMessages().add(message);
        }
    }

    private void flush() {
        String jsonMessage;
        lastPushedTimeMillis = System.currentTimeMillis();
        synchronized (sendMessagePacket) {
            if (sendMessagePacket.getMessages().size() == 0) return;
            // Without a socket id nothing is taken off the batch, so the messages stay pending for
            // a later flush.
            if (socketId == null) return;
            // getJson takes at most 100 messages off; the rest wait for the next flush
            jsonMessage = sendMessagePacket.getJson();
        }

        HashMap<String,String> params = new HashMap<String, String>();
        String socketId = getSocketId();
        if (socketId == null || jsonMessage == null) {
            Gdx.app.error("com.ixrefen.scienceengine", "Cannot send: Socket id is null");
            return;
        }
        // Routing data go in header parameters, and the request body holds only the JSON message
        // array, encoded as UTF-8.
        params.put("socket_id", socketId);
        params.put("channel_id", this.channelKey);
        params.put("userid", getMyUserId());

        try {
            Http.httpPostParamsInHeader(AbstractLearningGame.getBaseUrl(), "/sendmessage",
					"text", params, jsonMessage.getBytes("UTF-8"), new IDoneCallback<Net.HttpResponse>() {
                        @Override
                        public void done(Net.HttpResponse httpResponse) {
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see com.ixrefen.scienceengine.core.channel.IChannel#reinitChannel()
     */
    @Override
    public void reinitChannel() {
        // Example: with 120 pending, a flush sends 100 and leaves 20; with 5 pending it flushes if
        // the last attempt was 1500 ms ago, but waits if it was 400 ms ago.
        if (sendMessagePacket.getMessages().size() >= 100
            || System.currentTimeMillis() - lastPushedTimeMillis > 1000) {
            flush();
        }
    }

    @Override
    public void close() {
        // flush does not check the closed flag, so pending messages are sent before the flag is
        // set, while sendMessage already rejects new ones.
        flush();
        onMessage(null);
        isClosed = true;
    }

    public String getMyUserId() {
        return myUserId;
    }
}
