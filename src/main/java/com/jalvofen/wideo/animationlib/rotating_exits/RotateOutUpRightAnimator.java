/*
 * Tips the view out about its bottom right corner while it fades. Constant-value pivot animators
 * apply the corner when the animation runs, and the positive angle turns the view clockwise so
 * that its free left side rises.
 */
package com.jalvofen.wideo.animationlib.rotating_exits;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class RotateOutUpRightAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        // The pivot is (width, height) from the measured size; for a 200 by 100 view it is (200,
        // 100). Halfway through, the view has turned 45 degrees and has alpha 0.5.
        float pivotX = target.getWidth();
        float pivotY = target.getHeight();

        // Turns 90 degrees clockwise about its bottom right corner, swinging up, while the alpha
        // falls to 0.
        Animator pivotXAnim = ObjectAnimator.ofFloat(target, "pivotX", pivotX, pivotX);
        Animator pivotYAnim = ObjectAnimator.ofFloat(target, "pivotY", pivotY, pivotY);
        Animator rotateAnim = ObjectAnimator.ofFloat(target, "rotation", 0, 90);
        Animator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 1, 0);

        getAnimatorAgent().playTogether(pivotXAnim, pivotYAnim, rotateAnim, alphaAnim);
    }
}
