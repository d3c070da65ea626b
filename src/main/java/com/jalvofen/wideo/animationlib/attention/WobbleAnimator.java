package com.jalvofen.wideo.animationlib.attention;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

/**
 * Wobbles the view by moving it sideways and tilting it at the same time, with swings that get
 * smaller.
 */
public class WobbleAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        // X offsets are -25, +20, -15, +10, -5, then 0 twice, so the view holds its starting X at
        // the end.
        Animator moveAnim = ObjectAnimator.ofFloat(target, "X", target.getX(), target.getX()-25, target.getX()+20, target.getX()-15, target.getX()+10, target.getX()-5, target.getX(), target.getX());
        // The tilt runs -5, 3, -3, 2, -1 and back to 0 degrees, alongside the X movement.
        Animator rotateAnim = ObjectAnimator.ofFloat(target, "rotation", 0f, -5, 3, -3, 2, -1, 0);

        getAnimatorAgent().playTogether(moveAnim, rotateAnim);

    }

}
