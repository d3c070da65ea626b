/*
 * Stand-up technique: two constant pivot animators fix the pivot at the bottom centre while
 * rotationX rocks from 55 down to 0 degrees around it.
 */
package com.jalvofen.wideo.animationlib.attention;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class StandUpAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        float pivotX = target.getWidth() / 2f;
        // Example: a 200 x 80 view gets the pivot (100, 80). The pivot is not put back afterwards;
        // BaseViewAnimator.reset does that.
        float pivotY = target.getHeight();

        // The pivot goes to the bottom centre, so the view tips back on its base and swings
        // upright, settling at 0 degrees.
        Animator pivotXAnim = ObjectAnimator.ofFloat(target, "pivotX", pivotX, pivotX);
        Animator pivotYAnim = ObjectAnimator.ofFloat(target, "pivotY", pivotY, pivotY);
        Animator standAnim = ObjectAnimator.ofFloat(target, "rotationX", 55, -30, 15, -15, 0);

        getAnimatorAgent().playTogether(pivotXAnim, pivotYAnim, standAnim);
    }
}
