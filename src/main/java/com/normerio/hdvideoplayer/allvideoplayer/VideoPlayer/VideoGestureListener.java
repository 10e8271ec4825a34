/*
 * Fed by the caller's GestureDetector, it classifies each tap and scroll step and passes it to the
 * GestureListener, measuring against the display size at each call.
 */
package com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns taps and drags on the video into GestureListener calls: a tap, a vertical drag on the
 * left half (brightness) or the right half (volume), or a horizontal drag (seek).
 */
public class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {
    public static final int DRAG_BRIGHTNESS = 1;
    public static final int DRAG_VOLUME = 2;

    private final Activity activity;
    private final GestureListener listener;

    public VideoGestureListener(Activity activity, GestureListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Returning true keeps the rest of the gesture coming to the detector.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        listener.onTapScreen();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent start, MotionEvent current, float distanceX, float distanceY) {
        if (start == null) {
            return false;
        }
        float deltaX = current.getX() - start.getX();
        float deltaY = current.getY() - start.getY();
        // Compares total travel since touch-down, so a drag that began vertical turns into a seek
        // once horizontal travel is larger; ties go to the vertical branch.
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            // distanceX is the last step, old minus new: negative while moving right.
            listener.onSeekGesture(distanceX < 0);
        } else {
            // A screen height of 2000 and a finger 500 px above its start give deltaY -500 and
            // percent 0.25; dragging down gives a negative value.
            float percent = -deltaY / getScreenHeight(activity);
            // The side comes from where the drag began, so crossing the middle keeps the type;
            // width 1080 and start x 500, under 540, mean brightness.
            int dragType = start.getX() < getScreenWidth(activity) / 2f ? DRAG_BRIGHTNESS : DRAG_VOLUME;
            listener.onGestureScroll(percent, dragType);
        }
        return true;
    }
}
