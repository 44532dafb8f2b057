package com.ixrefen.scienceengine;

import android.content.Intent;
import android.net.Uri;

import com.ixrefen.scienceengine.app.utils.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowAndroidGraphics.class)
public class MainActivityTest {
	/**
	 * Robolectric has no EGL: with this shadow the device answers that it has OpenGL ES 2.0 (libGDX
	 * asks before it makes its view). Robolectric never makes the GL surface, so the game is built
	 * but never drawn.
	 */
	@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
	public static class ShadowAndroidGraphics {
		@Implementation
		protected boolean checkGL20() {
			return true;
		}
	}

	@Test
	public void buildsTheGameWithTheLinkThatStartedIt() {
		String link = "http://www.learnsite.example/science/cbse/root?tidbit";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setData(Uri.parse(link));
		Robolectric.buildActivity(MainActivity.class, intent).create();

		assertEquals(link, AbstractLearningGame.getInstance().getServices().getUri());
		assertEquals(Platform.Android, AbstractLearningGame.getPlatformAdapter().getPlatform());
	}
}
