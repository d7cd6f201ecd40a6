// Stand-in for android-youtube-player's DefaultPlayerUiController (custom-ui module,
// com.pierfrancescosoffritti.androidyoutubeplayer.core.customui); the served core library lacks custom-ui.
// A plain stand-in: its root view is an empty FrameLayout laid over the player, without controls, so the
// show/enable settings have nothing to hide or show.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.customui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class DefaultPlayerUiController {
    private final FrameLayout rootView;

    public DefaultPlayerUiController(YouTubePlayerView youTubePlayerView, YouTubePlayer youTubePlayer) {
        // The player argument is ignored, whereas the library's controller wires its buttons and
        // seek bar to that player.
        rootView = new FrameLayout(youTubePlayerView.getContext());
        rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public DefaultPlayerUiController showMenuButton(boolean show) {
        return this;
    }

    public DefaultPlayerUiController showVideoTitle(boolean show) {
        return this;
    }

    public DefaultPlayerUiController showYouTubeButton(boolean show) {
        return this;
    }

    public DefaultPlayerUiController showFullscreenButton(boolean show) {
        return this;
    }

    public DefaultPlayerUiController showPlayPauseButton(boolean show) {
        return this;
    }

    public DefaultPlayerUiController showSeekBar(boolean show) {
        return this;
    }

    public DefaultPlayerUiController enableLiveVideoUi(boolean enable) {
        return this;
    }

    public View getRootView() {
        return rootView;
    }
}
