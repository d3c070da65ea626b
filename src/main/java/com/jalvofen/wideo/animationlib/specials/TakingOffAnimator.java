/*
 * Scales the view up about its current pivot while it fades out, with the three animators handed
 * to playTogether. Halfway through, it is 1.25 times its size with alpha 0.5.
 */
package com.jalvofen.wideo.animationlib.specials;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class TakingOffAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        // Grows to one and a half times its size while the alpha falls to 0, as if lifting off
        // towards the viewer.
        Animator scaleXAnim = ObjectAnimator.ofFloat(target, "scaleX", 1, 1.5f);
        Animator scaleYAnim = ObjectAnimator.ofFloat(target, "scaleY", 1, 1.5f);
        Animator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 1, 0);

        // Both scale axes share the same values, so the view keeps its aspect ratio as it grows.
        getAnimatorAgent().playTogether(scaleXAnim, scaleYAnim, alphaAnim);
    }
}
