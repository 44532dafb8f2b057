/*
 * Checks the path from the adapter's playVideo to the VideoPlayer activity. A bare Activity plays
 * the game's part, and the intent the adapter starts from it is run as a VideoPlayer. Its
 * VideoView must hold the file's absolute path and be started, and firing the completion listener
 * must finish the activity. libGDX itself is never started here.
 */
package com.ixrefen.scienceengine;

import android.app.Activity;
import android.widget.VideoView;

import com.badlogic.gdx.files.FileHandle;
import com.ixrefen.scienceengine.android.AndroidPlatformAdapter;
import com.ixrefen.scienceengine.app.utils.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
	@Test
	public void playsTheFileAndFinishesOnCompletion() {
		Activity game = Robolectric.buildActivity(Activity.class).create().get();
		File video = new File("videos/induction.mp4");
		new AndroidPlatformAdapter(game, new Device("device", 1024, 768), null).playVideo(new FileHandle(video));

		// The intent the adapter started from the bare activity is what builds the player.
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, shadowOf(game).getNextStartedActivity())
				.create().start().resume().get();
		ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.videoview));
		// The relative file videos/induction.mp4 arrives resolved against the working directory,
		// as File.getAbsolutePath gives it.
		assertEquals(video.getAbsolutePath(), videoView.getVideoPath());
		assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());

		// The completion listener gets a null MediaPlayer, so finishing must not depend on its
		// argument.
		videoView.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}
}
