/*
 * Wraps a VideoView that fills the player and adds a Button centred over it. Clicking the button
 * pauses or resumes playback and flips its label. When the video ends, the completion listener
 * resets the label to "Play" and reports status 5 to the listener if one is set. onMeasure scales
 * the size the parent offers by scaleW and scaleH, then measures the children exactly inside that
 * box. Both views are created in the constructors, so setVideoUri can be called at any point after
 * construction.
 */
package com.norlavex.support.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.norlavex.support.interfaces.OnVideoPlayListener;

/**
 * A video view with a small centre button that pauses and resumes playback. The listener gets
 * status 5 when the video has played to its end.
 */
public class EglsVideoPlayer extends FrameLayout {

    /**
     * This is the only status sent to OnVideoPlayListener.onStatus, and it is sent from the
     * completion listener.
     */
    private static final int STATUS_COMPLETED = 5;

    private VideoView mVideoView;
    private Button btnCenterController;
    /**
     * Stays null until setOnVideoPlayListener is called; without a listener, completion only
     * resets the button label.
     */
    private OnVideoPlayListener mOnVideoPlayListener = null;

    // Fractions of the size the parent offers; 1.0 fills it.
    private float scaleW = 1.0f;
    private float scaleH = 1.0f;

    public EglsVideoPlayer(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * The player takes scaleW x scaleH of the size its parent offers.
     */
    public EglsVideoPlayer(Context context, float scaleW, float scaleH) {
        super(context);
        this.scaleW = scaleW;
        this.scaleH = scaleH;
        initViews(context);
    }

    /**
     * Runs from both constructors, after the scale fields are set. The VideoView is added first,
     * so the button, added second, draws on top of it in the FrameLayout.
     */
    private void initViews(Context context) {
        mVideoView = new VideoView(context);
        addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        btnCenterController = new Button(context);
        btnCenterController.setText("Pause");
        btnCenterController.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label shows the action the next click will take: after pausing it reads
                // "Play", and after resuming it reads "Pause".
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    btnCenterController.setText("Play");
                } else {
                    mVideoView.start();
                    btnCenterController.setText("Pause");
                }
            }
        });
        addView(btnCenterController, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Once playback completes, isPlaying is false, so the next button click takes the
                // start branch.
                btnCenterController.setText("Play");
                if (mOnVideoPlayListener != null) {
                    mOnVideoPlayListener.onStatus(STATUS_COMPLETED);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize(0, spec) returns the spec size for AT_MOST and EXACTLY, and 0 for
        // UNSPECIFIED. For example, a width of 1080 with scaleW 0.8 gives (int) 864.0, which is
        // 864; the cast drops any fraction.
        int width = (int) (getDefaultSize(0, widthMeasureSpec) * scaleW);
        int height = (int) (getDefaultSize(0, heightMeasureSpec) * scaleH);
        // Both sizes are forced to EXACTLY, so the MATCH_PARENT VideoView fills the scaled box and
        // the centred button is laid out within it.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Plays the video at uri from the start.
     */
    public void setVideoUri(Uri uri) {
        // The label is reset first because the new video starts playing even if the previous one
        // was paused.
        btnCenterController.setText("Pause");
        mVideoView.setVideoURI(uri);
        mVideoView.start();
    }

    public void setOnVideoPlayListener(OnVideoPlayListener onVideoPlayListener) {
        mOnVideoPlayListener = onVideoPlayListener;
    }

    public void setCenterControllerVisibility(int visibility) {
        btnCenterController.setVisibility(visibility);
    }
}
