/*
 * Builds the Android host for the game. It wires the social object to a UiLifecycleHelper and
 * restores a share that was pending when the activity was last saved. It describes the device by
 * its ANDROID_ID and screen pixels, and hands an AndroidPlatformAdapter to the game before
 * initialize() starts it. Each lifecycle callback after that calls the superclass first, then
 * forwards to the helper; onDestroy also releases the adapter's speech engine.
 */
package com.ixrefen.scienceengine;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.facebook.UiLifecycleHelper;
import com.ixrefen.scienceengine.android.AndroidPlatformAdapter;
import com.ixrefen.scienceengine.app.utils.Device;

/**
 * The Android start: runs the game with the link of the intent that started the activity (a
 * learnsite link, or the tidbit link of a TidbitAlarm notification) and keeps Facebook's session
 * helper in step with the activity.
 */
public class MainActivity extends AndroidApplication {
	private SocialAndroidFacebook social;
	private UiLifecycleHelper facebookHelper;
	private AndroidPlatformAdapter platformAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		social = new SocialAndroidFacebook(this);
		// The helper reports session changes to social.callback; social then receives the helper
		// so its own calls can use it.
		facebookHelper = new UiLifecycleHelper(this, social.callback);
		facebookHelper.onCreate(savedInstanceState);
		social.setFacebookHelper(facebookHelper);
		if (savedInstanceState != null && savedInstanceState.containsKey(SocialAndroidFacebook.PENDING_ACTION_BUNDLE_KEY)) {
			// The array order (type name, then message, then photo file name) must match what
			// onSaveInstanceState writes; valueOf throws if the saved type name is not a constant.
			String[] saved = savedInstanceState.getStringArray(SocialAndroidFacebook.PENDING_ACTION_BUNDLE_KEY);
			SocialAndroidFacebook.PendingAction pendingAction = new SocialAndroidFacebook.PendingAction(
					SocialAndroidFacebook.PendingAction.Type.valueOf(saved[0]));
			pendingAction.message = saved[1];
			pendingAction.photofileName = saved[2];
			social.setPendingAction(pendingAction);
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Device device = new Device(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID),
				metrics.widthPixels, metrics.heightPixels);
		platformAdapter = new AndroidPlatformAdapter(this, device, social);
		// Creating the speech engine now gives it time to initialise before the game first speaks.
		platformAdapter.provisionSpeech();
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		// One game runs in the process (its static helpers reach the first one built): started again
		// after the activity before was finished, it runs on with this activity's adapter and link.
		String uri = getIntent().getDataString();
		ILearningGame game = AbstractLearningGame.getInstance();
		if (game == null) {
			game = new ScienceGame(uri, platformAdapter);
		} else {
			game.setPlatformAdapter(platformAdapter);
			game.setUri(uri);
		}
		initialize(game, config);
	}

	/**
	 * A link that reaches the running game (say a tapped tidbit notification) opens its screen.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent() calls see this link instead of the one that created
		// the activity.
		setIntent(intent);
		final String uri = intent.getDataString();
		// gotoScreen goes through postRunnable so that it runs on the game's render thread, not on
		// the UI thread that calls onNewIntent.
		postRunnable(new Runnable() {
			@Override
			public void run() {
				AbstractLearningGame.getInstance().gotoScreen(uri, null);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		facebookHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		facebookHelper.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		facebookHelper.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// social.dialogCallback receives the results of share dialogs that the helper launched.
		facebookHelper.onActivityResult(requestCode, resultCode, data, social.dialogCallback);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		facebookHelper.onSaveInstanceState(outState);
		SocialAndroidFacebook.PendingAction pendingAction = social.getPendingAction();
		outState.putStringArray(SocialAndroidFacebook.PENDING_ACTION_BUNDLE_KEY, new String[] {
				pendingAction.type.name(), pendingAction.message, pendingAction.photofileName });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		facebookHelper.onDestroy();
		// Shuts down the speech engine; a later activity builds a new adapter in onCreate.
		platformAdapter.dispose();
	}
}
