/*
 * Fades the view in by animating its alpha alone. The single animator is handed to playTogether on
 * the object from getAnimatorAgent(); position, scale and rotation are left as they are.
 */
package com.jalvofen.wideo.animationlib.fading_entrances;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class FadeInAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        // The alpha rises from 0 to 1.
        Animator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 0, 1);

        getAnimatorAgent().playTogether(alphaAnim);
    }
}
