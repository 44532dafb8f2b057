/*
 * Owns the profiles of one installation. loadUserProfile() must run first, because it sets the
 * install profile that getUserProfile and saving rely on. Each profile is read on first use from
 * preferences under "profile." plus its key, cached so every caller gets the same Profile, and
 * saved whole as JSON. The install profile lists the user ids and the active one. applySync merges
 * the server's answer into both: it drops sent mail, copies the fields the server owns and stores
 * the day's tidbit. Syncs go through a SyncProfilesTask whose run() is called directly on the
 * calling thread.
 */
package com.ixrefen.scienceengine.app.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.SerializationException;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.services.ProfileData.Social.Message;
import com.ixrefen.scienceengine.app.utils.IPlatformAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the install profile and a profile per user of this installation on the device (libGDX
 * preferences "com.ixrefen.scienceengine", each as libGDX Json), knows the active user and syncs
 * the profiles with the game's server (SyncProfilesTask).
 */
public class ProfileManager {
	static final String PREFERENCES = "com.ixrefen.scienceengine";
	static final String INSTALL_PROFILE_KEY = "installProfile";
	static final String PROFILE_KEY_PREFIX = "profile.";
	static final String TIDBIT_KEY = "tidbit";

	private final IPlatformAdapter platformAdapter;
	/**
	 * One Profile per user id, so changes made through any reference reach the same data.
	 */
	private final Map<String, Profile> userProfiles = new HashMap<String, Profile>();
	private InstallProfile installProfile;
	private Profile activeUserProfile;
	private TidbitData tidbitData;
	/**
	 * Turned off by setSync("Manual"); forced syncs still run.
	 */
	private boolean isAutomaticSync = true;

	public ProfileManager(IPlatformAdapter platformAdapter) {
		this.platformAdapter = platformAdapter;
	}

	static Json createJson() {
		Json json = new Json(JsonWriter.OutputType.json);
		// Text with fields these classes lack still reads instead of throwing.
		json.setIgnoreUnknownFields(true);
		return json;
	}

	private Preferences getPreferences() {
		return Gdx.app.getPreferences(PREFERENCES);
	}

	private <T> T read(String key, Class<T> type) {
		String s = getPreferences().getString(key, null);
		// A missing key gives null just as unreadable text does, and callers then build fresh
		// data.
		if (s == null) return null;
		try {
			return createJson().fromJson(type, s);
		} catch (SerializationException e) {
			Gdx.app.error("com.ixrefen.scienceengine", "Unreadable " + key + " dropped", e);
			return null;
		}
	}

	private void write(String key, Object value) {
		Preferences preferences = getPreferences();
		preferences.putString(key, createJson().toJson(value));
		// Flushes on every write, so each save reaches storage at once.
		preferences.flush();
	}

	/**
	 * Reads the install profile and the active user's profile from the device; a fresh install
	 * gets an install profile with one user, keyed by the installation id.
	 */
	public void loadUserProfile() {
		installProfile = read(INSTALL_PROFILE_KEY, InstallProfile.class);
		if (installProfile == null) {
			installProfile = new InstallProfile();
			installProfile.installationId = platformAdapter.getInstallationId();
		}
		tidbitData = read(TIDBIT_KEY, TidbitData.class);
		String activeUserId = installProfile.activeUserId;
		// An active id that is missing or not in the list falls back to the first user. An empty
		// list first gets the installation id as its only user.
		if (activeUserId == null || !Arrays.asList(installProfile.userIds).contains(activeUserId)) {
			if (installProfile.userIds.length == 0) {
				installProfile.addUserId(installProfile.installationId);
			}
			activeUserId = installProfile.userIds[0];
		}
		installProfile.activeUserId = activeUserId;
		// Stores a new install profile, or a corrected active id, before any profile is read.
		saveInstallProfile();
		activeUserProfile = getUserProfile(activeUserId);
	}

	/** @return the profile kept under the user id; a new one if the user has none yet */
	public Profile getUserProfile(String userId) {
		Profile profile = userProfiles.get(userId);
		if (profile != null) return profile;
		ProfileData data = read(PROFILE_KEY_PREFIX + userId, ProfileData.class);
		if (data == null) {
			data = new ProfileData();
			data.installationId = installProfile.installationId;
			// The first user of an install is known by the installation id until registration
			if (!userId.equals(installProfile.installationId)) {
				data.userId = userId;
			}
			// applySync compares this creation time with the server's copy to decide whether to
			// take the server's data whole.
			data.dateFirstLaunch = System.currentTimeMillis();
		}
		profile = new Profile(this, userId, data);
		userProfiles.put(userId, profile);
		// Any id looked up here that is not yet in the list is added to the installation's users
		// and saved.
		if (!Arrays.asList(installProfile.userIds).contains(userId)) {
			installProfile.addUserId(userId);
			saveInstallProfile();
		}
		return profile;
	}

	public Profile getActiveUserProfile() {
		return activeUserProfile;
	}

	/** Makes the profile active; a profile of this manager is also remembered as the user to start with. */
	public void setActiveUserProfile(Profile profile) {
		activeUserProfile = profile;
		// A profile made with Profile() has no key, so it becomes active without being remembered
		// for the next start.
		if (profile.getKey() != null && userProfiles.get(profile.getKey()) == profile) {
			installProfile.activeUserId = profile.getKey();
			saveInstallProfile();
		}
	}

	public InstallProfile getInstallProfile() {
		return installProfile;
	}

	public void setInstallProfile(InstallProfile installProfile) {
		this.installProfile = installProfile;
	}

	public String getProfileUserId() {
		// Needs loadUserProfile() or setActiveUserProfile() first; otherwise activeUserProfile is
		// null.
		return activeUserProfile.getProfileUserId();
	}

	IPlatformAdapter getPlatformAdapter() {
		return platformAdapter;
	}

	void saveProfile(Profile profile) {
		// Profiles without a key are kept in memory only.
		if (profile.getKey() == null) return;
		write(PROFILE_KEY_PREFIX + profile.getKey(), profile.data);
	}

	void saveInstallProfile() {
		write(INSTALL_PROFILE_KEY, installProfile);
	}

	/** Saves the user's profile now (after a change made to it directly). */
	public void markProfileDirty(String userId) {
		Profile profile = userProfiles.get(userId);
		if (profile != null) {
			saveProfile(profile);
		}
	}

	/** The profiles of all the users of this installation. */
	List<Profile> getUserProfiles() {
		List<Profile> profiles = new ArrayList<Profile>();
		for (String userId : installProfile.userIds) {
			// Goes through getUserProfile, so users not yet loaded are read or created and then
			// cached.
			profiles.add(getUserProfile(userId));
		}
		return profiles;
	}

	/** @return the day's tidbit from the last sync, or null */
	public TidbitData getTidbitData() {
		return tidbitData;
	}

	/** Reminds of the day's tidbit at the start of the next day, if the user wants notifications. */
	public void addTidbitNotification() {
		if (tidbitData == null || !platformAdapter.supportsNotification()) return;
		// Midnight at the start of tomorrow in the default time zone; for example, at 15:20 today
		// this gives 00:00:00.000 tomorrow.
		Calendar nextDay = Calendar.getInstance();
		nextDay.add(Calendar.DAY_OF_MONTH, 1);
		nextDay.set(Calendar.HOUR_OF_DAY, 0);
		nextDay.set(Calendar.MINUTE, 0);
		nextDay.set(Calendar.SECOND, 0);
		nextDay.set(Calendar.MILLISECOND, 0);
		platformAdapter.addTidbitNotification(tidbitData.title,
				AbstractLearningGame.getMsg().getMessage("ScienceEngine.$Tidbit"), nextDay.getTimeInMillis(),
				getActiveUserProfile().isNotificationEnabled());
	}

	public boolean isExperimentEnabled(TidbitData.Experiment.Names experiment) {
		// False until a sync brings a tidbit that lists the experiment.
		return tidbitData != null && tidbitData.experiments != null && tidbitData.experiments.contains(experiment);
	}

	/** @return the users on the public channel now */
	public List<UserData> getOnlineUsers() {
		// Copies the list so callers can change it, even when the profile returned an immutable
		// empty one.
		return new ArrayList<UserData>(activeUserProfile.getOnlineUsers());
	}

	/**
	 * @return the users in a JSON array of UserData (as the server sends them), in a list that may
	 * be changed, or null if the text is no such array
	 */
	public static List<UserData> getUsersDataFromJson(String json) {
		if (json == null) return null;
		try {
			@SuppressWarnings("unchecked")
			ArrayList<UserData> users = createJson().fromJson(ArrayList.class, UserData.class, json);
			// A JSON null gives an empty list, so null here means only text that is unparseable or
			// of the wrong shape.
			return users != null ? users : new ArrayList<UserData>();
		} catch (SerializationException e) {
			return null;
		} catch (ClassCastException e) {
			return null;
		}
	}

	/**
	 * Syncs the profiles with the server: when forced, else when automatic sync is on and a sync
	 * is due.
	 */
	public void syncProfiles(boolean force) {
		// A forced sync skips the timing and mode checks but still needs platform support.
		if (!force && (!isAutomaticSync || !SyncProfilesTask.isTimeForSync())) return;
		if (!platformAdapter.supportsSync()) return;
		new SyncProfilesTask(this).run();
	}

	public void setSyncAfterSeconds(int seconds) {
		SyncProfilesTask.setSyncAfterSeconds(seconds);
	}

	/** "Manual": only forced syncs; "Automatic": also when due. */
	public void setSync(String mode) {
		// Any mode other than exactly "Manual", null included, means automatic.
		isAutomaticSync = !"Manual".equals(mode);
	}

	/**
	 * Takes in the server's answer to a sync: what the server keeps for the installation and the
	 * users (all of a user's copy when it is new here), the messages delivered to them and the
	 * day's tidbit. The messages sent are dropped from the outboxes.
	 */
	void applySync(SyncProfilesTask.SyncData answer, Map<String, List<Message>> sentMessages) {
		if (answer.installProfile != null) {
			// Only the fields the server owns are copied. Ids from the server are added through
			// addUserId, and no local id is removed.
			installProfile.lastUpdated = answer.installProfile.lastUpdated;
			installProfile.registered = answer.installProfile.registered;
			installProfile.registeredUserId = answer.installProfile.registeredUserId;
			installProfile.promoExpiryMs = answer.installProfile.promoExpiryMs;
			for (String userId : answer.installProfile.userIds) {
				installProfile.addUserId(userId);
			}
		}
		if (answer.tidbit != null) {
			tidbitData = answer.tidbit;
			// The tidbit is stored so that loadUserProfile finds it after a restart, and the
			// notification is scheduled again.
			write(TIDBIT_KEY, tidbitData);
			addTidbitNotification();
		}
		for (Profile profile : getUserProfiles()) {
			// sentMessages is keyed by the manager's key for the profile, not by its profile user
			// id.
			List<Message> sent = sentMessages.get(profile.getKey());
			if (sent != null) {
				// Message has no equals, so removeAll removes only the very objects the task sent.
				// Messages queued during the sync stay in the outbox.
				profile.getOutbox().removeAll(sent);
			}
			// Matching uses the profile user id, which is the installation id while no user id is
			// set.
			ProfileData server = findProfileData(answer.profiles, profile.getProfileUserId());
			if (server != null) {
				ProfileData data = profile.data;
				// A user the server knew before this install's copy began (a reinstall, or a user
				// the server added to the install) gets its copy back whole; the mail here stays
				if (data.id == 0 && server.dateFirstLaunch < data.dateFirstLaunch) {
					ProfileData.Social social = data.social;
					// The round trip through JSON gives a separate copy, so the profile shares no
					// objects with the answer.
					profile.data = data = createJson().fromJson(ProfileData.class, createJson().toJson(server));
					// Local mail is kept, so outbox messages not yet sent survive the replacement.
					data.social = social;
				}
				data.id = server.id;
				data.registered = server.registered;
				// An LMS from the server with an empty type does not replace the local school
				// fields.
				if (server.lms != null && server.lms.type != null && server.lms.type.length() > 0) {
					data.lms = server.lms;
				}
				if (server.referrals != null) data.referrals = server.referrals;
				if (server.userPixmap != null) data.userPixmap = server.userPixmap;
				data.isI18nVolunteer = server.isI18nVolunteer;
				if (server.social != null && server.social.inbox != null) {
					// The server's inbox is appended to the local one as it stands.
					profile.getInbox().addAll(server.social.inbox);
				}
			}
			// Every user gets the current tidbit, even without server data; setTidbit ignores an
			// id it already has.
			profile.setTidbit(tidbitData);
			saveProfile(profile);
		}
		saveInstallProfile();
	}

	private static ProfileData findProfileData(List<ProfileData> profiles, String profileUserId) {
		if (profiles == null) return null;
		for (ProfileData data : profiles) {
			// Uses the same rule as Profile, so users without a user id match by installation id.
			if (profileUserId.equals(Profile.getProfileUserId(data))) return data;
		}
		return null;
	}

	void setPurchases(List<String> skus) {
		// Replaces the list with a copy of the store's list, dropping skus the store no longer
		// reports.
		installProfile.purchasedSkus = new ArrayList<String>(skus);
		saveInstallProfile();
	}

	/** Records a purchase the store reported. */
	public void addPurchase(String sku) {
		// Keeps each sku only once and saves only when the list changes.
		if (!installProfile.purchasedSkus.contains(sku)) {
			installProfile.purchasedSkus.add(sku);
			saveInstallProfile();
		}
	}
}
