package com.ixrefen.scienceengine;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.facebook.LoginActivity;
import com.ixrefen.scienceengine.app.services.ISocial;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowAndroidGraphics.class)
public class SocialAndroidFacebookTest {
	@Test
	public void publishingAPhotoWithNoSessionAsksForTheLogin() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().resume().get();
		ISocial social = AbstractLearningGame.getPlatformAdapter().getSocial();

		social.publishPhoto("My circuit", Gdx.files.external("snapshots/1.png"), new IDoneCallback<Boolean>() {
			@Override
			public void done(Boolean success) {
			}
		});

		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Facebook's login screen starts, with its own layout, for the game that asked (installing grants
		// the manifest's INTERNET permission, which its web login checks)
		shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
		ActivityController<LoginActivity> loginActivity = Robolectric.buildActivity(LoginActivity.class, login);
		shadowOf(loginActivity.get()).setCallingActivity(activity.getComponentName());
		loginActivity.setup();
		assertFalse(loginActivity.get().isFinishing());
		assertNotNull(loginActivity.get().findViewById(com.facebook.android.R.id.com_facebook_login_activity_progress_bar));
		// the photo is posted once the session opens
		SocialAndroidFacebook.PendingAction pending = ((SocialAndroidFacebook) social).getPendingAction();
		assertEquals(SocialAndroidFacebook.PendingAction.Type.POST_PHOTO, pending.type);
		assertEquals("snapshots/1.png", pending.photofileName);
	}
}
