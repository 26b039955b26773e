package com.norlavex.support.anim.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base of the animated views; tells its listener when the animation is over.
 */
public class AnimView extends FrameLayout {

    protected OnAnimFinishListener mOnAnimFinishListener = null;

    public AnimView(Context context) {
        super(context);
    }

    public void setOnAnimFinishListener(OnAnimFinishListener onAnimFinishListener) {
        mOnAnimFinishListener = onAnimFinishListener;
    }

    public interface OnAnimFinishListener {

        void onFinished();
    }
}
