/*
 * Wraps a ProfileData with the behaviour around it. Most setters only change the data, while the
 * progress, mail and upgrade methods also call save(). save() hands the whole data to the owning
 * ProfileManager, or does nothing when there is none. The data object is swapped by reset() and by
 * the manager during sync, so references taken to it earlier keep pointing at the old object.
 * Channels are opened through the platform adapter and kept in a list that reinitChannel() and
 * dispose() walk. The public channel is also held on its own for sending, presence and connection
 * checks.
 */
package com.ixrefen.scienceengine.app.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.LMS;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.services.ProfileData.Board;
import com.ixrefen.scienceengine.app.services.ProfileData.Metric;
import com.ixrefen.scienceengine.app.services.ProfileData.Social.Message;
import com.ixrefen.scienceengine.app.utils.IPlatformAdapter;
import com.ixrefen.scienceengine.core.channel.IChannel;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A user of the game: settings, progress and mail (ProfileData, saved by the ProfileManager that
 * loaded it) and the user's channels (not saved). A Profile made with Profile() (recording, test)
 * belongs to no manager and save() keeps it in memory only.
 */
public class Profile {
	/**
	 * Buffer size passed when initializeChannels() opens the public channel.
	 */
	private static final int PUBLIC_CHANNEL_BUFFER_SIZE = 100;

	/**
	 * Package-visible because ProfileManager writes it in saveProfile and replaces it in
	 * applySync; reset() replaces it too.
	 */
	ProfileData data;
	private final ProfileManager profileManager;
	/** The user id the manager keeps this profile under. */
	private final String key;
	/**
	 * Every channel this profile opened and has not yet deleted.
	 */
	private final List<IChannel<?>> channels = new ArrayList<IChannel<?>>();
	/**
	 * While open, this channel is also in channels. It is null before initializeChannels(), after
	 * it is deleted, and after dispose().
	 */
	private IChannel<Message> publicChannel;

	public Profile() {
		// With no manager and no key, save() does nothing and the data lives only in memory.
		this(null, null, new ProfileData());
	}

	Profile(ProfileManager profileManager, String key, ProfileData data) {
		this.profileManager = profileManager;
		this.key = key;
		this.data = data;
	}

	String getKey() {
		return key;
	}

	public void save() {
		if (profileManager != null) {
			// Writes the whole data under the key. A setter that is not followed by save() is only
			// stored by the next save of any kind.
			profileManager.saveProfile(this);
		}
	}

	/** Starts the user over: progress, settings and mail are cleared; the identity stays. */
	public void reset() {
		// A new ProfileData puts metrics, stats, earned access, referrals, settings and mail back
		// to their field defaults. The copied fields keep the identity and the first-launch date
		// that sync matching and comparison use.
		ProfileData fresh = new ProfileData();
		fresh.userId = data.userId;
		fresh.userName = data.userName;
		fresh.name = data.name;
		fresh.installationId = data.installationId;
		fresh.id = data.id;
		fresh.avatarId = data.avatarId;
		fresh.dateFirstLaunch = data.dateFirstLaunch;
		data = fresh;
		save();
	}

	/** Brings in what the server has for this user (it syncs when due) before news is checked. */
	public void reInitialize() {
		if (profileManager != null) {
			profileManager.syncProfiles(false);
		}
	}

	public void dispose() {
		// Iterates over a copy because deleteChannel removes from channels, and changing the live
		// list during the loop would throw.
		for (IChannel<?> channel : new ArrayList<IChannel<?>>(channels)) {
			deleteChannel(channel);
		}
		publicChannel = null;
		save();
	}

	// Identity

	/** The user's e-mail like id, "" while unknown. */
	public String getUserId() {
		return data.userId;
	}

	public void setUserIdLocally(String userId) {
		data.userId = userId;
	}

	public String getUserName() {
		return data.userName;
	}

	public void setUserNameLocally(String userName) {
		data.userName = userName;
	}

	public String getName() {
		return data.name;
	}

	public void setName(String name) {
		data.name = name;
	}

	/** The id others know this user by (contests, channels): the user id, or the installation id while there is none. */
	public String getProfileUserId() {
		return getProfileUserId(data);
	}

	static String getProfileUserId(ProfileData data) {
		// For example, a userId of "" and an installationId of "abc" give "abc"; once a user id is
		// set, it is used instead.
		return data.userId != null && data.userId.length() > 0 ? data.userId : data.installationId;
	}

	public long getId() {
		return data.id;
	}

	public String getInstallationId() {
		return data.installationId;
	}

	public int getAvatarId() {
		return data.avatarId;
	}

	public void setAvatarId(int avatarId) {
		data.avatarId = avatarId;
	}

	/** @return a new pixmap of the user's picture (the caller disposes it), or null if there is none */
	public Pixmap getUserPixmap() {
		if (data.userPixmap == null || data.userPixmap.length() == 0) return null;
		try {
			// Malformed base64 raises IllegalArgumentException and image bytes that cannot be
			// decoded raise GdxRuntimeException. Both return null, so a bad stored picture shows
			// as no picture.
			byte[] bytes = Base64Coder.decode(data.userPixmap);
			return new Pixmap(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			return null;
		} catch (GdxRuntimeException e) {
			return null;
		}
	}

	public boolean isI18nVolunteer() {
		return data.isI18nVolunteer;
	}

	// Settings

	public String getLanguage() {
		return data.language;
	}

	public void setLanguage(String language) {
		data.language = language;
	}

	public Board getBoard() {
		return data.board;
	}

	public void setBoard(Board board) {
		data.board = board;
	}

	public float getVolume() {
		return data.volume;
	}

	public void setVolume(float volume) {
		data.volume = volume;
	}

	public boolean isSoundEnabled() {
		return data.soundEnabled;
	}

	public void setSoundEnabled(boolean enabled) {
		data.soundEnabled = enabled;
	}

	public boolean isMusicEnabled() {
		return data.musicEnabled;
	}

	public void setMusicEnabled(boolean enabled) {
		data.musicEnabled = enabled;
	}

	public boolean isSpeechEnabled() {
		return data.speechEnabled;
	}

	public void setSpeechEnabled(boolean enabled) {
		data.speechEnabled = enabled;
	}

	public boolean isNotificationEnabled() {
		return data.notificationEnabled;
	}

	public void setNotificationEnabled(boolean enabled) {
		data.notificationEnabled = enabled;
	}

	// Onboarding, registration, demographics

	public boolean isOnboardingDone() {
		return data.onboardingDone;
	}

	public void setOnboardingDone() {
		data.onboardingDone = true;
	}

	/** Registered with a school: confirmed by the server, or name, student id and course id all given. */
	public boolean isRegistered() {
		// For example, with a name and a student id given but a course id of "", the user counts
		// as registered only if the server set registered.
		return data.registered || (data.lms.name.length() > 0 && data.lms.studentId.length() > 0
				&& data.lms.courseId.length() > 0);
	}

	public void testSetIsRegistered() {
		data.registered = true;
	}

	public boolean isEdmodoUser() {
		return LMS.EDMODO.equals(data.lms.type);
	}

	public String getLmsType() {
		return data.lms.type;
	}

	public String getLmsName() {
		return data.lms.name;
	}

	public void setLmsName(String lmsName) {
		data.lms.name = lmsName;
	}

	public String getLmsStudentId() {
		return data.lms.studentId;
	}

	public void setLmsStudentId(String lmsStudentId) {
		data.lms.studentId = lmsStudentId;
	}

	public String getLmsCourseId() {
		return data.lms.courseId;
	}

	public void setLmsCourseId(String lmsCourseId) {
		data.lms.courseId = lmsCourseId;
	}

	/** @return the role the school gave, or null */
	public ProfileData.Role getLmsRole() {
		if (data.lms.role == null) return null;
		try {
			// valueOf is case-sensitive, so a stored "student" gives null rather than
			// Role.Student, and no exception escapes.
			return ProfileData.Role.valueOf(data.lms.role);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** @return the name of a ProfileData.Role */
	public String getRole() {
		return data.role;
	}

	public void setRole(String role) {
		data.role = role;
	}

	public String getGrade() {
		return data.grade;
	}

	public void setGrade(String grade) {
		data.grade = grade;
	}

	public String getDiscovery() {
		return data.discovery;
	}

	public void setDiscovery(String discovery) {
		data.discovery = discovery;
	}

	public String getMentorEmail() {
		return data.mentorEmail;
	}

	public void setMentorEmail(String mentorEmail) {
		data.mentorEmail = mentorEmail;
	}

	// Progress

	public int getMetric(Metric metric) {
		Integer value = data.metrics.get(metric.name());
		// Metrics are stored under the enum name, so a metric never counted reads 0.
		return value == null ? 0 : value;
	}

	public void incrementMetric(Metric metric) {
		// Each increment saves at once, which writes the whole profile.
		data.metrics.put(metric.name(), getMetric(metric) + 1);
		save();
	}

	public int getPoints() {
		return getMetric(Metric.Points);
	}

	public void addPoints(int points) {
		// A negative value subtracts, and no bound is applied.
		data.metrics.put(Metric.Points.name(), getPoints() + points);
		save();
	}

	public void incrementLaunchCount() {
		data.launchCount++;
		save();
	}

	public int getLaunchCount() {
		return data.launchCount;
	}

	/** The launch from which to ask for a rating; -1 never again. */
	public int getRaterNextLaunch() {
		return data.raterNextLaunch;
	}

	public void setRaterNextLaunch(int launch) {
		data.raterNextLaunch = launch;
	}

	/**
	 * The live stats of a tutor (the tutor updates them; save() keeps them): made with numStats
	 * entries of initialValue the first time.
	 */
	public float[] getStats(Topic topic, String tutorId, int initialValue, int numStats) {
		// For example, tutor "t1" under a topic is stored as "<topic name>:t1".
		String statsKey = topic.name() + ":" + tutorId;
		float[] stats = data.stats.get(statsKey);
		// Growing keeps the old values: stored [3, 4] with numStats 4 and initialValue 0 becomes
		// [3, 4, 0, 0]. A longer stored array is returned unchanged, and the caller changes it in
		// place.
		if (stats == null || stats.length < numStats) {
			float[] newStats = new float[numStats];
			Arrays.fill(newStats, initialValue);
			if (stats != null) System.arraycopy(stats, 0, newStats, 0, stats.length);
			stats = newStats;
			data.stats.put(statsKey, stats);
		}
		return stats;
	}

	public void setCurrentTopic(Topic topic) {
		data.currentTopic = topic == null ? null : topic.name();
	}

	public void setCurrentSubTopic(Topic subTopic) {
		data.currentSubTopic = subTopic == null ? null : subTopic.name();
	}

	public void setCurrentTutorId(String tutorId) {
		data.currentTutorId = tutorId;
	}

	/** Access to a topic earned with referral credits (doUpgrade), for it or a topic above it. */
	public boolean isAccessEarned(Topic topic) {
		// Walks up through the parents, so access earned for a parent topic opens every topic
		// under it.
		for (Topic t = topic; t != null; t = t.getParent()) {
			if (data.earnedAccess.contains(t.name())) return true;
		}
		return false;
	}

	public boolean doUpgrade(Topic topic) {
		if (topic == null) return false;
		// The contains check keeps each topic name in the list only once; save() runs whether or
		// not the name was new.
		if (!data.earnedAccess.contains(topic.name())) {
			data.earnedAccess.add(topic.name());
		}
		save();
		return true;
	}

	// Referrals

	/** @return the code of the user who referred this one, "" when none */
	public String getReferralGiftCode() {
		// A null stored code reads as "".
		return data.referralGiftCode == null ? "" : data.referralGiftCode;
	}

	public void setReferralGiftCode(String referralGiftCode) {
		data.referralGiftCode = referralGiftCode;
	}

	/** @return the users this user referred (the server tells) */
	public Collection<String> getReferrals() {
		return data.referrals;
	}

	public int getCreditsUsed() {
		return data.creditsUsed;
	}

	public void addToReferralCreditsUsed(int credits) {
		data.creditsUsed += credits;
	}

	// Tidbit and daily challenge

	public int getTidbitId() {
		return data.tidbitId;
	}

	/** -1 keeps the current tidbit from being shown again. */
	public void setTidbitId(int tidbitId) {
		data.tidbitId = tidbitId;
	}

	public void setTidbitSeen(boolean seen) {
		data.tidbitSeen = seen;
	}

	/** News is pending while the tidbit has not been seen. */
	public boolean isNewsPending() {
		// A tidbitId of -1 means no news, whatever tidbitSeen says.
		return data.tidbitId != -1 && !data.tidbitSeen;
	}

	/** @return null when there is no challenge, else whether it was taken */
	public Boolean isChallengeDone() {
		return data.challengeDone;
	}

	public void setChallengeDone(boolean done) {
		data.challengeDone = done;
	}

	public float getChallengeScore(int tidbitId) {
		Float score = data.challengeScores.get(String.valueOf(tidbitId));
		return score == null ? 0 : score;
	}

	public void setChallengeScore(float score, int tidbitId) {
		data.challengeScores.put(String.valueOf(tidbitId), score);
		save();
	}

	/** A new tidbit from the server: it is news, with a new daily challenge when it has one. */
	void setTidbit(TidbitData tidbitData) {
		// The same id arriving again is ignored, so a repeated sync does not reset the seen flag
		// or the challenge state.
		if (tidbitData == null || tidbitData.id == data.tidbitId) return;
		data.tidbitId = tidbitData.id;
		data.tidbitSeen = false;
		// challengeDone always becomes false, never null, for a new tidbit, so isChallengeDone()
		// then reports a challenge not yet taken.
		data.challengeDone = Boolean.FALSE;
	}

	// Mail and channels

	/** Messages received; a live list. */
	public List<Message> getInbox() {
		return data.social.inbox;
	}

	/** Messages waiting to be sent (by the next sync); a live list. */
	public List<Message> getOutbox() {
		return data.social.outbox;
	}

	/** Puts a message for a user in the outbox; one to this user is delivered by processMessages(). */
	public void sendMessage(String toUserId, Message.Type type, String text) {
		// The id is one more than the largest id in the inbox or outbox; for example, 7 when the
		// largest is 6.
		getOutbox().add(new Message(nextMessageId(), toUserId, type, text));
		save();
	}

	/** Delivers the outbox messages addressed to this user into the inbox. */
	public void processMessages() {
		String myUserId = getProfileUserId();
		// Iterates over a copy because matching messages are removed from the outbox inside the
		// loop.
		for (Message message : new ArrayList<Message>(getOutbox())) {
			// A message with a null addressee stays in the outbox.
			if (message.userId != null && message.userId.equals(myUserId)) {
				getOutbox().remove(message);
				getInbox().add(message);
			}
		}
		save();
	}

	private int nextMessageId() {
		int max = 0;
		// With both lists empty, max stays 0 and the first id is 1.
		for (Message message : getInbox()) max = Math.max(max, message.messageId);
		for (Message message : getOutbox()) max = Math.max(max, message.messageId);
		// Ids are unique only among the messages held at the moment, since removed messages no
		// longer count.
		return max + 1;
	}

	/** Sends a message to everyone on the public channel (nothing happens while it is not open). */
	public void sendPublicMessage(Message message) {
		if (publicChannel != null) {
			publicChannel.sendMessage(message);
		}
	}

	/**
	 * Opens the public (presence) channel, through which this user hears others' contests and
	 * follow requests and others see this user online.
	 */
	public void initializeChannels(IDoneCallback<Message> callback) {
		if (publicChannel != null) {
			// Closes the previous public channel first, so calling this again does not leave two
			// public channels in the list.
			deleteChannel(publicChannel);
		}
		publicChannel = createChannel(getProfileUserId(), AbstractLearningGame.PUBLIC_CHANNEL,
				PUBLIC_CHANNEL_BUFFER_SIZE, Message.class);
		// createChannel gives null when the platform throws or returns none. The callback is then
		// not registered, and sendPublicMessage does nothing.
		if (publicChannel != null) {
			publicChannel.onMessage(callback);
		}
	}

	public <T> IChannel<T> createChannel(String myUserId, String key, int bufferSize, Class<T> type) {
		// A profile made with Profile() has no manager and uses the game-wide platform adapter.
		IPlatformAdapter platform = profileManager != null ? profileManager.getPlatformAdapter()
				: AbstractLearningGame.getPlatformAdapter();
		IChannel<T> channel = null;
		try {
			channel = platform.createChannel(myUserId, key, bufferSize, type);
		} catch (RuntimeException e) {
			// A failure to open is logged and turned into a null result instead of propagating.
			Gdx.app.error("com.ixrefen.scienceengine", "Could not open channel " + key, e);
		}
		if (channel != null) {
			channels.add(channel);
		}
		return channel;
	}

	public void deleteChannel(IChannel<?> channel) {
		if (channel == null) return;
		channels.remove(channel);
		// Also clears the public reference, so later sends, presence queries and connection checks
		// see no channel.
		if (channel == publicChannel) publicChannel = null;
		channel.close();
	}

	/** Keeps the channels connected and sends what they queued; called every second. */
	public void reinitChannel() {
		// Iterates the live list, so creating or deleting a channel of this profile from inside
		// this loop would throw ConcurrentModificationException.
		for (IChannel<?> channel : channels) {
			channel.reinitChannel();
		}
	}

	public boolean isChannelConnected() {
		return publicChannel != null && publicChannel.isConnected();
	}

	/** @return the users on the public channel now */
	List<UserData> getOnlineUsers() {
		// Without a public channel this returns an immutable empty list; ProfileManager copies it
		// before handing it on.
		if (publicChannel == null) return Collections.emptyList();
		return publicChannel.getPresenceMembers();
	}
}
