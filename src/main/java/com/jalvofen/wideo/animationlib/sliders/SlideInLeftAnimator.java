/*
 * Slides the view right onto its place with one X animator and no fade. The target must be laid
 * out inside a View parent, since the parent's width and the view's X are read when prepare runs.
 */
package com.jalvofen.wideo.animationlib.sliders;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class SlideInLeftAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        View parent = (View) target.getParent();
        // For a 720 px parent on a 1080 px screen the distance is 1080, so a view at x 40 starts
        // at -1040.
        float distance = Math.max(parent.getWidth(), target.getResources().getDisplayMetrics().widthPixels);
        float x = target.getX();

        // Slides onto its place from a parent width (at least the screen's) left of it.
        Animator moveAnim = ObjectAnimator.ofFloat(target, "X", x - distance, x);

        getAnimatorAgent().playTogether(moveAnim);
    }
}
