/*
 * Flips the view out about its horizontal axis while it fades, passing both two-value animators to
 * playTogether. The angle and alpha run opposite ways, so at fraction 0.5 the view is turned 45
 * degrees with alpha 0.5.
 */
package com.jalvofen.wideo.animationlib.flippers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class FlipOutXAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        // Turns about its horizontal axis from flat to edge-on (90 degrees) while the alpha falls
        // to 0.
        Animator flipAnim = ObjectAnimator.ofFloat(target, "rotationX", 0, 90);
        Animator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 1, 0);

        getAnimatorAgent().playTogether(flipAnim, alphaAnim);
    }
}
