/*
 * Carries the day's tidbit as read from the server's JSON, with fields named as the JSON keys.
 */
package com.ixrefen.scienceengine.app.services;

import java.util.ArrayList;
import java.util.List;

/**
 * The day's tidbit as the server sends it (in the profile sync answer): a fact, video or page with
 * an image, the daily challenge's questions, the latest app version and the experiments switched
 * on.
 */
public class TidbitData {
    public enum Type {Text, Image, Video, Webpage}

    public static class Experiment {
        public enum Names {referrals, followme}
    }

    /** Key of the daily challenge and its scores. */
    public int id;
    /**
     * Text unless the server names another type.
     */
    public Type type = Type.Text;
    public String title;
    public String description;
    public String url;
    /** The image: an http(s) url, or a path the game resolves (internal, then class path). */
    public String image;
    public String latestVersion;
    /**
     * No default value, so it stays null when the answer does not contain it.
     */
    public List<String> challengeTutors;
    /**
     * Starts empty, so code can read it without a null check when none are switched on.
     */
    public ArrayList<Experiment.Names> experiments = new ArrayList<Experiment.Names>();
}
