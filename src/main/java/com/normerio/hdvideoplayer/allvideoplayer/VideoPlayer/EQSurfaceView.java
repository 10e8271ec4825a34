/*
 * Sizes the video surface: setVideoSize fixes the pixel size of the surface's buffer, and
 * adjustAspectRatio turns the view size, video size and a mode name into a width and height, then
 * centres the surface with new layout params.
 */
package com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * The video surface. adjustAspectRatio sizes it inside a view of the given size for one of the
 * controller's scale modes, centred in its FrameLayout.
 */
public class EQSurfaceView extends SurfaceView {
    public EQSurfaceView(Context context) {
        super(context);
    }

    public EQSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The buffer size is separate from the on-screen size, which adjustAspectRatio sets.
     */
    public void setVideoSize(int width, int height) {
        getHolder().setFixedSize(width, height);
        requestLayout();
    }

    /**
     * "Fit Screen" shows the whole video inside the view, "Crop" fills the view and cuts what
     * overflows, "Stretch" fills the view ignoring the aspect ratio, "100%" keeps the video's own
     * pixel size. Nothing changes while a size is unknown (0).
     */
    public void adjustAspectRatio(int viewWidth, int viewHeight, int videoWidth, int videoHeight, String mode) {
        if (viewWidth <= 0 || viewHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        int width;
        int height;
        double widthScale = (double) viewWidth / videoWidth;
        double heightScale = (double) viewHeight / videoHeight;
        // Only three names match exactly; every other name, "Fit Screen" included, falls to the
        // default branch, and a null mode throws NullPointerException here.
        switch (mode) {
            case "Stretch":
                width = viewWidth;
                height = viewHeight;
                break;
            case "100%":
                width = videoWidth;
                height = videoHeight;
                break;
            case "Crop": {
                // Both sides reach the view: a 1920x1080 video in a 1080x1920 view scales by about
                // 1.778 to 3413x1920.
                double scale = Math.max(widthScale, heightScale);
                width = (int) Math.round(videoWidth * scale);
                height = (int) Math.round(videoHeight * scale);
                break;
            }
            default: {
                // The whole video shows: the same case scales by 0.5625 to 1080x608, leaving bars
                // above and below.
                double scale = Math.min(widthScale, heightScale);
                width = (int) Math.round(videoWidth * scale);
                height = (int) Math.round(videoHeight * scale);
                break;
            }
        }
        setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }
}
