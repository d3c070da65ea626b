/*
 * Rocks the view about its pivot with swings that get smaller.
 */
package com.jalvofen.wideo.animationlib.attention;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class SwingAnimator extends BaseViewAnimator {

    public void prepare(View target) {


        // Rotation in degrees: 0, ±10, ±6, ±3 and back to 0, so the view comes to rest upright.
        Animator swingAnim = ObjectAnimator.ofFloat(target, "rotation", 0,10,-10,6,-6,3,-3,0);

        getAnimatorAgent().playTogether(swingAnim);
    }
}
