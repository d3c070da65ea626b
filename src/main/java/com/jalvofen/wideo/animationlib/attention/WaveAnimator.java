/*
 * Wave technique: a rotation animator and a position animator played together.
 */
package com.jalvofen.wideo.animationlib.attention;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class WaveAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        // getX is left plus translationX, read at prepare time. Example: x = 100 gives 100, 110,
        // 90, 103, 97, 100. Setting X moves the view by changing translationX.
        float x = target.getX();

        // Tilts 12 degrees each way, then 3, drifting 10 px and then 3 px with the tilt, and ends
        // where it began.
        Animator rotateAnim = ObjectAnimator.ofFloat(target, "rotation", 0, 12, -12, 3, -3, 0);
        Animator moveAnim = ObjectAnimator.ofFloat(target, "X", x, x + 10, x - 10, x + 3, x - 3, x);

        getAnimatorAgent().playTogether(rotateAnim, moveAnim);
    }
}
