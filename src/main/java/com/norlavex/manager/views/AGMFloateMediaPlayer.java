/*
 * A layout holding an EglsVideoPlayer, sized as fractions of the space its parent offers. It
 * forwards the video URI or path and a playback listener to that player. Dragging is switched off
 * and every touch is consumed.
 */
package com.norlavex.manager.views;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norlavex.support.interfaces.OnVideoPlayListener;
import com.norlavex.support.media.EglsVideoPlayer;
import com.norlavex.support.views.EglsFloateLayout;

/**
 * 视频播放框
 */
public class AGMFloateMediaPlayer extends EglsFloateLayout {

    // 视频播放器
    private EglsVideoPlayer evpFloateMediaPlayer;

    // 默认视频位置和大小（0.0-1.0）
    private float scaleX = 0.0f;
    private float scaleY = 0.0f;
    private float scaleW = 1.0f;
    private float scaleH = 1.0f;
    private int width;
    private int height;
    private boolean isDownVideo = false;

    /**
     * The same fractions size both this layout, in onMeasure, and the inner player.
     */
    public AGMFloateMediaPlayer(Context context, float scaleW, float scaleH) {
        super(context);
        this.scaleW = scaleW;
        this.scaleH = scaleH;

        setLayoutParams(getParams());
        evpFloateMediaPlayer = new EglsVideoPlayer(context, scaleW, scaleH);
        addView(evpFloateMediaPlayer);
        setEnableMove(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch, so views behind the video receive none.
        super.onTouchEvent(event);
        if (event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (isMoving()) {
                    }
                    break;
            }
        }

        return true;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // getDefaultSize gives the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED, so an
        // unbounded parent yields 0. For example, an exact 1920 width with scaleW 0.5 gives 960;
        // the cast truncates fractions.
        width = (int) (getDefaultSize(0, widthSpec) * scaleW);
        height = (int) (getDefaultSize(0, heightSpec) * scaleH);
        setMeasuredDimension(width, height);
    }

    public void setVideoUri(Uri uri) {
        if (evpFloateMediaPlayer != null) {
            evpFloateMediaPlayer.setVideoUri(uri);
        }
    }

    public void setVideoPath(String path) {
        if (evpFloateMediaPlayer != null) {
            // The path is turned into a Uri with Uri.parse and then takes the same route as
            // setVideoUri.
            setVideoUri(Uri.parse(path));
        }
    }

    public void setCenterControllerVisibility(int visibility) {
        evpFloateMediaPlayer.setCenterControllerVisibility(visibility);
    }

    public void setOnVideoPlayListener(OnVideoPlayListener onVideoPlayListener) {
        if (evpFloateMediaPlayer != null) {
            evpFloateMediaPlayer.setOnVideoPlayListener(onVideoPlayListener);
        }
    }

    private FrameLayout.LayoutParams getParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        params.gravity = Gravity.START | Gravity.TOP;
        return params;
    }

}
