/*
 * Holds installation-wide fields as public members for libGDX Json. Access checks walk the topic
 * tree upward through purchasedSkus, and addUserId grows userIds by copying.
 */
package com.ixrefen.scienceengine.app.services;

import com.ixrefen.scienceengine.Topic;

import java.util.ArrayList;

/**
 * What belongs to this installation rather than to a user (written with libGDX Json): its users,
 * the last sync with the server, its school registration and the items bought on it.
 */
public class InstallProfile {
    /**
     * Empty rather than null until assigned.
     */
    public String installationId = "";
    /** Ids of the users of this installation; the ProfileManager keeps a profile under each. */
    public String[] userIds = new String[0];
    /** The user id last active. */
    public String activeUserId;
    /** Epoch ms of the server's copy at the last sync; 0 on a fresh install. */
    public long lastUpdated;
    public boolean registered;
    public String registeredUserId;
    public long promoExpiryMs;
    /** Skus the store says are owned on this installation. */
    public ArrayList<String> purchasedSkus = new ArrayList<String>();

    public String[] getUserIds() {
        return userIds;
    }

    /**
     * Replaces the array outright, without the duplicate check that addUserId makes.
     */
    public void testSetUserIds(String[] userIds) {
        this.userIds = userIds;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public boolean isRegistered() {
        return registered;
    }

    public String getRegisteredUserId() {
        return registeredUserId;
    }

    public long getPromoExpiryMs() {
        return promoExpiryMs;
    }

    /** Access is granted when the topic, or a topic above it, was bought. */
    public boolean isAccessGranted(Topic topic) {
        // Walks up through parents, so buying Electricity opens ElectricCircuits, while buying
        // ElectricCircuits does not open Electricity.
        for (Topic t = topic; t != null; t = t.getParent()) {
            if (purchasedSkus.contains(t.name())) return true;
        }
        return false;
    }

    /**
     * A duplicate id is ignored; otherwise the array is copied one longer with the new id last,
     * e.g. [a, b] plus c gives [a, b, c].
     */
    void addUserId(String userId) {
        for (String id : userIds) {
            if (id.equals(userId)) return;
        }
        String[] newUserIds = new String[userIds.length + 1];
        System.arraycopy(userIds, 0, newUserIds, 0, userIds.length);
        newUserIds[userIds.length] = userId;
        userIds = newUserIds;
    }
}
