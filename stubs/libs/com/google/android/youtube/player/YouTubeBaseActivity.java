// Stand-in for the YouTube Android Player API's YouTubeBaseActivity: the activity that hosts YouTubePlayerViews;
// it pauses their players when it pauses and releases them when it is destroyed.
package com.google.android.youtube.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class YouTubeBaseActivity extends Activity {
    private final List<YouTubePlayerView> playerViews = new ArrayList<>();

    void addPlayerView(YouTubePlayerView view) {
        if (!playerViews.contains(view)) {
            playerViews.add(view);
        }
    }

    @Override
    protected void onPause() {
        for (YouTubePlayerView view : playerViews) {
            view.pausePlayer();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (YouTubePlayerView view : playerViews) {
            view.releasePlayer();
        }
        playerViews.clear();
        super.onDestroy();
    }
}
