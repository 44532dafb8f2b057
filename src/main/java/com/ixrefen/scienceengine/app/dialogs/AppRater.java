/*
 * Decides whether to show the rating prompt from the active profile's launch count and its
 * rater-next-launch mark, then updates the mark from the answer. Rating sets -1, which stops all
 * asking; "later" moves the mark five launches past the current count.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileManager;
import com.ixrefen.scienceengine.app.utils.Platform;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

/**
 * Asks a user of a store app, once enough launches have passed, to rate the game in the store:
 * first at the 5th launch, after "later" again 5 launches on, never after rating; at most once
 * a run.
 */
public class AppRater {
	private static final int LAUNCHES_UNTIL_PROMPT = 5;
	/**
	 * Static, so only a process restart resets it; it is set as soon as the dialog is shown,
	 * whatever the answer.
	 */
	private static boolean askedThisRun;

	public static boolean shouldShowRaterDialog(Stage stage, ProfileManager profileManager) {
		Platform platform = AbstractLearningGame.getPlatformAdapter().getPlatform();
		if (askedThisRun || (platform != Platform.Android && platform != Platform.IOS)) return false;
		Profile profile = profileManager.getActiveUserProfile();
		int nextLaunch = profile.getRaterNextLaunch();
		// Example: mark 0 and launch count 5 give true; after "later" at 5 the mark is 10, so
		// launches 6 to 9 give false. It also needs no other MessageDialog to be open.
		return nextLaunch >= 0 && profile.getLaunchCount() >= Math.max(nextLaunch, LAUNCHES_UNTIL_PROMPT)
				&& stage.getRoot().findActor(MessageDialog.NAME) == null;
	}

	public static void showRaterDialog(Stage stage, ProfileManager profileManager) {
		askedThisRun = true;
		final Profile profile = profileManager.getActiveUserProfile();
		new MessageDialog(AbstractLearningGame.getInstance().getSkin(),
				"AppRater.Title", AbstractLearningGame.getMsg().getMessage("AppRater.Message"),
				"AppRater.Rate", "AppRater.Later", new IDoneCallback<Boolean>() {
			@Override
			public void done(Boolean rate) {
				if (rate) {
					profile.setRaterNextLaunch(-1);
					AbstractLearningGame.getPlatformAdapter().updateApp();
				} else {
					profile.setRaterNextLaunch(profile.getLaunchCount() + LAUNCHES_UNTIL_PROMPT);
				}
				profile.save();
			}
		}).show(stage);
	}
}
