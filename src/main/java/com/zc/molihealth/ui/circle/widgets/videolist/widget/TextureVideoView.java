/*
 * Plays the video at a stored path with a MediaPlayer that draws onto this view's surface. The
 * view listens to its own surface texture, so the Surface exists only between the available and
 * destroyed callbacks. start does nothing outside that window or before a path is set. Each start
 * releases any earlier player and prepares a new one asynchronously, and playback begins once it
 * is prepared. Completion, stop and surface teardown all release the player and send onPlayStop.
 */
package com.zc.molihealth.ui.circle.widgets.videolist.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.zc.molihealth.ui.circle.widgets.videolist.listener.VideoPlaybackListener;

/**
 * 在 TextureView 上用 MediaPlayer 播放一个视频，状态交给 VideoPlaybackListener
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Non-null only between start and the next stop; isPlaying depends on this.
     */
    private MediaPlayer player;
    private Surface surface;
    private String videoPath;
    private VideoPlaybackListener listener;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) {
        // Only stores the path; playback needs a later start call.
        videoPath = path;
    }

    public void setPlaybackListener(VideoPlaybackListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void start() {
        if (videoPath == null || surface == null) {
            return;
        }
        // Releases any earlier player first, so this view holds at most one.
        stop();
        player = new MediaPlayer();
        try {
            player.setDataSource(videoPath);
            player.setSurface(surface);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback begins here and not in start, because prepareAsync returns before
                    // the media is ready.
                    mp.start();
                    if (listener != null) {
                        listener.onPrepared(mp);
                        listener.onPlayStart();
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion releases the player the same way stop does, so replaying needs a
                    // new start.
                    stop();
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            // A setup failure releases the half-built player and passes the exception message to
            // the listener.
            player.release();
            player = null;
            if (listener != null) {
                listener.onVideoError(e.getMessage());
            }
        }
    }

    public void stop() {
        if (player != null) {
            // onPlayStop fires only when a player existed, so repeated stops send it once.
            player.release();
            player = null;
            if (listener != null) {
                listener.onPlayStop();
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Stops before releasing the surface so the player no longer draws to it; returning true
        // lets the view release the texture itself.
        stop();
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
