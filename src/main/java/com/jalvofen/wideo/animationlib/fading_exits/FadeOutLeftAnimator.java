/*
 * Fades the view out while moving it left from the X it has when prepare runs. Both animators go
 * to playTogether at once.
 */
package com.jalvofen.wideo.animationlib.fading_exits;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class FadeOutLeftAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        float x = target.getX();

        // Moves 100 px left while the alpha falls from 1 to 0.
        Animator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 1, 0);
        // For x 50 the view ends at -50 with alpha 0.
        Animator moveAnim = ObjectAnimator.ofFloat(target, "X", x, x - 100);

        getAnimatorAgent().playTogether(alphaAnim, moveAnim);
    }
}
