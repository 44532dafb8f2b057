/*
 * Channel backed by the Pusher client library. It opens the socket connection, subscribes to the
 * channel and forwards each contest event payload to onReceive, while the inherited batching posts
 * outgoing messages over HTTP. Each call to reinitChannel creates only what is still missing
 * (client, socket id, connection, subscription) and then lets the base class flush. Presence
 * members are read from the subscribed presence channel.
 */
package com.ixrefen.scienceengine.core.channel;

import com.badlogic.gdx.Gdx;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.services.UserData;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.PresenceChannel;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.User;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.util.HttpAuthorizer;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PusherChannel<T> extends AbstractChannel<T> implements IChannel<T> {
    /**
     * Connecting and reconnecting count as connected, so a connection already under way is not
     * started again.
     */
    private static final List<ConnectionState> GOOD_STATES = Arrays.asList(
			ConnectionState.CONNECTED, ConnectionState.CONNECTING,
			ConnectionState.RECONNECTING);
    private Pusher pusher;
    private Channel channel;  

    public PusherChannel(String userId, String channelKey, int secondsForPolling,
    		Class<T> messageClass) {
    	super(userId, channelKey, secondsForPolling, messageClass);
    	// This runs after the base constructor, so pusherConfig and channelKey are already set.
    	this.reinitChannel();
    }

	/* (non-Javadoc)
	 * @see com.ixrefen.scienceengine.core.channel.IChannel#reinitChannel()
	 */
	@Override
	public void reinitChannel() {
    	try {
    		if (pusher == null) {
    			PusherOptions options = new PusherOptions();
    	        // Presence and private subscriptions are authorized through this server endpoint,
    	        // with the user id sent as a query parameter.
    	        HttpAuthorizer authorizer = new HttpAuthorizer(AbstractLearningGame.getBaseUrl() + "/authenticatepresence");
    	        HashMap<String, String> info = new HashMap<String, String>();
    	        info.put("userid", getMyUserId());
    	        authorizer.setQueryStringParameters(info);
    	        options.setAuthorizer(authorizer);
    	        // Local mode connects unencrypted to the configured host and dev port; otherwise
    	        // the configured cluster picks the server.
    	        if (AbstractLearningGame.DEV_MODE.isLocal()) {
    	        	options.setHost(URI.create(AbstractLearningGame.getHost()).getHost())
    	        			.setWsPort(AbstractLearningGame.DEV_MODE.getPusherPort()).setEncrypted(false);
    	        } else {
    	        	options.setCluster(pusherConfig.CLUSTER);
    	        }
    			pusher = new Pusher(pusherConfig.KEY, options);
        		pusher.connect();
    		}
        	// This is captured once. While the connection has no id it stays null, later calls try
        	// again, and the base flush holds back sending until it is set.
        	if (socketId == null) {
        		socketId = pusher.getConnection().getSocketId();
        	}
        	if (!isConnected()) {
        		// A new connection keeps the client's subscriptions: subscribing again would throw
        		pusher.connect();
        	}
        	if (channel == null) {
        		// The key prefix picks the kind of subscription, and only presence- keys later
        		// support getPresenceMembers.
        		if (this.channelKey.startsWith("presence-")) {
        			channel = pusher.subscribePresence(channelKey);
        		} else if (this.channelKey.startsWith("private-")) {
        			channel = pusher.subscribePrivate(channelKey);
        		} else {
        			channel = pusher.subscribe(channelKey);			
        		}
        		// One listener on the contest event: only onEvent acts, passing the raw payload to
        		// onReceive, and the presence callbacks do nothing.
        		channel.bind(pusherConfig.CONTEST, new PresenceChannelEventListener() {     			
					@Override
					public void onUsersInformationReceived(String channelName,
							Set<User> users) {
					}
					
					@Override
					public void userUnsubscribed(String channelName, User user) {
					}
					
					@Override
					public void userSubscribed(String channelName, User user) {
					}
					
					@Override
					public void onSubscriptionSucceeded(String channelName) {
					}
	
					@Override
					public void onEvent(String channelName, String eventName, String message) {
						onReceive(message);
					}
					
					@Override
					public void onAuthenticationFailure(String message, Exception e) {
					}
				});
        	}
    	} catch (IllegalArgumentException error) {
    		// Setup errors are only printed, and the base flush below runs either way.
    		error.printStackTrace();
    	}
    	super.reinitChannel();
    }
    /* (non-Javadoc)
	 * @see com.ixrefen.scienceengine.core.channel.IChannel#getPresenceMembers()
	 */
    @Override
	public List<UserData> getPresenceMembers() {
    	List<UserData> userDataList;
		if (channel == null) {
			Gdx.app.error("com.ixrefen.scienceengine", "Pusher Channel is null");
			userDataList = Collections.emptyList();
		} else {
			// A non-presence key with a live channel throws, while a missing channel only logs and
			// yields an empty list.
			if (!channelKey.startsWith("presence-")) throw new IllegalStateException("Members not supported");
			PresenceChannel presence = ((PresenceChannel)channel);
			userDataList = new ArrayList<UserData>();
			for (User user : presence.getUsers()) {
				if (user == null) { 
					continue;
				}
				// Each member's info payload is read into UserData, and null users are skipped.
				UserData userData = user.getInfo(UserData.class);
				userDataList.add(userData);
			}
		}
		return userDataList;			
	}

	/* (non-Javadoc)
	 * @see com.ixrefen.scienceengine.core.channel.IChannel#isConnected()
	 */
	@Override
	public boolean isConnected() {
		return GOOD_STATES.contains(pusher.getConnection().getState());
	}

	@Override
	public void close() {
		super.close();
		// Unsubscribing comes after the base close, so pending messages are flushed first.
		pusher.unsubscribe(channelKey);
	}
}
