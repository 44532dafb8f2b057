/*
 * Holds one quiz contest between rivals, keeps its state in a ContestData record, and turns that
 * record into JSON for social messages and back. A new contest lists its creator as the only rival
 * and starts waiting for the network. playAndCheckCompletion scores a turn and, through play,
 * sends the JSON to rivals of offline contests, then checks whether the contest has finished.
 * convertFromMessages and processForCompletion rebuild contests from messages and merge copies
 * that share an id; hasCompleted then sets results and metrics. The lifetime constants are static,
 * so every contest shares them, and setContestLifetime changes them.
 */
package com.ixrefen.scienceengine.app.contest;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.SerializationException;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.contest.ContestData.Result;
import com.ixrefen.scienceengine.app.contest.ContestData.Status;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileData.Metric;
import com.ixrefen.scienceengine.app.services.ProfileData.Social.Message;
import com.ixrefen.scienceengine.app.utils.Format;
import com.ixrefen.scienceengine.tutor.TutorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Contest {
	/**
	 * 48*60*60 = 172800 seconds; getLifetimeInSeconds uses this for every contest that is not
	 * live.
	 */
	public static final int CONTEST_OFFLINE_LIFETIME_S = 48*60*60; // expires in 2 days

	public static final int NUM_CONTEST_QUESTIONS = 5;

    // Expect network to be available in 30s
    static final int CONTEST_NETWORK_TIMEOUT_S = 30;

	// Waits for atmost 30s for each human player
	private static final int CONTEST_HUMAN_TIMEOUT_S = 30;
	
	/**
	 * Not final because setContestLifetime can change it; isDoneWaitingForRivals and getTimeString
	 * read it on each call.
	 */
	private static int CONTEST_WAITING_FOR_RIVALS_S = 90; // waits for rivals upto 1.5 minute after contest starts.
    /**
     * Computed once at class load from the starting wait of 90; it tracks later changes to the
     * wait only when setContestLifetime is given a negative live lifetime.
     */
    public static int CONTEST_LIVE_LIFETIME_S = CONTEST_WAITING_FOR_RIVALS_S + TutorUtils.getAllottedSeconds(NUM_CONTEST_QUESTIONS);

	/**
	 * The only state of a contest; the private constructor swaps in a parsed record.
	 */
	ContestData data = new ContestData();

	public Contest() {
		data.timeInSeconds = (int) (System.currentTimeMillis()/1000);
	}
	
	/**
	 * Copies by a JSON round trip, so the transient message and isPendingMessage are not copied,
	 * and the result is null if parsing fails.
	 */
	@Override
	public Contest clone() {
		Json json = new Json(JsonWriter.OutputType.javascript);
		json.setIgnoreUnknownFields(true);
		return fromJson(json, this);
	}

	public Contest(String myUserId, String myDisplayName, int avatarId, boolean isLive) {
		this();
		// The id joins the user id with the creation seconds, e.g. "u1" and 1000 give "u11000".
		data.id = myUserId + data.timeInSeconds; 
		getRivals().add(new Rival(myUserId, myDisplayName, avatarId));
		setStatus(Status.WaitingForNetwork);
		data.isLive = isLive;
	}

	
	private Contest(ContestData data) {
		// The timestamp set by this() is dropped when the parsed data replaces the record on the
		// next line.
		this();
		this.data = data;
	}

	static void setContestLifetime(int liveLifetime, int waitingForPlayers) {
	    // The live lifetime uses the wait value from before the next line changes it, so
	    // setContestLifetime(-1, 60) after a wait of 90 gives 90 plus the allotted seconds.
	    CONTEST_LIVE_LIFETIME_S = liveLifetime < 0 ? CONTEST_WAITING_FOR_RIVALS_S + TutorUtils.getAllottedSeconds(NUM_CONTEST_QUESTIONS) : liveLifetime;
        CONTEST_WAITING_FOR_RIVALS_S = waitingForPlayers < 0 ? 90 : waitingForPlayers;
	}

	public Rival addRival(String userId, String displayName, int avatarId) {
		// Duplicate ids are not checked; getRival returns only the first match.
		Rival rival = new Rival(userId, displayName, avatarId);
		getRivals().add(rival);
		return rival;
	}
	
	public Rival getRival(String userId) {
        for (Rival rival: getRivals()) {
            if (rival.id.equals(userId)) {
                return rival;
            }
        }
		return null;
	}

	/**
	 * Zero entries are skipped, negative entries count one point each and positive entries count
	 * none. {-3, 5, 0, -2} scores 2. An empty or all-zero array gives null, which play treats as
	 * expired.
	 */
	private Integer calculateScore(byte[] resultSeconds) {
		Integer score = null;
		for (int i = 0; i < resultSeconds.length; i++) {
			if (resultSeconds[i] != 0) {
				int increment = resultSeconds[i] < 0 ? 1 : 0;
				score = (score == null) ? increment : score + increment;
			}
		}
		return score;
	}

	public void playAndCheckCompletion(byte[] resultSeconds, String myUserId,
			Profile myProfile) {
		Rival rival = getRival(myUserId);
		// Only the current user may play, and only while their result is MyTurn; any other call
		// just logs.
		if (rival != null && rival.result == Result.MyTurn) {
			rival.resultSeconds = resultSeconds;
			boolean hasCompleted = play(calculateScore(resultSeconds), rival, myProfile);
			if (hasCompleted) {
				finishPlay();
			}
		} else {
			Gdx.app.log("com.ixrefen.scienceengine", "Cannot play contest: Not me or not my turn " + getId());
		}
	}

	public String toJson() {
		Json json = new Json(JsonWriter.OutputType.javascript);
		json.setIgnoreUnknownFields(true);
		return json.toJson(data);
	}
	
	/**
	 * Rewrites the stored message so it carries the latest state; contests with no message are
	 * left alone.
	 */
	void finishPlay() {
		if (data.message != null) {
			data.message.text = toJson();
		}
	}

	boolean play(Integer score, Rival rival, Profile myProfile) {
		// A null score means no question was answered, so the rival is marked Expired with score
		// 0.
		rival.score = (score != null) ? score : 0;
		rival.result = (score == null) ? Result.Expired: Result.RivalTurn;
		rival.lastPlayedInSeconds = (int) (System.currentTimeMillis()/1000);
		setStatus(Status.WaitingForNetwork);
		// The JSON is built after the rival update so the update goes out with it; the loop sends
		// it to every listed rival, the sender included, and live contests send nothing here.
		String json = toJson();
		if (!isLive()) {
    		for (Rival otherRival: getRivals()) {
    			myProfile.sendMessage(otherRival.id, Message.Type.Contest, json);
    		}
		}
		
		return hasCompleted(myProfile);
	}

	public boolean isJoinable(Profile myProfile) {
		// Only contests waiting for the network or for a rival can be joined, and a single-user
		// contest always can.
		if (getStatus() == Status.WaitingForNetwork
				|| getStatus() == Status.RivalTurn) {
			if (isSingleUserContest()) {
				return true;
			}
			for (Rival rival: getRivals()) {
				if (rival.result == Result.MyTurn) {
					continue;
				}
				// A rival who played later than the contest's own timestamp makes it not joinable.
				if (rival.lastPlayedInSeconds > getTimeInSeconds()) {
					return false;
				}
			}
			return !isExpired() && !hasCompleted(myProfile);
		}
		return false;
	}

	/**
	 * Completion needs every rival to have played or to have timed out. Rivals still on MyTurn
	 * become Expired only once the contest itself has expired. The contest also needs at least two
	 * rivals.
	 */
	boolean hasCompleted(Profile profile) {
		if (getStatus() == Status.Completed) {
			return true;
		}
		// Expiry is applied only to contests tied to a message or live ones.
		if (data.message != null || isLive()) {
			if (isExpired()) {
				setStatus(Status.Expired);
			}
		}
		int rivalsCompleted = 0;
		int rivalsExpired = 0;
		int maxScore = 0;
		for (Rival rival: getRivals()) {
			if (rival.result == Result.MyTurn) {
				if (getStatus() == Status.Expired) {
					rival.result = Result.Expired;
					rivalsExpired++;
				}
				continue;
			}
			rivalsCompleted++;
			maxScore = Math.max(maxScore, rival.score);
		}
		if (rivalsCompleted + rivalsExpired != getRivals().size()) {
			return false;
		}
		if (getRivals().size() <= 1) {
			return false;
		}
	    // If no rival finished, the whole contest is Expired.
	    setStatus(rivalsCompleted == 0 ? Status.Expired : Status.Completed);

    	// With no profile, the status is set but rival results and metrics are left unchanged.
    	if (profile == null) {
    	    return true;
    	}
    	int maxScoreCount = 0;
        for (Rival rival: getRivals()) {
            if (rival.score == maxScore && rival.result != Result.MyTurn && rival.result != Result.Expired) {
                maxScoreCount++;
            }
        }
		// Scores 3, 3, 1 give SharedWin, SharedWin and Loss. Scores 4, 2 give Win and Loss, and 0,
		// 0 give ZeroAll to both. When only one rival finished, nobody scores below the top and at
		// least two finishers are needed, so that rival's result stays unchanged.
		for (Rival rival: getRivals()) {
			if (rival.result == Result.Expired) {
				continue;
			}
			if (rival.score < maxScore) {
				rival.result = Result.Loss;
				incrementMetric(profile, rival, Metric.ContestsLost);
			} else if (rivalsCompleted >= 2 && maxScoreCount == 1 && rival.score > 0) {
				rival.result = Result.Win;
				incrementMetric(profile, rival, Metric.ContestsWon);
			} else if (rivalsCompleted >= 2 && rival.score > 0) {
				rival.result = Result.SharedWin;
				incrementMetric(profile, rival, Metric.ContestsWon);
			} else if (rivalsCompleted >= 2 && rival.score == 0) {
				rival.result = Result.ZeroAll;
			}
		}
	    return true;
	}

	/**
	 * Sorts by status order first and then puts the newest contests first.
	 */
	public static final Comparator<Contest> comparator = new Comparator<Contest>() {
		@Override
		public int compare(Contest o1, Contest o2) {
			// sort by status first and then in reverse time
			return (o1.getStatus() == o2.getStatus()) ? Integer.compare(o2.data.timeInSeconds, o1.data.timeInSeconds)
					: Integer.compare(o1.getStatus().ordinal(), o2.getStatus().ordinal());
		}
	};

	/**
	 * Groups copies by id; within an id the copy with the highest status sorts last, and
	 * mergeContests relies on this.
	 */
	private static final Comparator<Contest> idComparator = new Comparator<Contest>() {
		@Override
		public int compare(Contest o1, Contest o2) {
			return o1.getId().equals(o2.getId()) ? 
					Integer.compare(o1.getStatus().ordinal(), o2.getStatus().ordinal()) :
				    o1.getId().compareTo(o2.getId());
		}
	};
	
	private void incrementMetric(Profile myProfile, Rival rival, Metric metric) {
		// Only the profile owner's own metrics are counted.
		if (myProfile.getProfileUserId().equals(rival.id)) {
			myProfile.incrementMetric(metric);
		}
	}

	private String getMsg(String key, Object... args) {
		return AbstractLearningGame.getMsg().getMessage(key, args);
	}
	
	public String getStatusString(Rival me) {
		// Message keys are this prefix plus a status or result name, e.g. "Contest.Offline.Win".
		String contest = isLive() ? "Contest.Live." : "Contest.Offline.";
		// A contest with fewer than two rivals that is not WaitingForNetwork still shows the
		// WaitingForNetwork text.
		if (getRivals().size() <= 1 && getStatus() != Status.WaitingForNetwork) {
			return getMsg(contest+"WaitingForNetwork");
		} else if (getRivals().size() == 2 && !isLive()) {
		    // statuses for 1-1 games
			if (getStatus() == Status.Completed) {
				return getMsg(contest+me.result.name());
			} else if (getStatus() != Status.Expired)
				return getMsg(contest+getStatus().name());
			else 
				return getMsg(contest+"Expired."+me.result.name());
		} else if (getStatus() == Status.Completed) {
			if (me.result == Result.Expired)
				return getMsg(contest + "Expired." + me.result.name());
			else 
				return getMsg(contest + me.result.name());
		} else if (getStatus() == Status.WaitingForNetwork) {
			return getMsg(contest + getStatus());
		} else { // not completed, not waiting for network
			if (getStatus() == Status.Expired) {
				return getMsg(contest + "Expired." + Result.Expired.name());
			} else {
				return getMsg(contest + me.result.name());
			}
		}
	}
	
	public int getTimeInSeconds() {
		return data.timeInSeconds;
	}
	
	public void setTimeInSeconds(int timeInSeconds) {
		data.timeInSeconds = timeInSeconds;
	}

	public String getTimeString(Rival me) {
		int trueTimeInSeconds = (int) (System.currentTimeMillis()/1000);
		int displayTimeInSeconds = trueTimeInSeconds - data.timeInSeconds;
		// While a live contest still waits for rivals, the result is negative as a countdown: 30 s
		// elapsed with a 90 s wait shows -60.
		if (isLive() && !isDoneWaitingForRivals()) {
			// Count down in reverse time
			displayTimeInSeconds -= CONTEST_WAITING_FOR_RIVALS_S;
		} else if (getStatus() != Status.Completed && getStatus() != Status.Expired && me.result == Result.RivalTurn) {
			// Time since my last turn
			displayTimeInSeconds = trueTimeInSeconds - me.lastPlayedInSeconds;
		} else if (displayTimeInSeconds < getLifetimeInSeconds() && getStatus() != Status.Completed) {
			// Count down for other reasons.
			displayTimeInSeconds -= getLifetimeInSeconds();
		}
		return Format.toDuration(displayTimeInSeconds);
	}

	/**
	 * Live single-user contests get Integer.MAX_VALUE once the wait is over, so isExpired never
	 * becomes true for them.
	 */
	private int getLifetimeInSeconds() {
		return (!isLive()) ? CONTEST_OFFLINE_LIFETIME_S :
				(!isDoneWaitingForRivals()) ? CONTEST_WAITING_FOR_RIVALS_S : 
					(!isSingleUserContest()) ? CONTEST_LIVE_LIFETIME_S :
						Integer.MAX_VALUE; // don't know of other contestant yet
	}

	public String getScoreString(Rival me) {
		return me.resultSeconds == null ? "?" : String.valueOf(me.score);
	}

	public boolean isExpired() {
		return isExpired((int) (System.currentTimeMillis()/1000));
	}
	
	/**
	 * Whether we have completed waiting for rivals to start
	 */
	public boolean isDoneWaitingForRivals() {
		int trueTimeInSeconds = (int) (System.currentTimeMillis()/1000);
		return (trueTimeInSeconds - data.timeInSeconds >= CONTEST_WAITING_FOR_RIVALS_S);
	}

	private boolean isExpired(int trueTimeInSeconds) {
		// Comparing the elapsed time, not the sum of timestamp and lifetime, means
		// Integer.MAX_VALUE cannot overflow here.
		return trueTimeInSeconds - data.timeInSeconds >= getLifetimeInSeconds();
	}


	/**
	 * Returns null when the text does not parse, so callers must check.
	 */
	public static Contest fromJson(Json json, Message message) {
		Contest contest = null;
		try {
			ContestData contestData = json.fromJson(ContestData.class, message.text);
			contest = new Contest(contestData);
		} catch (SerializationException e) {
			// invalid contest, ignore
		}
		return contest;
	}

	public static Contest fromJson(Json json, Contest contest2) {
		Contest contest = null;
		try {
			ContestData contestData = json.fromJson(ContestData.class, contest2.toJson());
			contest = new Contest(contestData);
		} catch (SerializationException e) {
			// invalid contest, ignore
		}
		return contest;
	}

	/**
	 * A null isLive disables the live filter. Each message is matched to the current user first by
	 * the verified id, then by the unverified id, and in the second case the rival is renamed to
	 * the verified id. Contests without the user are skipped.
	 */
	public static List<Contest> convertFromMessages(String unverifiedUserId, 
	                            String verifiedUserId, 
								List<Message> serverMessages, 
								boolean isOutGameQueue,
								Boolean isLive) {
		Json json = new Json(JsonWriter.OutputType.javascript);
		json.setIgnoreUnknownFields(true);
		List<Contest> contests = new ArrayList<Contest>();
		for (Message message: serverMessages) {
			if (message.messageType == Message.Type.Contest) {
				Contest contest = Contest.fromJson(json, message);
				if (contest == null || (isLive != null && isLive != contest.isLive())) {
					continue;
				}
				Rival me = contest.getRival(verifiedUserId);
				if (me == null) {
				    me = contest.getRival(unverifiedUserId);
				    if (me == null) {
				        continue;
				    } else {
				        me.id = verifiedUserId;
				    }
				}
				// The message time replaces the parsed timestamp.
				contest.data.timeInSeconds = message.timeInSeconds;
				// Outgoing-queue contests keep no message and are marked pending; incoming ones
				// keep theirs so finishPlay and merging can rewrite its text.
				contest.data.message = isOutGameQueue ? null : message;
				contest.data.isPendingMessage = isOutGameQueue;
				contests.add(contest);
				// Incoming contests leave WaitingForNetwork based on the user's own result.
				if (!isOutGameQueue && contest.getStatus() == Status.WaitingForNetwork) {
				    // Get out of this state
    				if (me.result == Result.MyTurn) {
    					contest.setStatus(Status.MyTurn);
    				} else if (me.result == Result.RivalTurn) {
    				    contest.setStatus(Status.RivalTurn);
    				}
				}
			}
		}
		// Only incoming contests are merged, and duplicate messages are removed from
		// serverMessages.
		if (!isOutGameQueue) {
			mergeContests(contests, serverMessages);
		}
		return contests;
	}

	public void mergeContest(Contest that) {
		data.mergeContest(that.data);
	}

	/**
	 * Reconciles the state of game for server messages and queued outgame contests.
	 */
	public static void processForCompletion(List<Contest> contests, String myUserId, Profile myProfile) {
		mergeContests(contests, null);
		for (Contest contest : contests) {
			Rival me = contest.getRival(myUserId);
			me.avatarId = myProfile.getAvatarId();
			if (contest.getStatus() != Status.Completed && contest.hasCompleted(myProfile)) {
				contest.finishPlay();
			}
		}
	}
	
	/**
	 * Merge contests with the same id and refresh their message text
	 */
	private static void mergeContests(List<Contest> contests, List<Message> serverMessages) {
		// Sorting puts copies of one id next to each other. Walking backwards keeps the
		// highest-status copy of each id, merges the earlier copies into it and lets them be
		// removed without moving entries not yet visited. The blank starting contest matches no
		// id, so the first visited contest takes its place.
		Collections.sort(contests, idComparator);
		Contest mergedContest = new Contest();
		for (int i = contests.size() - 1; i >= 0; i--) {
			Contest contest = contests.get(i);
			if (contest.getId().equals(mergedContest.getId())) {
				mergedContest.mergeContest(contest);
				contests.remove(contest);
				// A removed copy's message is dropped from serverMessages unless it is the same
				// object the kept contest holds.
				if (contest.data.message != null && contest.data.message != mergedContest.data.message && serverMessages != null) {
					serverMessages.remove(contest.data.message);
				}
			} else {
				// When the id changes, the finished group's message text is refreshed.
				if (mergedContest.data.message != null)
					mergedContest.data.message.text = mergedContest.toJson();
				mergedContest = contest;
			}
		}
		// Refreshes the last group, which the loop never closes.
		if (mergedContest.data.message != null)
			mergedContest.data.message.text = mergedContest.toJson();
	}

	public String getId() {
		return data.id;
	}
	
	void setId(String id) {
		data.id = id;
	}

	/**
	 * Returns the live list, so changes made by callers change the contest.
	 */
	public ArrayList<Rival> getRivals() {
		return data.rivals;
	}

	public ArrayList<String> getTutorIds() {
		return data.tutorIds;
	}

	public void setTutorIds(ArrayList<String> tutorIds) {
		data.tutorIds = tutorIds;
	}

	public Status getStatus() {
		return data.status;
	}
	
	public void setStatus(Status status) {
		data.status = status;
	}
	
	public boolean isLive() {
		return data.isLive; 
	}

	void setLive(boolean live) {
		data.isLive = live; 
	}

	public boolean isSingleUserContest() {
		return data.isSingleUserContest();
	}

	public boolean isPendingMessage() {
		return data.isPendingMessage;
	}

	public Message getMessage() {
		return data.message;
	}
}
