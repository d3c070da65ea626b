/*
 * Flash technique: one alpha animator with five evenly spaced keyframes, so at the 1000 ms default
 * each change between shown and hidden takes 250 ms.
 */
package com.jalvofen.wideo.animationlib.attention;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class FlashAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        // The alpha blinks off and on twice and ends fully shown.
        Animator flashAnim = ObjectAnimator.ofFloat(target, "alpha", 1, 0, 1, 0, 1);

        getAnimatorAgent().playTogether(flashAnim);
    }
}
