/*
 * Adds a horizontal ProgressBar to the view, pinned to the bottom centre with 32dp margins at the
 * sides and bottom, and passes each setProgress value on to it. The first value of 100 or more
 * marks the animation finished and notifies the listener inherited from AnimView.
 */
package com.norlavex.support.anim.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Splash view: its background with a horizontal progress bar (0-100) near the bottom. Reaching
 * 100 finishes the animation once.
 */
public class FanSplashView extends AnimView {

    private ProgressBar mProgressBar;
    private boolean isFinished = false;

    public FanSplashView(Activity activity) {
        super(activity);

        mProgressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Converts 32dp to pixels; for example, a density of 2.0 gives a 64px margin.
        int margin = (int) (activity.getResources().getDisplayMetrics().density * 32);
        params.setMargins(margin, 0, margin, margin);
        addView(mProgressBar, params);
    }

    /**
     * @param percent 0-100
     */
    public void setProgress(int percent) {
        mProgressBar.setProgress(percent);

        // isFinished stops later calls at 100 from firing again. It is set even when no listener
        // is attached, so a listener added afterwards is not called.
        if (percent >= 100 && !isFinished) {
            isFinished = true;
            if (mOnAnimFinishListener != null) {
                mOnAnimFinishListener.onFinished();
            }
        }
    }
}
