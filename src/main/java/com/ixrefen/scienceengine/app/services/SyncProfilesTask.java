/*
 * Sends every user profile on this install to the server and applies the answer on the render
 * thread. `run` takes a copy of each profile's outbox before sending, so `applySync` can tell
 * which messages went out. Static fields shared by all instances throttle syncs and record the
 * last success. A successful answer is followed by a non-forced purchase check with the platform's
 * store. Store callbacks are also moved onto the render thread before they touch the
 * ProfileManager.
 */
package com.ixrefen.scienceengine.app.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.utils.SerializationException;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.services.ProfileData.Social.Message;
import com.ixrefen.scienceengine.app.utils.Http;
import com.ixrefen.scienceengine.app.utils.IPlatformAdapter;
import com.ixrefen.scienceengine.billing.IBilling;
import com.ixrefen.scienceengine.billing.Inventory;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One sync of the installation's profiles with the game's server:
 * POST {base}/syncprofile, headers userid (active user's profile user id) and installid, body a
 * SyncData (libGDX Json) with the install profile and every user's profile, outbox included. The
 * answer is a SyncData with what the server keeps (see ProfileManager.applySync), the messages
 * delivered to each user (in its social.inbox) and the day's tidbit. Purchases are not synced
 * with the server; they come from the platform's store (synchronizePurchases).
 */
public class SyncProfilesTask {
	static final String PATH = "/syncprofile";
	/** A sync with no answer after this long is given up. */
	private static final long TIMEOUT_MS = 30 * 1000;

	/**
	 * Set only after an answer has been parsed and applied, and read through
	 * `getLastSuccessfulProfileSyncMs`.
	 */
	private static long lastSuccessfulProfileSyncMs;
	private static long lastAttemptMs;
	/**
	 * Set when a request is sent and cleared when the answer is handled or the response is null.
	 * `isTimeForSync` ignores it once TIMEOUT_MS has passed since the attempt.
	 */
	private static boolean inProgress;
	private static int syncAfterSeconds = 5 * 60;

	/** What a sync sends and what the server answers. */
	public static class SyncData {
		public InstallProfile installProfile;
		public ArrayList<ProfileData> profiles = new ArrayList<ProfileData>();
		public TidbitData tidbit;
	}

	private final ProfileManager profileManager;

	SyncProfilesTask(ProfileManager profileManager) {
		this.profileManager = profileManager;
	}

	/** @return epoch ms of the last sync the server answered, 0 if none */
	public static long getLastSuccessfulProfileSyncMs() {
		return lastSuccessfulProfileSyncMs;
	}

	/** A sync is due when none is running and the last began at least the sync interval ago. */
	public static boolean isTimeForSync() {
		long now = System.currentTimeMillis();
		// Example with the interval set to 10 s: a running sync begun 15 s ago blocks a new one,
		// but one begun 35 s ago no longer does, because the timeout has passed. With the default
		// 300 s interval the interval check alone decides.
		if (inProgress && now - lastAttemptMs < TIMEOUT_MS) return false;
		// The seconds are multiplied by 1000L so the product is a long and cannot overflow int.
		return now - lastAttemptMs >= syncAfterSeconds * 1000L;
	}

	static void setSyncAfterSeconds(int seconds) {
		syncAfterSeconds = seconds;
	}

	void run() {
		final SyncData request = new SyncData();
		request.installProfile = profileManager.getInstallProfile();
		final Map<String, List<Message>> sentMessages = new HashMap<String, List<Message>>();
		for (Profile profile : profileManager.getUserProfiles()) {
			// Messages are processed before the outbox is copied, so the copy holds what is
			// actually sent. The copy keeps the sent list fixed even if the outbox changes before
			// the answer arrives.
			profile.processMessages();
			sentMessages.put(profile.getKey(), new ArrayList<Message>(profile.getOutbox()));
			request.profiles.add(profile.data);
		}
		Profile activeProfile = profileManager.getActiveUserProfile();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", activeProfile.getProfileUserId());
		params.put("installid", profileManager.getInstallProfile().installationId);
		byte[] body;
		try {
			body = ProfileManager.createJson().toJson(request).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// When encoding fails, nothing is sent and neither the in-progress flag nor the
			// attempt time changes.
			return;
		}
		// Both are set just before the request, so `isTimeForSync` treats the sync as begun from
		// now.
		inProgress = true;
		lastAttemptMs = System.currentTimeMillis();
		Http.httpPostParamsInHeader(AbstractLearningGame.getBaseUrl(), PATH, "text", params, body,
				new IDoneCallback<HttpResponse>() {
			@Override
			public void done(HttpResponse response) {
				// A null response counts as a failure: the success time is not updated and no
				// purchase check follows.
				if (response == null) {
					inProgress = false;
					return;
				}
				// The body is read on the callback's thread, then parsing and `applySync` run on
				// the render thread through `postRunnable`.
				final String answer = response.getResultAsString();
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						inProgress = false;
						try {
							SyncData syncData = ProfileManager.createJson().fromJson(SyncData.class, answer);
							// An empty answer applies nothing and skips the purchase check.
							if (syncData == null) return;
							profileManager.applySync(syncData, sentMessages);
							lastSuccessfulProfileSyncMs = System.currentTimeMillis();
						} catch (SerializationException e) {
							Gdx.app.error("com.ixrefen.scienceengine", "Bad profile sync answer", e);
							return;
						}
						// Reached only after a successful apply, and it validates purchases rather
						// than restoring them.
						synchronizePurchases(false);
					}
				});
			}
		});
	}

	/**
	 * Asks the platform's store what this installation owns: restores the purchases when forced,
	 * else validates them. The install profile keeps what the store answers.
	 */
	public static void synchronizePurchases(boolean force) {
		final ProfileManager profileManager = AbstractLearningGame.getInstance().getProfileManager();
		IPlatformAdapter platform = profileManager.getPlatformAdapter();
		// The store calls these methods back, possibly from another thread, so each change to the
		// profile is posted to the render thread.
		IBilling billing = new IBilling() {
			@Override
			public void inventoryCallback(final Inventory inventory) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						// The owned SKUs from the inventory are handed over as a whole; a single
						// purchase goes through `addPurchase` below.
						profileManager.setPurchases(inventory.getAllOwnedSkus());
					}
				});
			}

			@Override
			public void purchaseCallback(final String productId) {
				// A null product id means nothing was bought and is ignored.
				if (productId == null) return;
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						profileManager.addPurchase(productId);
					}
				});
			}
		};
		if (force) {
			platform.restoreTransactions(profileManager.getInstallProfile(), billing);
		} else {
			platform.validatePurchasedItems(profileManager.getInstallProfile(), billing);
		}
	}
}
