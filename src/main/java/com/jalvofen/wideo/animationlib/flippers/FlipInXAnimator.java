/*
 * Flips the view in about its horizontal axis while it fades up, with both four-keyframe animators
 * run together. With evenly spaced keyframes the view is at -15 degrees and alpha 0.5 a third of
 * the way in, and at 15 degrees and alpha 0.75 two thirds in.
 */
package com.jalvofen.wideo.animationlib.flippers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class FlipInXAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        // Turns about its horizontal axis from edge-on (90 degrees) past flat, -15 then 15, to 0
        // while the alpha rises from 0.25.
        Animator flipAnim = ObjectAnimator.ofFloat(target, "rotationX", 90, -15, 15, 0);
        Animator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 0.25f, 0.5f, 0.75f, 1);

        getAnimatorAgent().playTogether(flipAnim, alphaAnim);
    }
}
