/*
 * Answers feature-switch questions from product.properties, which is loaded once at construction.
 * Every query re-parses the stored string, so any value other than "true" in any case reads as
 * false, and a missing key takes the given default. Some defaults are computed on each call from
 * the dev-mode settings or the platform adapter, so they can change while the file stays the same.
 */
package com.ixrefen.scienceengine.app.services;

import com.ixrefen.scienceengine.AbstractLearningGame;

import java.io.InputStream;
import java.util.Properties;

/**
 * The feature switches of this product (build variant). They come from product.properties on the
 * class path; a switch missing there takes the default below. The multi-user variant is on with
 * the setting scienceengine.multiUser (DevMode); it onboards, ending on the login card, at every start.
 */
public class Product {
    private final Properties properties = new Properties();

    public Product() {
        try (InputStream in = Product.class.getResourceAsStream("/product.properties")) {
            if (in != null) {
                // A missing resource leaves the properties empty, so every switch takes its
                // default.
                properties.load(in);
            }
        } catch (Exception e) {
            // No settings file: the defaults apply
        }
    }

    private boolean is(String name, boolean defaultValue) {
        // For example "multiUser=yes" reads as false, because only "true" in any case parses to
        // true.
        return Boolean.parseBoolean(properties.getProperty(name, String.valueOf(defaultValue)));
    }

    /**
     * The default follows isMultiUser(), so multiUser=true in the file also turns this on unless
     * alwaysOnboarding is set itself.
     */
    public boolean alwaysOnboarding() { return is("alwaysOnboarding", isMultiUser()); }
    public boolean isMultiUser() { return is("multiUser", AbstractLearningGame.DEV_MODE.isMultiUser()); }
    public boolean supportsLanguage() { return is("language", true); }
    public boolean isFollowUserEnabled() { return is("followUser", true); }
    /** The Genius pack is sold: it is enabled only in a product that includes it. */
    public boolean isGeniusPackEnabled() { return is("geniusPack", false); }
    public boolean isTidbitEnabled() { return is("tidbit", true); }
    public boolean isDailyChallengeEnabled() { return is("dailyChallenge", true); }
    public boolean isReportsEnabled() { return is("reports", true); }
    /** Sharing needs a platform with a social network (ISocial). */
    public boolean isShareEnabled() { return is("share", AbstractLearningGame.getPlatformAdapter().supportsSocial()); }
    public boolean isMentorEnabled() { return is("mentor", true); }
    public boolean isContestOfflineEnabled() { return is("contestOffline", true); }
    public boolean isFloatingPlayers() { return is("floatingPlayers", false); }
}
