/*
 * Rubber-band technique: two scale animators played together, with keyframes at 0, 250, 500, 750
 * and 1000 ms under the default duration. Scaling happens around the view's current pivot.
 */
package com.jalvofen.wideo.animationlib.attention;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class RubberBandAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        // The axes stretch against each other, wide and flat, then narrow and tall, and both settle
        // at 1.
        Animator scaleXAnim = ObjectAnimator.ofFloat(target, "scaleX", 1, 1.25f, 0.75f, 1.15f, 1);
        Animator scaleYAnim = ObjectAnimator.ofFloat(target, "scaleY", 1, 0.75f, 1.25f, 0.85f, 1);

        getAnimatorAgent().playTogether(scaleXAnim, scaleYAnim);
    }
}
