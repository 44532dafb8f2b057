/*
 * Holds everything saved for one user as public fields with defaults. libGDX Json writes the
 * fields as they are, and a field absent from stored text keeps the default set here. Enums are
 * stored by name. Metrics, stats and challenge scores use String keys so they become JSON object
 * keys. The nested Social and Lms group the mail and the school registration; during sync the
 * server's Lms can replace the local one whole, while the local Social is kept.
 */
package com.ixrefen.scienceengine.app.services;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serializable data behind a Profile (written with libGDX Json, public fields). What is not here
 * (channels, the manager) is not saved.
 */
public class ProfileData {

	/** A syllabus board; its name is the stem of its syllabus file (GENERIC.json, ...). */
	public enum Board {GENERIC, IGCSE, CBSE, NGSS, ACARA, NGSS_MID, NGSS_HIGH, ACARA_Secondary, CBSE_10}

	/**
	 * Stored by name in role and in Lms.role; Profile.getLmsRole maps a name that matches no
	 * constant to null.
	 */
	public enum Role {Student, Teacher, Parent, Other}

	public enum Metric {Points, ContestsIssued, ContestsParticipated, ContestsWon, ContestsLost, DuelsIssued,
		DailyChallenges, FacebookShares, ReportsSeen, TidbitViews}

	/** The user's mail: messages received (inbox) and messages waiting to be sent (outbox). */
	public static class Social {
		public static class Message {
			public enum Type {Duel, Chat, Contest, LogEvent}

			/**
			 * Numbered per profile by Profile.nextMessageId, starting at 1.
			 */
			public int messageId;
			public Type messageType;
			/** The sender of a received contest, duel or chat; the addressee of a sent message. */
			public String userId;
			/** Epoch seconds when the message was made. */
			public int timeInSeconds;
			public String text;

			public Message() {
				// This is also the constructor Json uses, so a stored message is first stamped
				// with the current time and then takes its stored timeInSeconds when the text has
				// one.
				this.timeInSeconds = (int) (System.currentTimeMillis() / 1000);
			}

			public Message(int messageId, String userId, Type type, String text) {
				this();
				this.messageId = messageId;
				this.userId = userId;
				this.messageType = type;
				this.text = text;
			}
		}

		public ArrayList<Message> inbox = new ArrayList<Message>();
		public ArrayList<Message> outbox = new ArrayList<Message>();
	}

	/** Registration with a school's learning management system. */
	public static class Lms {
		/**
		 * Empty strings by default, so the registration checks can call length() directly; only
		 * role starts as null.
		 */
		public String type = "";
		public String name = "";
		public String studentId = "";
		public String courseId = "";
		public String role;
	}

	// Identity
	public String userId = "";
	public String userName = "Guest";
	public String name = "";
	public String installationId = "";
	/** Numeric id the server gives; 0 until then. */
	public long id;
	public int avatarId;
	/** The user's picture as base64 PNG, or null. */
	public String userPixmap;
	public boolean isI18nVolunteer;
	/**
	 * Set from System.currentTimeMillis() by ProfileManager, and compared with the server's copy
	 * during sync to decide whether to take that copy whole.
	 */
	public double dateFirstLaunch;

	// Settings
	public String language = "en";
	public Board board = Board.GENERIC;
	public float volume = 1f;
	public boolean soundEnabled = true;
	public boolean musicEnabled = true;
	public boolean speechEnabled = true;
	public boolean notificationEnabled = true;

	// Onboarding, registration, demographics
	public boolean onboardingDone;
	public boolean registered;
	public Lms lms = new Lms();
	public String role = Role.Student.name();
	public String grade = "";
	public String discovery = "";
	public String mentorEmail = "";

	// Progress
	public HashMap<String, Integer> metrics = new HashMap<String, Integer>();
	public int launchCount;
	/** The launch from which the app rater may ask; -1 never again. */
	public int raterNextLaunch;
	/** Stats of each tutor, under "<topic>:<tutor id>". */
	public HashMap<String, float[]> stats = new HashMap<String, float[]>();
	public String currentTopic;
	public String currentSubTopic;
	public String currentTutorId;
	public ArrayList<String> earnedAccess = new ArrayList<String>();

	// Referrals
	public String referralGiftCode = "";
	public ArrayList<String> referrals = new ArrayList<String>();
	public int creditsUsed;

	// Tidbit and daily challenge
	public int tidbitId;
	/**
	 * Starting as true means a fresh profile has no pending news, even though tidbitId 0 is not
	 * -1.
	 */
	public boolean tidbitSeen = true;
	/** Null while there is no challenge. */
	public Boolean challengeDone;
	/**
	 * Keyed by the tidbit id as a string, for example "12".
	 */
	public HashMap<String, Float> challengeScores = new HashMap<String, Float>();

	public Social social = new Social();
}
