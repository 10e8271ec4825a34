/*
 * Wraps one view; each animate() call returns a builder over the view's own ViewPropertyAnimator,
 * the setters forward to it, and onEnd ends the chain by attaching the listener and starting.
 */
package com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * A small chain over the view's property animator: with(view).animate().alpha(0f).duration(200)
 * .onEnd(listener) starts the animation and calls the listener when it ends.
 */
public class ViewAnimator {
    private final View view;

    private ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator with(View view) {
        return new ViewAnimator(view);
    }

    public AnimationBuilder animate() {
        return new AnimationBuilder(view.animate());
    }

    public static class AnimationBuilder {
        private final ViewPropertyAnimator animator;

        AnimationBuilder(ViewPropertyAnimator animator) {
            this.animator = animator;
        }

        /**
         * Animates towards this alpha from whatever alpha the view has when it starts.
         */
        public AnimationBuilder alpha(float value) {
            animator.alpha(value);
            return this;
        }

        public AnimationBuilder duration(long millis) {
            animator.setDuration(millis);
            return this;
        }

        public void onEnd(final AnimationEndListener listener) {
            // The end action runs once on the UI thread and is skipped if the animation is
            // cancelled.
            animator.withEndAction(new Runnable() {
                @Override
                public void run() {
                    listener.onAnimationEnd();
                }
            }).start();
        }

        public interface AnimationEndListener {
            void onAnimationEnd();
        }
    }
}
