package com.norlavex.support.interfaces;

/**
 * Playback state of an EglsVideoPlayer. Status 5 means the video has finished playing.
 */
public interface OnVideoPlayListener {

    void onStatus(int statusCode);
}
