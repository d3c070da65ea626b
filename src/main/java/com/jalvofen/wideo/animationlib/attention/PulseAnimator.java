/*
 * Pulses the view by scaling both axes up and back down again at the same time.
 */
package com.jalvofen.wideo.animationlib.attention;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class PulseAnimator extends BaseViewAnimator {

    public void prepare(View target) {

        // Each axis goes 1 → 1.1 → 1, a 10% swell around the view's pivot; both animators play
        // together so the view keeps its proportions.
        Animator pulseAnim1 = ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.1f, 1f);
        Animator pulseAnim2 = ObjectAnimator.ofFloat(target, "scaleX",1f, 1.1f, 1f);

        getAnimatorAgent().playTogether(pulseAnim1, pulseAnim2);
    }
}
