/*
 * Callbacks for a video player's life cycle: prepared, started, stopped, and error with a message,
 * plus access to the player view.
 */
package com.zc.molihealth.ui.circle.widgets.videolist.listener;

import android.media.MediaPlayer;

import com.zc.molihealth.ui.circle.widgets.videolist.widget.TextureVideoView;

/**
 * 视频播放状态回调
 */
public interface VideoPlaybackListener {
    void onPrepared(MediaPlayer mp);

    void onPlayStart();

    void onPlayStop();

    void onVideoError(String errorMes);

    TextureVideoView getVideoView();
}
