/*
 * Moves the view left and away with a single X animator, keeping its alpha unchanged. The target
 * must be laid out inside a View parent, since that parent's width and the view's X are read when
 * prepare runs.
 */
package com.jalvofen.wideo.animationlib.sliders;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class SlideOutLeftAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        View parent = (View) target.getParent();
        // For a 720 px parent on a 1080 px screen the distance is 1080, so a view at x 40 ends at
        // -1040.
        float distance = Math.max(parent.getWidth(), target.getResources().getDisplayMetrics().widthPixels);
        float x = target.getX();

        // Slides left by a parent width (at least the screen's), out of sight.
        Animator moveAnim = ObjectAnimator.ofFloat(target, "X", x, x - distance);

        getAnimatorAgent().playTogether(moveAnim);
    }
}
