/*
 * Exit animation in which the target shrinks, steps left and then slides off to the right while it
 * fades. Alpha, scaleX, scaleY and X each get three evenly spaced keyframes and are played
 * together through the agent from BaseViewAnimator.
 */
package com.jalvofen.wideo.animationlib.zooming_exits;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class ZoomOutRightAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        View parent = (View) target.getParent();
        // The travel is the larger of the parent width and the display width. For a 900 px parent
        // on a 1080 px screen it is 1080, so a view at x 50 ends at 1130.
        float distance = Math.max(parent.getWidth(), target.getResources().getDisplayMetrics().widthPixels);
        float x = target.getX();

        // Shrinks while backing off a little, then shrinks to a tenth and leaves to the right by a
        // parent width (at least the screen's) while fading out.
        Animator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 1, 1, 0);
        Animator scaleXAnim = ObjectAnimator.ofFloat(target, "scaleX", 1, 0.475f, 0.1f);
        Animator scaleYAnim = ObjectAnimator.ofFloat(target, "scaleY", 1, 0.475f, 0.1f);
        // Over the first half the view moves 42 px left, away from the exit, and stays opaque. The
        // fade comes only in the second half.
        Animator moveAnim = ObjectAnimator.ofFloat(target, "X", x, x - 42, x + distance);

        getAnimatorAgent().playTogether(alphaAnim, scaleXAnim, scaleYAnim, moveAnim);
    }
}
