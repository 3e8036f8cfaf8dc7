/*
 * Shows the how-to-play text from shared storage in the plain info layout, together with a YouTube
 * video whose id is stored under "youtube_video". The player view is registered as a lifecycle
 * observer so it follows the activity's lifecycle. The video is loaded only after the player
 * reports that it is ready. Back calls Finish.
 */
package com.brilavo.Info;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.activity.OnBackPressedCallback;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.brilavo.MainActivity;
import com.brilavo.R;

public class Info_How extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_terms);

        YouTubePlayerView yt = findViewById(R.id.yt);
        yt.setVisibility(View.VISIBLE);
        // As a lifecycle observer, the player view follows the activity's lifecycle.
        getLifecycle().addObserver(yt);
        yt.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                try {
                    // Starts playback from 0 seconds. Any failure to read the id or to load is
                    // ignored, leaving the player empty.
                    youTubePlayer.loadVideo(MainActivity.getShared("youtube_video"), 0.0F);
                } catch (Exception e) {
                }
            }
        });

        tv(R.id.heading).setText(Html.fromHtml("How to Play"));
        // The stored HTML is followed by a line break and a pointer to the video.
        tv(R.id.cntnt).setText(Html.fromHtml(getShared("HOW TO USE") + "<br><br>Instructions are also available in below video."));

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Finish();
            }
        });
    }

}
