/*
 * Plays a bounce-in entrance by handing three four-keyframe animators (alpha, scaleX, scaleY) to
 * playTogether on the object from getAnimatorAgent(). ObjectAnimator spaces keyframes evenly, so a
 * third of the way in the view is fully opaque and 1.05 times its size.
 */
package com.jalvofen.wideo.animationlib.bouncing_entrances;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class BounceInAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        // Grows from 30% past full size, dips under it and settles at 1 while fading in.
        Animator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 0, 1, 1, 1);
        Animator scaleXAnim = ObjectAnimator.ofFloat(target, "scaleX", 0.3f, 1.05f, 0.9f, 1);
        Animator scaleYAnim = ObjectAnimator.ofFloat(target, "scaleY", 0.3f, 1.05f, 0.9f, 1);

        getAnimatorAgent().playTogether(alphaAnim, scaleXAnim, scaleYAnim);
    }
}
