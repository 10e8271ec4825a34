/*
 * Callbacks from VideoGestureListener: one per tap, and one per scroll event while a finger drags,
 * giving either a seek direction or a vertical fraction with its screen half.
 */
package com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer;

/**
 * What VideoGestureListener reports from touches on the video.
 */
public interface GestureListener {
    void onTapScreen();

    /**
     * @param percent  the drag since it started, as a fraction of the screen height (up is
     *                 positive)
     * @param dragType 1 for brightness, 2 for volume
     */
    void onGestureScroll(float percent, int dragType);

    void onSeekGesture(boolean forward);
}
