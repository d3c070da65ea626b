/*
 * Zooms the view in from far to the right, animating alpha, both scales and X with three keyframes
 * each. The midpoint keyframe falls halfway: by then the view is opaque at scale 0.475 and 48 px
 * past its place. The view must be laid out inside a View parent.
 */
package com.jalvofen.wideo.animationlib.zooming_entrances;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class ZoomInRightAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        View parent = (View) target.getParent();
        float distance = Math.max(parent.getWidth(), target.getResources().getDisplayMetrics().widthPixels);
        float x = target.getX();

        // Starts at a tenth of its size a parent width (at least the screen's) right of its place,
        // swells while overshooting it and comes back onto it.
        Animator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 0, 1, 1);
        Animator scaleXAnim = ObjectAnimator.ofFloat(target, "scaleX", 0.1f, 0.475f, 1);
        Animator scaleYAnim = ObjectAnimator.ofFloat(target, "scaleY", 0.1f, 0.475f, 1);
        // For x 40 and a distance of 1080 the keyframes are 1120, -8 and 40, so the view
        // overshoots to the left before settling.
        Animator moveAnim = ObjectAnimator.ofFloat(target, "X", x + distance, x - 48, x);

        getAnimatorAgent().playTogether(alphaAnim, scaleXAnim, scaleYAnim, moveAnim);
    }
}
