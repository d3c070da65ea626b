/*
 * Shakes the view sideways with swings that get smaller, starting from its current X.
 */
package com.jalvofen.wideo.animationlib.attention;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class ShakeAnimator extends BaseViewAnimator {

    public void prepare(View target) {

        // Offsets from the start are +25, -25, +25, -25, +15, -15, +6, -6 and then 0, so the shake
        // dies down and ends at the view's starting X.
        Animator moveAnim1 = ObjectAnimator.ofFloat(target, "X", target.getX(), target.getX()+25, target.getX()-25, target.getX()+25, target.getX()-25, target.getX()+15, target.getX()-15, target.getX()+6, target.getX()-6, target.getX());



        getAnimatorAgent().playTogether(moveAnim1);
    }
}
