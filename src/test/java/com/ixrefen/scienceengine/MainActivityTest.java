/*
 * Robolectric tests of MainActivity as the game's host. They check the link in the starting
 * intent, the platform adapter, and a finish followed by a fresh start while the game singleton
 * from AbstractLearningGame.getInstance() lives on in the same process. ShadowAndroidGraphics lets
 * the Android backend run with no EGL and hands pause and destroy straight to the listener.
 * startActivity and startAgain do by hand what the GL thread would do: they put the GL proxy in
 * place, run create(), resize and drive frames. Other test classes reuse the shadow and startGame.
 */
package com.ixrefen.scienceengine;

import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.ixrefen.scienceengine.app.dialogs.LaunchDialog;
import com.ixrefen.scienceengine.app.screens.HomeScreen;
import com.ixrefen.scienceengine.app.utils.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowAndroidGraphics.class)
public class MainActivityTest {
	/**
	 * Robolectric has no EGL: with this shadow the device answers that it has OpenGL ES 2.0 (libGDX
	 * asks before it makes its view). Robolectric never makes the GL surface, so the game is built
	 * but never drawn; what the GL thread does when the activity pauses or finishes is done at once.
	 */
	@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
	public static class ShadowAndroidGraphics {
		/**
		 * The AndroidGraphics object this shadow stands for. listener() reads its "app" field by
		 * reflection.
		 */
		@RealObject
		private Object graphics;

		@Implementation
		protected boolean checkGL20() {
			return true;
		}

		@Implementation
		protected void pause() {
			listener().pause();
		}

		@Implementation
		protected void destroy() {
			listener().dispose();
		}

		private ApplicationListener listener() {
			// The backend's application listener receives pause and dispose at once, on the test
			// thread.
			return ReflectionHelpers.<AndroidApplicationBase>getField(graphics, "app").getApplicationListener();
		}
	}

	/**
	 * Starts MainActivity, then the game's services as its create() does first (a GL that does
	 * nothing stands in for the one that Robolectric lacks).
	 */
	public static ILearningGame startGame() {
		startActivity();
		return AbstractLearningGame.getInstance();
	}

	private static ActivityController<MainActivity> startActivity() {
		// setup() takes the activity through create, start and resume.
		ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
		// Done after setup, so the proxy is the GL in place after the activity has set up its
		// backend.
		GdxTestSupport.stubGL();
		AbstractLearningGame.getInstance().getServices().initializeServices();
		return activity;
	}

	/** Back: the activity finishes, the process stays. */
	private static void back(ActivityController<MainActivity> running) {
		// finish() comes before the pause, as on a device, so onPause can tell an exit from a move
		// to the background.
		running.get().finish();
		running.pause().stop().destroy();
	}

	@Test
	public void buildsTheGameWithTheLinkThatStartedIt() {
		String link = "http://www.learnsite.example/science/cbse/root?tidbit";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// The manifest's intent filter must send this ACTION_VIEW link to MainActivity.
		assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name);
		Robolectric.buildActivity(MainActivity.class, intent).setup();

		// The services keep the starting intent's data string exactly as given.
		assertEquals(link, AbstractLearningGame.getInstance().getServices().getUri());
		assertEquals(Platform.Android, AbstractLearningGame.getPlatformAdapter().getPlatform());
		// the game's own files are the assets of the Android start
		assertTrue(Gdx.files.internal("messages/Messages.properties").exists());
	}

	@Test
	public void aSecondStartRunsTheOneGameWithItsAdapterAndLink() {
		// The first start has no link. back(first) destroys the activity, but the process and the
		// game singleton stay.
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		ILearningGame game = AbstractLearningGame.getInstance();
		back(first);

		String link = "learnsite://www.learnsite.example/science?tutor=1011$LightTheBulb";
		MainActivity second = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();

		// The second activity reuses the game that the first one built rather than making a new
		// one.
		assertSame(game, AbstractLearningGame.getInstance());
		assertEquals(link, game.getServices().getUri());
		// the static helpers reach the second activity's adapter
		AbstractLearningGame.getPlatformAdapter().playVideo(Gdx.files.external("videos/induction.mp4"));
		// The start shows up on the second activity's shadow, so the adapter is bound to the new
		// activity, not the destroyed one.
		assertEquals(VideoPlayer.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSecondStartOpensItsLinkAsTheColdStartDoes() throws InterruptedException {
		// Robolectric's media player knows no file: Home's music plays as a silent second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// the day's tidbit, as the last sync kept it
		RuntimeEnvironment.getApplication().getSharedPreferences("com.ixrefen.scienceengine", 0).edit()
				.putString("tidbit", "{title:\"Why is the sky blue?\",image:\"images/loading.png\"}").commit();
		ActivityController<MainActivity> first = startActivity();
		// Onboarding is marked done, so the restarts below are expected to reach HomeScreen, which
		// startAgain asserts.
		AbstractLearningGame.getInstance().getProfileManager().getActiveUserProfile().setOnboardingDone();

		ActivityController<MainActivity> second = startAgain(first, "learnsite://www.learnsite.example/science?tutor=1011$LightTheBulb");
		boolean launchDialog = false;
		// Any child of the "$CoreGroup" actor may be the LaunchDialog. The |= keeps a match found
		// earlier in the loop.
		for (Actor dialog : AbstractLearningGame.getAbstractScreen().getStage().getRoot().<Group>findActor("$CoreGroup").getChildren()) {
			launchDialog |= dialog instanceof LaunchDialog;
		}
		assertTrue(launchDialog);

		// The tidbit link on the next restart has to open "$TidbitDialog", built from the tidbit
		// stored in preferences above.
		startAgain(second, "http://www.learnsite.example/science/cbse/root?tidbit");
		assertNotNull(AbstractLearningGame.getAbstractScreen().getStage().getRoot().findActor("$TidbitDialog"));
	}

	/**
	 * Back on the running activity, then MainActivity again with the link, run as the Android host runs it: the
	 * game's create(), the surface's resize, then frames (posted runnables and render) until Home has shown a while.
	 */
	private static ActivityController<MainActivity> startAgain(ActivityController<MainActivity> running, String link)
			throws InterruptedException {
		back(running);
		ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
		// Set again after this activity's setup and before create() builds anything that draws.
		GdxTestSupport.stubGL();
		AbstractLearningGame game = (AbstractLearningGame) AbstractLearningGame.getInstance();
		// create() and resize() are called directly because Robolectric never makes the surface
		// whose callbacks would run them.
		game.create();
		game.resize(Gdx.graphics.getDisplayMode().width, Gdx.graphics.getDisplayMode().height);
		// postRunnable adds to this list. Each frame copies it and clears it before running the
		// copies, so runnables posted during a frame wait for the next one.
		Array<Runnable> posted = ((AndroidApplicationBase) Gdx.app).getRunnables();
		// loading goes on in the asset manager's thread
		for (int frame = 0, homeFrames = 0; frame < 2000 && homeFrames < 20; frame++) {
			Runnable[] now = posted.toArray(Runnable.class);
			posted.clear();
			for (Runnable runnable : now) runnable.run();
			game.render();
			if (game.getScreen() instanceof HomeScreen) homeFrames++;
			Thread.sleep(2);
		}
		// Passes whenever Home is the screen at the end, even if the loop ran out of frames first.
		assertTrue(game.getScreen() instanceof HomeScreen);
		return next;
	}
}
