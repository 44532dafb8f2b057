/*
 * Models a multi-player quiz duel that travels between players as JSON inside social messages.
 * Each player's score comes from their per-question byte results. play marks the player as done
 * and sends the duel to the others. hasCompleted then decides expiry, winners and shared wins. On
 * the receiving side, convertFromMessages parses inbox or outbox messages into duels, and
 * mergeDuels folds copies with the same id into one. The merged state is written back into the
 * surviving message's text, so later reads see it. Time fields are whole seconds since the epoch,
 * and the lifetime depends on whether the duel is online or offline.
 */
package com.ixrefen.scienceengine.app.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.SerializationException;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.utils.Format;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class Duel {
    /**
     * Sorts by status ordinal, so duels waiting for the network come first and expired ones last;
     * within one status, the newer duel (larger timeInSeconds) sorts first.
     */
    public static final Comparator<Duel> comparator = new Comparator<Duel>() {
        @Override
        public int compare(Duel c1, Duel c2) {
            return c1.status == c2.status ? Integer.compare(c2.timeInSeconds, c1.timeInSeconds): Integer.compare(c1.status.ordinal(),  c2.status.ordinal());
        }
    };
    /**
     * Groups equal ids next to each other and orders each group by status ordinal, so the most
     * advanced copy of a duel comes last; mergeDuels relies on this.
     */
    private static final Comparator<Duel> idComparator = new Comparator<Duel>() {
        @Override
        public int compare(Duel c1, Duel c2) {
            return c1.id.equals(c2.id) ? Integer.compare(c1.status.ordinal(), c2.status.ordinal()): c1.id.compareTo(c2.id);
        }
    };
    private static final int DUEL_HUMAN_TIMEOUT_S = 60;
    private static final int DUEL_NETWORK_TIMEOUT_S = 30;
    public static final int DUEL_OFFLINE_LIFETIME_S = 48 * 3600;
    public static int DUEL_ONLINE_LIFETIME_S = 2 * 60;

    // A negative timeout restores the default online lifetime
    static void setDuelLifetime(int duelTimeout) {
        DUEL_ONLINE_LIFETIME_S = duelTimeout < 0 ? 2 * 60 : duelTimeout;
    }

    /**
     * Declaration order matters: both comparators compare Status ordinals.
     */
    public enum Status {WaitingForNetwork, MyTurn, RivalTurn, Completed, Expired}
    /**
     * mergeDuel treats a higher Result ordinal as further progress, so MyTurn (0) can be replaced
     * by RivalTurn (1) or by any final result.
     */
    public enum Result {MyTurn, RivalTurn, Win, Loss, SharedWin, Expired}
    /**
     * One participant, including the local player; resultSeconds holds the raw per-question values
     * that calculateScore counts.
     */
    public static class Rival {
        public String id;
        public String name;
        public Result result;
        public int score;
        public int lastPlayedInSeconds;
        public byte[] resultSeconds;
        public int avatarId;

        public Rival() {
        }

        public Rival(String id, String name, int avatarId) {
            this.id = id;
            this.name = name;
            this.avatarId = avatarId;
            result = Result.MyTurn;
        }

        /**
         * Equality and hashing use only id, which lets ArrayList.indexOf in mergeDuel find the
         * same player in another copy of the duel.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Rival)) return false;
            Rival that = (Rival) obj;
            return this.id.equals(that.id);
        }

        @Override
        public int hashCode() {
            return this.id.hashCode();
        }
    }
    public String id;
    public ArrayList<Rival> rivals = new ArrayList<Rival>();
    public ArrayList<String> tutorIds = new ArrayList<String>();
    /**
     * Transient fields such as this one are left out of toJson, so the timestamp is restored from
     * the carrying message in convertFromMessages.
     */
    transient int timeInSeconds;
    public Status status;
    transient private boolean isPendingMessage;
    transient ProfileData.Social.Message message;
    public boolean isOnline;

    /**
     * No-argument constructor used when libgdx Json deserializes a duel; the current time here is
     * overwritten by the message time after parsing.
     */
    public Duel() {
        timeInSeconds = (int) (System.currentTimeMillis() / 1000L);
    }

    public Duel(String myUserId, String myUserName, int avatarId, boolean isOnline) {
        // The id is the creator's user id followed by the creation second, with no separator.
        id = myUserId + (int)(System.currentTimeMillis() / 1000L);
        // The creator is always the first rival and starts with result MyTurn.
        rivals.add(new Rival(myUserId, myUserName, avatarId));
        timeInSeconds = (int)(System.currentTimeMillis() / 1000L);
        status = Status.WaitingForNetwork;
        this.isOnline = isOnline;
    }

    public Rival addRival(String rivalUserId, String rivalName, int rivalAvatarId) {
        Rival rival = new Rival(rivalUserId, rivalName, rivalAvatarId);
        rivals.add(rival);
        return rival;
    }

    public Rival getRival(String userId) {
        for (Rival rival : rivals) {
            if (rival.id.equals(userId)) return rival;
        }
        return null;
    }

    /**
     * Counts the negative entries; for example {-3, 5, -1} gives a score of 2.
     */
    private int calculateScore(byte[] duelSeconds) {
        int score = 0;
        for (int i = 0; i < duelSeconds.length; i++) {
            score += (duelSeconds[i] < 0) ? 1 : 0;
        }
        return score;
    }

    /**
     * Only the local player's own entry may play, and only while its result is still MyTurn;
     * otherwise the call is logged and ignored.
     */
    public void playAndCheckCompletion(byte[] duelSeconds, String myUserId, Profile profile) {
        Rival rival = getRival(myUserId);
        if (rival == null || rival.result != Result.MyTurn) {
            Gdx.app.log("com.ixrefen.scienceengine", "Cannot play duel: Not me or not my turn " + id);
            return;
        }
        rival.resultSeconds = duelSeconds;
        if (play(calculateScore(duelSeconds), rival, profile)) {
            finishPlay();
        }
    }

    public String toJson() {
        Json json = new Json(JsonWriter.OutputType.javascript);
        json.setIgnoreUnknownFields(true);
        return json.toJson(this);
    }

    void finishPlay() {
        // Update the stored duel message
        if (message != null)
            message.text = this.toJson();
    }
    /**
     * Records the score and moves the player to RivalTurn, then distributes the duel. The JSON is
     * built before hasCompleted runs, so the sent copy never carries the winners computed in this
     * call. Returns true when this play ended the duel.
     */
    boolean play(int score, Duel.Rival rival, Profile profile) {
        rival.score = score;
        rival.result = Duel.Result.RivalTurn;
        rival.lastPlayedInSeconds = (int)(System.currentTimeMillis() / 1000L);
        status = Status.WaitingForNetwork;

        String messageJson = this.toJson();
        // Send a message to Rival
        if (!isOnline)
            for (Duel.Rival mate : rivals) {
                profile.sendMessage(mate.id,
                                    ProfileData.Social.Message.Type.Duel,
                                    messageJson);
            }
        // Check for completion.
        boolean completed = hasCompleted();

        // For online games, send a public message
        if (isOnline) {
            // Online duels are posted once as a public message carrying the current player's id.
            ProfileData.Social.Message duelMessage = new ProfileData.Social.Message(0, rival.id, ProfileData.Social.Message.Type.Duel, messageJson);
            profile.sendPublicMessage(duelMessage);
        }
        return completed;
    }

    /**
     * Decides completion from the rivals' results. A player still on MyTurn counts as finished
     * only if the duel has expired. For example, with three rivals where A and B both scored 4 and
     * C never played and has expired, numPlays is 2 and numExpired is 1. That completes the duel:
     * A and B become SharedWin and C stays Expired.
     */
    boolean hasCompleted() {
        if (status == Status.Completed)  return true;

        // Expiry is tested only for received duels (those with a message) or online ones.
        if (message != null || isOnline) {
            if (isExpired()) status = Status.Expired;
        }

        int numPlays = 0;
        int numExpired = 0;
        int maxScore = 0;
        for (Rival rival : rivals) {
            if (rival.result == Result.MyTurn) {
                if (status == Status.Expired) {
                    rival.result = Result.Expired;
                    numExpired++;
                }
            } else {
                numPlays++;
                maxScore = Math.max(maxScore, rival.score);
            }
        }
        // Some rival is still due to play and the duel has not expired.
        if (numPlays + numExpired < rivals.size()) return false;

        // All rivals played OR expired
        status = Status.Completed;
        int numWinners = 0;
        for (Rival rival : rivals) {
            // Counts only players who actually played, so an expired player with a leftover score
            // cannot add a winner.
            if (rival.score == maxScore && rival.result != Result.MyTurn && rival.result != Result.Expired) numWinners++;
        }

        for (Rival rival : rivals) {
            if (rival.result == Result.Expired) continue;
            if (rival.score < maxScore) {
                rival.result = Result.Loss;
            } else if (numPlays < 2) {
                // Single player game
            } else if (numWinners == 1) {
                rival.result = Result.Win;
            } else {
                rival.result = Result.SharedWin;
            }
        }
        return true;
    }

    /**
     * Most texts come from the message bundle under keys such as "Duel.Offline.Win" or
     * "Duel.Online.Expired.Expired". Completed multi-way duels instead build plain text: a single
     * Win returns "Winner: name" at once, otherwise the SharedWin names are joined with commas.
     */
    public String getStatusString(Duel.Rival myRival) {
        String prefix = "Duel." + (isOnline ? "Online." : "Offline.");
        if (rivals.size() == 1 && status != Status.WaitingForNetwork) {
            return AbstractLearningGame.getMsg().getMessage(Topic.ROOT, prefix + "NoRivalsFound");
        } else if (rivals.size() == 2 && !isOnline) {
            if (status == Status.Completed) {
                return AbstractLearningGame.getMsg().getMessage(Topic.ROOT, prefix + myRival.result.name());
            } else if (status == Status.Expired) {
                return AbstractLearningGame.getMsg().getMessage(Topic.ROOT,
                        prefix + "Expired." + myRival.result.name());
            }
            return AbstractLearningGame.getMsg().getMessage(Topic.ROOT, prefix + status.name());
        } else {
            if (status == Status.Completed) {
                // Multi-way duel or new duel over old online duel
                StringBuffer sb = new StringBuffer("Shared Winners: ");
                // Starts as a space, so the first name gets no leading comma.
                char comma = ' ';
                for (Rival rival : rivals) {
                    if (rival.result == Result.Win) {
                        return "Winner: " + rival.name;
                    }
                    if (rival.result == Result.SharedWin) {
                        sb.append(comma + rival.name);
                        comma = ',';
                    }
                }
                return sb.toString();
            } else {
                if (status == Status.WaitingForNetwork) {
                    return AbstractLearningGame.getMsg().getMessage(Topic.ROOT, prefix + status);
                }
                // Multi-way duel in progress.
                if (status == Status.Expired) {
                    return AbstractLearningGame.getMsg().getMessage(Topic.ROOT, prefix + "Expired." + Result.Expired.name());
                } else {
                    return AbstractLearningGame.getMsg().getMessage(Topic.ROOT, prefix + myRival.result.name());
                }
            }
        }
    }

    /**
     * Once completed or past its lifetime, the duel shows elapsed time. For example, an online
     * duel with the default 120 second lifetime and 30 seconds elapsed shows a duration of -90.
     */
    public String getTimeString() {
        int timeInSecondsNow = (int)(System.currentTimeMillis() / 1000L);
        int deltaInSeconds = timeInSecondsNow - timeInSeconds;
        // While the duel is still running, show the remaining time as a negative duration.
        if (deltaInSeconds < getLifetimeInSeconds() && status != Status.Completed) {
            deltaInSeconds -= getLifetimeInSeconds();
        }
        return Format.toDuration(deltaInSeconds);
    }

    private int getLifetimeInSeconds() {
        return isOnline ? DUEL_ONLINE_LIFETIME_S : DUEL_OFFLINE_LIFETIME_S;
    }

    public String getScoreString(Duel.Rival rival) {
        return (rival.result == Result.MyTurn) ? "?" : String.valueOf(rival.score);
    }

    public boolean isExpired() {
        int timeInSecondsNow = (int)(System.currentTimeMillis() / 1000L);
        return isExpired(timeInSecondsNow);
    }

    /**
     * True after half the lifetime, which is 60 seconds for the default online duel and 24 hours
     * offline.
     */
    public boolean isDoneWaitingForRivals() {
        int timeInSecondsNow = (int)(System.currentTimeMillis() / 1000L);
        return timeInSecondsNow - timeInSeconds >= getLifetimeInSeconds() / 2;
    }

    private boolean isExpired(int timeInSecondsNow) {
        return timeInSecondsNow - timeInSeconds >= getLifetimeInSeconds();
    }

    /**
     * Returns null when the message text cannot be parsed, so callers must skip null results.
     */
    public static Duel fromJson(Json json, ProfileData.Social.Message message) {
        Duel duel = null;
        try {
            duel = json.fromJson(Duel.class, message.text);
        } catch (SerializationException ex) {
            // Unparseable message text - ignore
        }
        return duel;
    }

    /**
     * Builds one duel per parseable Duel message that includes the local player. For an inbox
     * (outbox false), it then merges duplicates and removes the extra messages from the given
     * list, so the caller's list is changed.
     */
    public static List<Duel> convertFromMessages(String installationId, String myUserId, List<ProfileData.Social.Message> messages, boolean outbox) {
        Json json = new Json(JsonWriter.OutputType.javascript);
        json.setIgnoreUnknownFields(true);
        List<Duel> duels = new ArrayList<Duel>();
        String myOldUserId = installationId;
        for (ProfileData.Social.Message message : messages) {
            if (message.messageType != ProfileData.Social.Message.Type.Duel) {
                continue;
            }
            Duel duel = fromJson(json, message);
            if (duel == null) continue;
            Rival rival = duel.getRival(myUserId);
            if (rival == null) {
                // Falls back to the installation id and rewrites that entry to the current user
                // id, so older duels stay attached to this player.
                rival = duel.getRival(myOldUserId);
                if (rival == null) {
                    continue;
                }
                rival.id = myUserId;
            }
            duel.timeInSeconds = message.timeInSeconds;
            // Only inbox duels keep their message, because finishPlay and mergeDuels rewrite that
            // message's text; outbox duels are marked pending instead.
            duel.message = outbox ? null : message;
            duel.isPendingMessage = outbox;
            // A received duel still waiting for the network is given a turn status from the local
            // player's result.
            if (!outbox && duel.status == Duel.Status.WaitingForNetwork && rival.result == Result.MyTurn) {
                duel.status = Duel.Status.MyTurn;
            } else if (!outbox && duel.status == Status.WaitingForNetwork && rival.result == Result.RivalTurn) {
                duel.status = Status.RivalTurn;
            }
            duels.add(duel);
        }
        // Reconcile duels received from messages and outbox
        if (!outbox) {
            mergeDuels(duels, messages);
        }
        return duels;
    }

    // Update this duel using that
    void mergeDuel(Duel that) {
        // Takes the header from the earlier copy, breaking equal times by the lexically smaller
        // id.
        if (that.timeInSeconds < this.timeInSeconds ||   // Take the header of the earlier duel
                    (that.timeInSeconds == this.timeInSeconds && ( // or use lowest id on time ties!
                                that.id.compareTo(this.id) < 0))) {
            this.timeInSeconds = that.timeInSeconds;
            this.status = that.status;
            this.id = that.id;
            this.tutorIds = that.tutorIds;
            this.isOnline = that.isOnline;
        }
        // Push forward the rivals of this duel based on that
        for (int i = 0; i < rivals.size(); i++) {
            Rival thisRival = rivals.get(i);
            int j = that.rivals.indexOf(thisRival);
            if (j == -1) continue;
            Rival thatRival = that.rivals.get(j);
            if (thisRival.result.ordinal() < thatRival.result.ordinal()) {
                rivals.set(i, thatRival);
            }
        }
        // Adds players that appear only in the other copy.
        for (Rival thatRival : that.rivals) {
            if (this.rivals.indexOf(thatRival) != -1) continue;
            rivals.add(thatRival);
        }
        isPendingMessage |= that.isPendingMessage;
        // Completion is sticky: a completed copy completes the merged duel whatever header was
        // kept.
        if (that.status == Status.Completed) {
            this.status = Status.Completed;
        }
    }

    /**
     * Each duel must contain myUserId, since its rival entry is used without a null check. Duels
     * that complete here get their message text rewritten.
     */
    public static void processForCompletion(List<Duel> duels, String myUserId, Profile profile) {
        // Merges without a message list, so no messages are removed.
        mergeDuels(duels, null);
        for (Duel duel: duels) {
            Rival rival = duel.getRival(myUserId);
            rival.avatarId = profile.getAvatarId();
            if (duel.status != Status.Completed && duel.hasCompleted()) {
                duel.finishPlay();
            }
        }
    }

    // Merge duels on same id into the top one
    private static void mergeDuels(List<Duel> duels, List<ProfileData.Social.Message> messages) {
        // After sorting, each run of equal ids ends with its highest-status copy.
        Collections.sort(duels, idComparator);
        // Placeholder with a null id, so the first real duel always starts a new run.
        Duel top = new Duel();
        // Walks backwards, so removing the current element never shifts the ones still to visit.
        for (int i = duels.size() - 1; i >= 0; i--) {
            Duel duel = duels.get(i);
            if (!duel.id.equals(top.id)) {
                // The finished run's survivor keeps the merged duel in its message
                if (top.message != null) top.message.text = top.toJson();
                top = duel;
            } else {
                top.mergeDuel(duel);
                // Duel does not override equals, so this removes this exact object.
                duels.remove(duel);
                if (duel.message != null) messages.remove(duel.message);
            }
        }
        if (top.message != null) {
            top.message.text = top.toJson();
        }
    }

    public static void deleteList(List<Duel> duels) {
        for (Duel duel : duels) {
            // Outbox entries waiting to be sent are not deleted.
            if (!duel.isPendingMessage) duel.deleteFromInbox();
        }
    }

    /**
     * Only finished duels are deleted. The inbox is parsed again, which also merges duplicates and
     * rewrites message texts. Then every inbox message whose duel has this id is removed from the
     * live inbox list.
     */
    private void deleteFromInbox() {
        if (status == Status.Completed || status == Status.Expired) {
            List<ProfileData.Social.Message> messages = AbstractLearningGame.getInstance().getProfileManager().getActiveUserProfile().getInbox();
            String myUserId = AbstractLearningGame.getInstance().getProfileManager().getProfileUserId();
            List<Duel> inboxDuels = Duel.convertFromMessages(AbstractLearningGame.getPlatformAdapter().getInstallationId(), myUserId, messages, false);
            for (Duel inboxDuel : inboxDuels) {
                if (inboxDuel.id.equals(id)) {
                    messages.remove(inboxDuel.message);
                }
            }
        }
    }
}
