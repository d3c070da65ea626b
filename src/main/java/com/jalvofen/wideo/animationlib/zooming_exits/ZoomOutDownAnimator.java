/*
 * Exit animation in which the target shrinks, rises a little and then drops off below while it
 * fades. Four ObjectAnimators, on alpha, both scales and Y, each get three evenly spaced keyframes
 * and are handed together to the agent from BaseViewAnimator.
 */
package com.jalvofen.wideo.animationlib.zooming_exits;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class ZoomOutDownAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        View parent = (View) target.getParent();
        // The drop is the larger of the parent height and the display height. For a 1200 px parent
        // on a 1920 px screen it is 1920, so a view at y 100 ends at 2020.
        float distance = Math.max(parent.getHeight(), target.getResources().getDisplayMetrics().heightPixels);
        float y = target.getY();

        // Shrinks while backing off a little, then shrinks to a tenth and leaves downwards by a
        // parent height (at least the screen's) while fading out.
        Animator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 1, 1, 0);
        Animator scaleXAnim = ObjectAnimator.ofFloat(target, "scaleX", 1, 0.475f, 0.1f);
        Animator scaleYAnim = ObjectAnimator.ofFloat(target, "scaleY", 1, 0.475f, 0.1f);
        // Over the first half the view moves 60 px up, while alpha stays at 1. The fade comes only
        // in the second half.
        Animator moveAnim = ObjectAnimator.ofFloat(target, "Y", y, y - 60, y + distance);

        getAnimatorAgent().playTogether(alphaAnim, scaleXAnim, scaleYAnim, moveAnim);
    }
}
