/*
 * Holds one contest participant: id, name, avatar, score, last-played time, per-question result
 * bytes and turn state, where a new rival starts with result MyTurn.
 */
package com.ixrefen.scienceengine.app.contest;

import com.ixrefen.scienceengine.app.contest.ContestData.Result;

/**
 * A participant in a contest.
 *
 */
public class Rival {
    public int lastPlayedInSeconds;
    public byte[] resultSeconds;
    public int score;
    public String id, name;
    public int avatarId;
    public Result result;
    public Rival() {}
    public Rival(String id, String name, int avatarId) {
      this.id = id;
      this.name = name;
      this.avatarId = avatarId;
      this.result = Result.MyTurn;
    }
    /**
     * Equality and hashing use only id, so rivals match by id regardless of score or results.
     */
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj instanceof Rival) {
            Rival other = (Rival) obj;
            equals = this.id.equals(other.id);
        }
        return equals;
    }
    
    public int hashCode() {
        return id.hashCode();
    }
}
