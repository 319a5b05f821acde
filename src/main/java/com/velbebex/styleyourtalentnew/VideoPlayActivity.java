/*
 * Streams one video in a VideoView with playback controls, starting as soon as the screen is
 * created.
 */
package com.velbebex.styleyourtalentnew;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video whose URL the caller stored as VPATH.
 */
public class VideoPlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_play);
		String videoPath = getSharedPreferences("USER", MODE_PRIVATE).getString("VPATH", "");
		VideoView videoPlay = (VideoView) findViewById(R.id.videoPlay);
		// The MediaController supplies play, pause and seek controls attached to this video.
		videoPlay.setMediaController(new MediaController(this));
		videoPlay.setVideoURI(Uri.parse(videoPath));
		videoPlay.start();
	}
}
