/*
 * Zooms the view in from far above, animating alpha, both scales and Y with three keyframes each.
 * The midpoint keyframe falls halfway: by then the view is opaque at scale 0.475 and 60 px past
 * its place. The view must be laid out inside a View parent.
 */
package com.jalvofen.wideo.animationlib.zooming_entrances;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class ZoomInDownAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        View parent = (View) target.getParent();
        float distance = Math.max(parent.getHeight(), target.getResources().getDisplayMetrics().heightPixels);
        float y = target.getY();

        // Starts at a tenth of its size a parent height (at least the screen's) above its place,
        // swells while overshooting it and comes back onto it.
        Animator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 0, 1, 1);
        Animator scaleXAnim = ObjectAnimator.ofFloat(target, "scaleX", 0.1f, 0.475f, 1);
        Animator scaleYAnim = ObjectAnimator.ofFloat(target, "scaleY", 0.1f, 0.475f, 1);
        // For y 300 and a distance of 1920 the keyframes are -1620, 360 and 300, so the view falls
        // through its place before settling on it.
        Animator moveAnim = ObjectAnimator.ofFloat(target, "Y", y - distance, y + 60, y);

        getAnimatorAgent().playTogether(alphaAnim, scaleXAnim, scaleYAnim, moveAnim);
    }
}
