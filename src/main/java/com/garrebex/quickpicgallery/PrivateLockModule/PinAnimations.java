/*
 * Two one-shot property animations for a PIN image view: a quick alpha fade-in and a horizontal
 * back-and-forth shake.
 */
package com.garrebex.quickpicgallery.PrivateLockModule;

import android.animation.ObjectAnimator;

public class PinAnimations {

    public static void fadeIn(PinImageView pinImageView) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(pinImageView, "alpha",
                new float[] { 0.20f, 0.40f, 0.80f, 1f });
        animator.setDuration(200);
        animator.start();
    }

    public static void shake(PinImageView view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX",
                new float[] { -2,  -4, -6, -8, -6,  -4, -2, 0, 2, 4, 6, 8, 6, 4, 2, 0 });
        animator.setDuration(200);
        // A repeat count of 2 plays the swing three times, so one shake lasts about 600 ms.
        animator.setRepeatCount(2);
        animator.start();
    }
}
