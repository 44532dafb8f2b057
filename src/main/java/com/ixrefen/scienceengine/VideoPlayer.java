/*
 * Full-screen activity that plays the video at the path given in the intent's FileName extra, with
 * standard media controls, and finishes itself when playback ends.
 */
package com.ixrefen.scienceengine;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayer extends Activity implements MediaPlayer.OnCompletionListener {
    private VideoView mVideoView;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

    	// The extra holds a file path that is passed unchanged to setVideoPath.
    	String videoFileName = getIntent().getExtras().getString("com.ixrefen.scienceengine.FileName");
        setContentView(R.layout.videoplayer);
        mVideoView = (VideoView) findViewById(R.id.videoview);
        mVideoView.setVideoPath(videoFileName);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnCompletionListener(this);
        // Playback begins right away, without waiting for user input.
        mVideoView.start();
    }

	/**
	 * Finishing on completion removes this activity and returns the user to the screen that
	 * launched it.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Close after video done.
		super.finish();		
	}
}
