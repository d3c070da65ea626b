/*
 * Drops the view in from above with a bounce by animating alpha and Y together. The target must be
 * laid out inside a View parent, since the parent's height and the view's current Y are read when
 * prepare runs. That Y becomes the landing point.
 */
package com.jalvofen.wideo.animationlib.bouncing_entrances;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class BounceInDownAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        View parent = (View) target.getParent();
        float distance = Math.max(parent.getHeight(), target.getResources().getDisplayMetrics().heightPixels);
        float y = target.getY();

        // Starts a parent height (at least the screen's) above its place, overshoots it by 25 px,
        // springs back 10 px and lands on it while fading in.
        Animator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 0, 1, 1, 1);
        // Keyframes fall a third of the way apart; with a 1600 px parent on a 1920 px screen the
        // distance is 1920, so y 200 gives -1720, 225, 190, 200.
        Animator moveAnim = ObjectAnimator.ofFloat(target, "Y", y - distance, y + 25, y - 10, y);

        getAnimatorAgent().playTogether(alphaAnim, moveAnim);
    }
}
