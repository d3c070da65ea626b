/*
 * Tada technique: scale and rotation animators with ten keyframes each, so under the 1000 ms
 * default each step lasts about 111 ms (1000 / 9).
 */
package com.jalvofen.wideo.animationlib.attention;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class TadaAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        // Shrinks to 90%, then grows to 110% while rocking 3 degrees each way, and comes back to
        // rest.
        Animator scaleXAnim = ObjectAnimator.ofFloat(target, "scaleX", 1, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1);
        Animator scaleYAnim = ObjectAnimator.ofFloat(target, "scaleY", 1, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1);
        // Starts and ends at 0 degrees whatever the view's earlier rotation, so an element that
        // was already rotated snaps to 0.
        Animator rotateAnim = ObjectAnimator.ofFloat(target, "rotation", 0, -3, -3, 3, -3, 3, -3, 3, -3, 0);

        getAnimatorAgent().playTogether(scaleXAnim, scaleYAnim, rotateAnim);
    }
}
