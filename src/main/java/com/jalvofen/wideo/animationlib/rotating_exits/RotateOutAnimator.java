/*
 * Spins the view out about its centre while it fades. The pivot is set by animators whose start
 * and end values are equal, so it is applied when the animators run rather than inside prepare.
 * All four animators go to playTogether.
 */
package com.jalvofen.wideo.animationlib.rotating_exits;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class RotateOutAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        // The pivot comes from the measured size at prepare time: a 200 by 100 view pivots at
        // (100, 50), while an unmeasured view of size 0 pivots at its top left corner.
        float pivotX = target.getWidth() / 2f;
        float pivotY = target.getHeight() / 2f;

        // Turns 200 degrees clockwise about its centre while the alpha falls to 0.
        Animator pivotXAnim = ObjectAnimator.ofFloat(target, "pivotX", pivotX, pivotX);
        Animator pivotYAnim = ObjectAnimator.ofFloat(target, "pivotY", pivotY, pivotY);
        Animator rotateAnim = ObjectAnimator.ofFloat(target, "rotation", 0, 200);
        Animator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 1, 0);

        getAnimatorAgent().playTogether(pivotXAnim, pivotYAnim, rotateAnim, alphaAnim);
    }
}
