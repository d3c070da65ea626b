/*
 * Zooms the view out with three animators run together, each with three keyframes. The middle
 * keyframe falls at the halfway mark, so alpha reaches 0 at that point while the scale reaches
 * 0.3. The view ends both transparent and at zero size.
 */
package com.jalvofen.wideo.animationlib.zooming_exits;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class ZoomOutAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        // Shrinks to 30% while fading out in the first half, then to nothing.
        Animator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 1, 0, 0);
        // Both axes share their values so the view keeps its aspect ratio; the final 0 leaves it
        // with no drawn size.
        Animator scaleXAnim = ObjectAnimator.ofFloat(target, "scaleX", 1, 0.3f, 0);
        Animator scaleYAnim = ObjectAnimator.ofFloat(target, "scaleY", 1, 0.3f, 0);

        getAnimatorAgent().playTogether(alphaAnim, scaleXAnim, scaleYAnim);
    }
}
