/*
 * Slides the view up onto its place with one Y animator and no fade. The target must be laid out
 * inside a View parent, since the parent's height and the view's Y are read when prepare runs.
 */
package com.jalvofen.wideo.animationlib.sliders;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class SlideInUpAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        View parent = (View) target.getParent();
        // For a 1600 px parent on a 1920 px screen the distance is 1920, so a view at y 100 starts
        // at 2020.
        float distance = Math.max(parent.getHeight(), target.getResources().getDisplayMetrics().heightPixels);
        float y = target.getY();

        // Slides onto its place from a parent height (at least the screen's) below it.
        Animator moveAnim = ObjectAnimator.ofFloat(target, "Y", y + distance, y);

        getAnimatorAgent().playTogether(moveAnim);
    }
}
