/*
 * Rolls the view out by moving, turning and fading it with three two-value animators run together.
 * The travel equals the view's own width, read with its X when prepare runs. An unmeasured view
 * therefore only spins and fades in place.
 */
package com.jalvofen.wideo.animationlib.specials;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class RollOutAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        float x = target.getX();
        // For a 200 px wide view at x 50, the view ends at x 250, turned 120 degrees, with alpha
        // 0.
        float width = target.getWidth();

        // Rolls one width to the right, turning 120 degrees clockwise, while the alpha falls to 0.
        Animator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 1, 0);
        Animator moveAnim = ObjectAnimator.ofFloat(target, "X", x, x + width);
        Animator rotateAnim = ObjectAnimator.ofFloat(target, "rotation", 0, 120);

        getAnimatorAgent().playTogether(alphaAnim, moveAnim, rotateAnim);
    }
}
