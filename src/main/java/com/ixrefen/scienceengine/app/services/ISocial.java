/*
 * Logs the user in and shares a photo or a story; each share reports its Boolean outcome through
 * its done callback.
 */
package com.ixrefen.scienceengine.app.services;

import com.badlogic.gdx.files.FileHandle;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

import java.util.Map;

/**
 * A social network the user can share to.
 */
public interface ISocial {
    void login();

    void publishPhoto(String message, FileHandle photoFile, IDoneCallback<Boolean> doneCallback);

    void postStory(String message, Map<String, String> info, IDoneCallback<Boolean> doneCallback);

    boolean isLoggedIn();

    boolean isAppInstalled();
}
