/*
 * Bounces the view vertically in place using keyframes on its Y position taken when prepare runs.
 */
package com.jalvofen.wideo.animationlib.attention;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class BounceAnimator extends BaseViewAnimator {

    public void prepare(View target) {

        // Keyframes: hold, 100 px up, back down, 50 px up, back down, hold. The last value is the
        // starting Y, so the view ends where it began.
        Animator bounceAnim = ObjectAnimator.ofFloat(target, "Y", target.getY(), target.getY(), target.getY() - 100, target.getY(), target.getY() - 50, target.getY(), target.getY());

        getAnimatorAgent().playTogether(bounceAnim);
    }
}
