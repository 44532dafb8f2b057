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
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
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
		// the photo is posted once the session opens
		SocialAndroidFacebook.PendingAction pending = ((SocialAndroidFacebook) social).getPendingAction();
		assertEquals(SocialAndroidFacebook.PendingAction.Type.POST_PHOTO, pending.type);
		assertEquals("snapshots/1.png", pending.photofileName);
	}
}
