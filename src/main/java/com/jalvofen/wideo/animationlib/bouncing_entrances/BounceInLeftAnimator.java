/*
 * Brings the view in from the left with a bounce by animating alpha and X together. The target
 * must be laid out inside a View parent, since the parent's width and the view's current X are
 * read when prepare runs. That X becomes the resting point.
 */
package com.jalvofen.wideo.animationlib.bouncing_entrances;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class BounceInLeftAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        View parent = (View) target.getParent();
        float distance = Math.max(parent.getWidth(), target.getResources().getDisplayMetrics().widthPixels);
        float x = target.getX();

        // Starts a parent width (at least the screen's) left of its place, overshoots it by 25 px,
        // springs back 10 px and lands on it while fading in.
        Animator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 0, 1, 1, 1);
        // The keyframes are a third apart; with a 1080 px parent on a 1080 px screen the distance
        // is 1080, so x 40 gives -1040, 65, 30, 40.
        Animator moveAnim = ObjectAnimator.ofFloat(target, "X", x - distance, x + 25, x - 10, x);

        getAnimatorAgent().playTogether(alphaAnim, moveAnim);
    }
}
