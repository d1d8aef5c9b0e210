/*
 * Builds a full-screen VideoView in code, attaches playback controls and starts the video named by
 * the intent's path extra.
 */
package com.belvolix.videodownload.mydown;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/* Plays the file or url in the extra "path". */
public class PlayVideoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        // Calling start before the video is prepared is allowed; playback begins once preparation
        // ends.
        videoView.start();
    }
}
