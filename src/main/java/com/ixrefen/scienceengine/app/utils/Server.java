/*
 * sendToServer reads both of the profile's ids, adds the message, and hands the form to
 * Http.httpPost with a callback that does nothing, so the call returns at once and nothing comes
 * back.
 */
package com.ixrefen.scienceengine.app.utils;

import com.badlogic.gdx.Net.HttpResponse;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

/**
 * Reports to the game's server (feedback, diagnostics, info): POST {base}{path} as a form with
 * userid (the profile user id), installid and message. The answer is not used.
 */
public class Server {
    /**
     * profile must not be null, since both its ids are read before the request is made.
     */
    public static void sendToServer(Profile profile, String path, String message) {
        Http.httpPost(AbstractLearningGame.getBaseUrl(), path, new IDoneCallback<HttpResponse>() {
            @Override
            public void done(HttpResponse response) {
            }
        }, "userid", profile.getProfileUserId(), "installid", profile.getInstallationId(), "message", message);
    }
}
