/*
 * Plays one video in an Activity whose layout is built in code. The launching Intent supplies a
 * path and four screen-fraction values, and initViews sizes and places an EglsVideoPlayer inside a
 * RelativeLayout from them. playVideo then gives the player the URI and registers this activity
 * for status callbacks. The window closes when the path is empty or cannot be parsed, or when the
 * player reports status 5. While it is open, an orientation listener flips between landscape and
 * reverse landscape to follow the device, but only when system auto-rotate is on.
 */
package com.norlavex.manager.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norlavex.manager.components.AGMTester;
import com.norlavex.support.interfaces.OnVideoPlayListener;
import com.norlavex.support.media.EglsVideoPlayer;
import com.norlavex.support.utils.AppUtil;

/**
 * 播放视频
 */

public class AGMVideoPlayActivity extends Activity implements View.OnClickListener, OnVideoPlayListener {
    // 嵌入视频播放器
    private EglsVideoPlayer mEglsVideoPlayer = null;
    // 父布局
    private RelativeLayout mRelativeLayout = null;
    //视频播放路径,scaleX，scaleY，scaleW，scaleH：视频布局的坐标和宽高相对屏幕的比例
    private String videoPath = "";
    /**
     * Fractions of the screen size, filled by initData. By default X and Y are 0 and W and H are
     * 1, which places the player at the top-left corner covering the full screen size.
     */
    private float scaleX = 0.0f;
    private float scaleY = 0.0f;
    private float scaleW = 0.0f;
    private float scaleH = 0.0f;
    /**
     * Created in setOrientation and disabled in onDestroy.
     */
    private OrientationEventListener mOrientationListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AGMTester.printDebug("AGMVideoPlayActivity -> onCreate()");
        // Order matters: initViews reads the scale values that initData loads, and playVideo uses
        // the player that initViews creates.
        initData();
        initViews();
        // An exception while starting playback (no path given) closes the player window.
        try {
            playVideo();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AGMTester.printDebug("AGMVideoPlayActivity -> onResume()");

    }

    @Override
    protected void onPause() {
        super.onPause();
        AGMTester.printDebug("AGMVideoPlayActivity -> onPause()");
        // Zero for both animations removes the transition, so the window disappears without a
        // slide or fade.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AGMTester.printDebug("AGMVideoPlayActivity -> onDestroy()");
        if (mOrientationListener != null) {
            // Stops sensor callbacks so updateOrientation is not called on a destroyed activity.
            mOrientationListener.disable();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 影片播放状态
     *
     * @param statusCode 状态码，为5时关闭播放窗口
     */
    @Override
    public void onStatus(int statusCode) {
        AGMTester.printDebug("AGMVideoPlayActivity -> onStatus():statusCode = " + statusCode);
        if (statusCode == 5) {
            finish();
        }
    }

    // 设置视频播放器路径
    private void playVideo() {

        Uri uri = Uri.parse(videoPath);
        // An empty path extra parses to an empty URI and takes the else branch. A missing extra
        // leaves videoPath null, and Uri.parse throws on null.
        if (uri != null && !uri.toString().isEmpty()) {
            mEglsVideoPlayer.setVideoUri(uri);
            mEglsVideoPlayer.setOnVideoPlayListener(this);
        } else {
            //路径为空，直接关闭播放窗口
            finish();
        }


    }
    private void initData() {
        videoPath = getIntent().getStringExtra("videoPath");
        scaleX = getIntent().getFloatExtra("scaleX", 0);
        scaleY = getIntent().getFloatExtra("scaleY", 0);
        // Width and height default to 1, that is, the whole screen dimension.
        scaleW = getIntent().getFloatExtra("scaleW", 1);
        scaleH = getIntent().getFloatExtra("scaleH", 1);
    }



    // 初始化控件
    private void initViews() {
        //初始化布局
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mRelativeLayout = new RelativeLayout(this);
        mRelativeLayout.setLayoutParams(layoutParams);
        //初始化视频播放器
        mEglsVideoPlayer = new EglsVideoPlayer(this);
        // Pixel size is screen size times the fraction, truncated by the int cast. For example, on
        // a 1920x1080 screen, scaleW 0.5 and scaleH 0.5 give a 960x540 player.
        RelativeLayout.LayoutParams mediaLayoutParams = new RelativeLayout.LayoutParams(
                (int)(AppUtil.getScreenWidth(this)*scaleW), (int)(AppUtil.getScreenHeight(this)*scaleH));
        // Only the left and top margins are set. With the same screen, scaleX 0.25 and scaleY 0.1
        // put the player 480 pixels from the left and 108 from the top.
        mediaLayoutParams.setMargins((int)(AppUtil.getScreenWidth(this)*scaleX),
                (int)(AppUtil.getScreenHeight(this)*scaleY),0,0);
        mEglsVideoPlayer.setLayoutParams(mediaLayoutParams);

        mRelativeLayout.addView(mEglsVideoPlayer);
        setContentView(mRelativeLayout);

        setOrientation();
        
    }

    /**
     * 设置监听器监听方向变化的角度，横屏切换
     */
    private void setOrientation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // The listener reports device rotation in degrees from 0 to 359, or -1
            // (ORIENTATION_UNKNOWN) when the device lies flat. -1 falls outside both ranges
            // checked in updateOrientation.
            mOrientationListener = new OrientationEventListener(this) {
                @Override
                public void onOrientationChanged(int rotation) {
                    updateOrientation(rotation);
                }
            };
            // 判断是否支持
            if (mOrientationListener.canDetectOrientation()) {
                // If the sensor cannot report orientation, the listener is created but never
                // enabled, so the window keeps its orientation.
                mOrientationListener.enable();
            }
        }
    }

    private void updateOrientation(int rotation) {
        // The system setting is read on every callback, so turning auto-rotate off takes effect at
        // once. 0, which is also the fallback when the setting is missing, means the sensor is
        // ignored.
        int autoRotate = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        if (autoRotate == 0) {
            return;
        }else {
            // 系统开启自动旋转时，根据重力感应在横屏与反向横屏之间切换
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                // Example: in LANDSCAPE, a reading of 90 switches to REVERSE_LANDSCAPE; in
                // REVERSE_LANDSCAPE, 270 switches back. Readings outside these two 40-degree
                // windows, or any other requested orientation, change nothing, so this code never
                // moves the window to portrait.
                if (rotation >= 70 && rotation <= 110) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                if (rotation >= 250 && rotation <= 290) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        }
    }
}
