/*
 * Checks that tapping Share's screenshot item with no Facebook session sends the player to
 * Facebook's LoginActivity and leaves a photo post waiting. The game is built as in
 * MainActivityTest: setup, the GL proxy, then create() by hand. A ShareDialog is shown on the
 * current screen's stage, and a touch-down is fired at its "ScreenShot" actor. The intent started
 * for a result is then run as a real LoginActivity with the game activity as its caller. Last, the
 * social adapter's pending action is read.
 */
package com.ixrefen.scienceengine;

import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.facebook.LoginActivity;
import com.ixrefen.scienceengine.app.dialogs.ShareDialog;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowAndroidGraphics.class)
public class SocialAndroidFacebookTest {
	@Test
	public void sharingWithNoSessionAsksForTheLogin() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GdxTestSupport.stubGL();
		AbstractLearningGame game = (AbstractLearningGame) AbstractLearningGame.getInstance();
		// create() is called by hand because no GL surface, and so no callback, ever comes.
		game.create();
		// The Android start has a social network, so the menu offers Share
		assertTrue(game.getProduct().isShareEnabled());
		AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
		// Built and shown directly on the current screen's stage rather than opened through the
		// menu.
		ShareDialog shareDialog = new ShareDialog(null, screen.getStage(), screen.getSkin());
		shareDialog.show(screen.getStage());
		Actor share = shareDialog.findActor("ScreenShot");
		InputEvent touch = new InputEvent();
		touch.setType(InputEvent.Type.touchDown);
		// Only touchDown is fired, with no touchUp after it, so the share has to start from that
		// one event for the login to follow.
		share.fire(touch);

		// Started for a result, so the login screen can reply to the game activity.
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Facebook's login screen starts, with its own layout, for the game that asked (installing grants
		// the manifest's INTERNET permission, which its web login checks)
		shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
		ActivityController<LoginActivity> loginActivity = Robolectric.buildActivity(LoginActivity.class, login);
		// The caller is set before setup, so the login screen has a caller and is not finishing,
		// as the next assert checks.
		shadowOf(loginActivity.get()).setCallingActivity(activity.getComponentName());
		loginActivity.setup();
		assertFalse(loginActivity.get().isFinishing());
		assertNotNull(loginActivity.get().findViewById(com.facebook.android.R.id.com_facebook_login_activity_progress_bar));
		// the photo is posted once the session opens
		SocialAndroidFacebook.PendingAction pending = ((SocialAndroidFacebook) AbstractLearningGame.getPlatformAdapter().getSocial()).getPendingAction();
		assertEquals(SocialAndroidFacebook.PendingAction.Type.POST_PHOTO, pending.type);
		// A photo file name ending in .png is kept for the post.
		assertTrue(pending.photofileName.endsWith(".png"));
	}
}
