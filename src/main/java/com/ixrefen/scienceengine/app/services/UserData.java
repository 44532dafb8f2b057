/*
 * Holds one other user's public data, read from JSON whose keys are these field names.
 */
package com.ixrefen.scienceengine.app.services;

/**
 * Public data of another user, as the server (leader boards, referrals) and the presence channel
 * (Pusher user info) send it: the JSON keys are these field names.
 */
public class UserData {
    public String userId;
    public String name;
    /**
     * Lower-case `avatarid` matches the JSON key, while the getter is named `getAvatarId`.
     */
    public int avatarid;
    /** Epoch milliseconds of the user's first launch. */
    public double dateFirstLaunch;
    public float score;
    public long createdTimeInSeconds;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public int getAvatarId() {
        return avatarid;
    }

    public double getDateFirstLaunch() {
        return dateFirstLaunch;
    }

    public int compareScore(UserData that) {
        // Orders by score, lowest first. `Float.compare` places NaN above every number and -0.0
        // below 0.0.
        return Float.compare(score, that.score);
    }

    @Override
    public String toString() {
        return name;
    }
}
