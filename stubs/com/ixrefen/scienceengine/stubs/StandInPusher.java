/*
 * Stand-in for the Pusher service that PusherChannel talks to (the game never runs its own).
 * It speaks the Pusher WebSocket protocol (version 5) as com.pusher:pusher-java-client 1.6.0
 * uses it: ws://<host>:<port>/app/<key>, pusher:connection_established with a socket_id,
 * pusher:ping/pong, pusher:subscribe and pusher:unsubscribe for public, private- and presence-
 * channels (auth checked against the app secret, presence members from the signed channel_data),
 * pusher_internal:subscription_succeeded / member_added / member_removed, and events triggered by
 * the stand-in server (trigger) sent to the other subscribers of a channel.
 */
package com.ixrefen.scienceengine.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class StandInPusher extends WebSocketServer {
    private final String key;
    private final String secret;
    private final Map<WebSocket, String> socketIds = new HashMap<WebSocket, String>();
    private final Map<String, Channel> channels = new HashMap<String, Channel>();
    private final Random random = new Random();
    private int connections;

    /** A channel's subscribers (socket → presence user id, null elsewhere) and its presence members. */
    private static class Channel {
        final Map<WebSocket, String> subscribers = new LinkedHashMap<WebSocket, String>();
        final Map<String, JsonElement> members = new LinkedHashMap<String, JsonElement>();
    }

    public StandInPusher(int port, String key, String secret) {
        super(new InetSocketAddress(port));
        this.key = key;
        this.secret = secret;
    }

    /** The signature a Pusher auth endpoint gives: "<key>:<hex HMAC-SHA256 of text with the secret>". */
    public String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder(key).append(':');
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends an event to every subscriber of the channel but the one with exceptSocketId. */
    public synchronized void trigger(String channelName, String event, String data, String exceptSocketId) {
        Channel channel = channels.get(channelName);
        if (channel == null) return;
        String message = event(event, channelName, data);
        for (WebSocket conn : channel.subscribers.keySet()) {
            if (!socketIds.get(conn).equals(exceptSocketId) && conn.isOpen()) {
                conn.send(message);
            }
        }
    }

    @Override
    public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        // Only the path is checked; the query string, which carries the client's protocol version,
        // is cut off and never read, unlike Pusher, which refuses a connection whose protocol
        // version is missing or unsupported.
        if (!path.split("\\?")[0].equals("/app/" + key)) {
            conn.send(error("Application does not exist", 4001));
            conn.close();
            return;
        }
        String socketId = ++connections + "." + random.nextInt(1000000);
        socketIds.put(conn, socketId);
        JsonObject data = new JsonObject();
        data.addProperty("socket_id", socketId);
        data.addProperty("activity_timeout", 120);
        conn.send(event("pusher:connection_established", null, data.toString()));
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        JsonObject message = new JsonParser().parse(text).getAsJsonObject();
        String event = message.get("event").getAsString();
        JsonElement data = message.get("data");
        // The data of a client message is an object, though a string holding one is read too
        if (data != null && data.isJsonPrimitive()) {
            data = new JsonParser().parse(data.getAsString());
        }
        // Any other event, such as a client- event, is dropped without an answer, unlike Pusher,
        // which relays client events on private and presence channels when the app has them
        // enabled.
        if (event.equals("pusher:ping")) {
            conn.send(event("pusher:pong", null, "{}"));
        } else if (event.equals("pusher:subscribe")) {
            subscribe(conn, data.getAsJsonObject());
        } else if (event.equals("pusher:unsubscribe")) {
            unsubscribe(conn, data.getAsJsonObject().get("channel").getAsString());
        }
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        for (String channelName : new ArrayList<String>(channels.keySet())) {
            unsubscribe(conn, channelName);
        }
        socketIds.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("Stand-in Pusher: " + ex);
    }

    private void subscribe(WebSocket conn, JsonObject data) {
        // The channel name is taken exactly as sent, unlike Pusher, which only accepts names of
        // limited length made of letters, digits and a few punctuation marks.
        String channelName = data.get("channel").getAsString();
        boolean presence = channelName.startsWith("presence-");
        String userId = null;
        JsonElement userInfo = null;
        if (presence || channelName.startsWith("private-")) {
            String channelData = data.has("channel_data") ? data.get("channel_data").getAsString() : null;
            String toSign = socketIds.get(conn) + ":" + channelName + (presence ? ":" + channelData : "");
            if (!data.has("auth") || (presence && channelData == null)
                    || !sign(toSign).equals(data.get("auth").getAsString())) {
                conn.send(error("Invalid signature for " + channelName, 4009));
                return;
            }
            if (presence) {
                JsonObject member = new JsonParser().parse(channelData).getAsJsonObject();
                userId = member.get("user_id").getAsString();
                userInfo = member.get("user_info");
            }
        }
        Channel channel = channels.get(channelName);
        if (channel == null) {
            channel = new Channel();
            channels.put(channelName, channel);
        }
        channel.subscribers.put(conn, userId);
        String succeeded = "{}";
        if (presence) {
            boolean isNewMember = !channel.members.containsKey(userId);
            channel.members.put(userId, userInfo);
            if (isNewMember) {
                tellOthers(channel, channelName, conn, "pusher_internal:member_added", member(userId, userInfo));
            }
            JsonArray ids = new JsonArray();
            JsonObject hash = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : channel.members.entrySet()) {
                ids.add(new JsonPrimitive(entry.getKey()));
                hash.add(entry.getKey(), entry.getValue());
            }
            JsonObject presenceData = new JsonObject();
            presenceData.add("ids", ids);
            presenceData.add("hash", hash);
            presenceData.addProperty("count", channel.members.size());
            JsonObject wrapper = new JsonObject();
            wrapper.add("presence", presenceData);
            succeeded = wrapper.toString();
        }
        conn.send(event("pusher_internal:subscription_succeeded", channelName, succeeded));
    }

    private void unsubscribe(WebSocket conn, String channelName) {
        Channel channel = channels.get(channelName);
        if (channel == null || !channel.subscribers.containsKey(conn)) return;
        String userId = channel.subscribers.remove(conn);
        // A presence member leaves when the last of its connections does
        if (userId != null && !channel.subscribers.containsValue(userId)) {
            JsonElement userInfo = channel.members.remove(userId);
            tellOthers(channel, channelName, conn, "pusher_internal:member_removed", member(userId, userInfo));
        }
        if (channel.subscribers.isEmpty()) {
            channels.remove(channelName);
        }
    }

    private void tellOthers(Channel channel, String channelName, WebSocket except, String event, String data) {
        String message = event(event, channelName, data);
        for (WebSocket other : channel.subscribers.keySet()) {
            if (other != except && other.isOpen()) other.send(message);
        }
    }

    private static String member(String userId, JsonElement userInfo) {
        JsonObject member = new JsonObject();
        member.addProperty("user_id", userId);
        member.add("user_info", userInfo);
        return member.toString();
    }

    /** A protocol message; its data always goes as a string holding JSON. */
    private static String event(String event, String channel, String data) {
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        if (channel != null) message.addProperty("channel", channel);
        message.addProperty("data", data);
        return message.toString();
    }

    private static String error(String text, int code) {
        JsonObject data = new JsonObject();
        data.addProperty("message", text);
        data.addProperty("code", code);
        return event("pusher:error", null, data.toString());
    }
}
