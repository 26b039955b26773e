package com.norlavex.manager.components;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norlavex.manager.views.AGMFloateMediaPlayer;
import com.norlavex.support.interfaces.OnVideoPlayListener;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.ViewUtil;

/**
 * The floating video: one AGMFloateMediaPlayer laid over the activity's root FrameLayout.
 */
public class AGMFloateMedia {

    private static AGMFloateMedia instance = null;
    private AGMFloateMediaPlayer mPlayer = null;
    private OnVideoPlayListener mOnVideoPlayListener = null;
    private boolean isVisibility = false;

    private AGMFloateMedia() {
    }

    public static synchronized AGMFloateMedia getInstance() {
        if (instance == null) {
            instance = new AGMFloateMedia();
        }
        return instance;
    }

    /**
     * Forgets a player left from an earlier activity.
     */
    public void init(Activity activity) {
        mPlayer = null;
        isVisibility = false;
    }

    public void setOnVideoPlayListener(OnVideoPlayListener listener) {
        mOnVideoPlayListener = listener;
    }

    /**
     * Builds the player for path. The scale values are fractions (0.0-1.0) of the screen: x and y
     * place its top-left corner, w and h size it. A player still shown is closed first.
     */
    public void prepare(Activity activity, String path, float scaleX, float scaleY, float scaleW, float scaleH) {
        close(activity);

        mPlayer = new AGMFloateMediaPlayer(activity, scaleW, scaleH);
        mPlayer.setX(scaleX * AppUtil.getScreenWidth(activity));
        mPlayer.setY(scaleY * AppUtil.getScreenHeight(activity));
        mPlayer.setOnVideoPlayListener(mOnVideoPlayListener);
        mPlayer.setVideoPath(path);
    }

    public void open(Activity activity) {
        FrameLayout root = ViewUtil.getRoot(activity);
        if (mPlayer == null || root == null) {
            return;
        }

        if (mPlayer.getParent() == null) {
            root.addView(mPlayer);
        }
        isVisibility = true;
    }

    public void close(Activity activity) {
        if (mPlayer != null && mPlayer.getParent() != null) {
            ((ViewGroup) mPlayer.getParent()).removeView(mPlayer);
        }
        mPlayer = null;
        isVisibility = false;
    }

    public boolean isVisibility() {
        return isVisibility;
    }
}
