/*
 * Zooms the view in by growing both scale axes from 0.45 while it fades up, with all three
 * two-value animators run together. Halfway through, the scale is 0.725 and alpha 0.5, and nothing
 * else is touched.
 */
package com.jalvofen.wideo.animationlib.zooming_entrances;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class ZoomInAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        // Grows from 45% to full size while the alpha rises from 0 to 1.
        Animator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 0, 1);
        Animator scaleXAnim = ObjectAnimator.ofFloat(target, "scaleX", 0.45f, 1);
        Animator scaleYAnim = ObjectAnimator.ofFloat(target, "scaleY", 0.45f, 1);

        getAnimatorAgent().playTogether(alphaAnim, scaleXAnim, scaleYAnim);
    }
}
