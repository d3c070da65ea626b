/*
 * Fades the view out by animating its alpha alone. The single animator is handed to playTogether
 * on the object from getAnimatorAgent(), and the view's position and size are left unchanged.
 */
package com.jalvofen.wideo.animationlib.fading_exits;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class FadeOutAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        // The alpha falls from 1 to 0.
        Animator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 1, 0);

        getAnimatorAgent().playTogether(alphaAnim);
    }
}
