/*
 * Fades the view in while it slides down onto the Y it has when prepare runs. Both two-value
 * animators go to playTogether at once.
 */
package com.jalvofen.wideo.animationlib.fading_entrances;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalvofen.wideo.animationlib.BaseViewAnimator;

public class FadeInDownAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        float y = target.getY();

        // Starts 100 px above its place and moves onto it while the alpha rises from 0 to 1.
        Animator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 0, 1);
        // For y 300 the view starts at 200 and ends at 300.
        Animator moveAnim = ObjectAnimator.ofFloat(target, "Y", y - 100, y);

        getAnimatorAgent().playTogether(alphaAnim, moveAnim);
    }
}
