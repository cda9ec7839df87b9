/*
 * Frame holding one full-size TextureVideoView that toggles playback on a tap: a tap while playing
 * stops it, otherwise it starts. setVideoUrl stops any current playback before the path changes,
 * so the old player is released first.
 */
package com.zc.molihealth.ui.circle.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zc.molihealth.ui.circle.widgets.videolist.widget.TextureVideoView;

/**
 * 圈子动态中的视频区：点击开始/停止播放
 */
public class CircleVideoView extends FrameLayout implements View.OnClickListener {

    private final TextureVideoView videoView;

    public CircleVideoView(Context context) {
        this(context, null);
    }

    public CircleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new TextureVideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The whole frame receives clicks, not the inner video view.
        setOnClickListener(this);
    }

    public void setVideoUrl(String url) {
        // Releases the current player so it does not keep playing the previous video.
        videoView.stop();
        videoView.setVideoPath(url);
    }

    public TextureVideoView getVideoView() {
        return videoView;
    }

    @Override
    public void onClick(View v) {
        if (videoView.isPlaying()) {
            videoView.stop();
        } else {
            videoView.start();
        }
    }
}
