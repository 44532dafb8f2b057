/*
 * Holds the messaging service connection settings, fixed in the constructor: a true prod flag
 * selects one set of values, and false selects the test set.
 */
package com.ixrefen.scienceengine.core.channel;

public final class PusherConfig {
	public final String APP_ID, KEY, SECRET, CLUSTER, CONTEST;

	public PusherConfig(boolean prod) {
		if (prod) {
			APP_ID = "YOUR_PUSHER_APP_ID";
			KEY = "YOUR_PUSHER_KEY";
			SECRET = "YOUR_PUSHER_SECRET";
			CLUSTER = "mt1";
			CONTEST = "contest";
		} else {
			// Test pusher
			APP_ID = "YOUR_TEST_PUSHER_APP_ID";
			KEY = "YOUR_TEST_PUSHER_KEY";
			SECRET = "YOUR_TEST_PUSHER_SECRET";
			CLUSTER = "mt1";
			CONTEST = "contest";			
		}
	}
};
