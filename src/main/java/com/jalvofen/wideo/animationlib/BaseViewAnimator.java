/*
 * Wraps one AnimatorSet per instance, whose children come from prepare. Its fluent setters tune
 * either the whole set (duration, delay, listeners) or each child ValueAnimator (repeat). Each
 * setter returns this, so a chain can start from a Techniques animator and end in start().
 */
package com.jalvofen.wideo.animationlib;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Base of every technique. A subclass fills the AnimatorSet from getAnimatorAgent() in prepare,
 * reading the target's current place and size, so setTarget must come before the repeat settings
 * and start. The agent can also be played by a caller's own set instead of start().
 */
public abstract class BaseViewAnimator {

    /**
     * In milliseconds. AnimatorSet.setDuration passes it to every child, so the keyframes of a
     * technique are spread over this length.
     */
    public static final long DURATION = 1000;

    private AnimatorSet mAnimatorSet;

    public BaseViewAnimator() {
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.setDuration(DURATION);
    }

    protected abstract void prepare(View target);

    /**
     * Builds the animators on the target as it stands now. The target is not reset first, since
     * board elements keep their place in their translation.
     */
    public BaseViewAnimator setTarget(View target) {
        // Each call adds prepare's animators to the same set, so a second target would play
        // alongside the first; use one instance per view.
        prepare(target);
        return this;
    }

    public BaseViewAnimator setDuration(long duration) {
        mAnimatorSet.setDuration(duration);
        return this;
    }

    public BaseViewAnimator setStartDelay(long delay) {
        mAnimatorSet.setStartDelay(delay);
        return this;
    }

    /**
     * Applies to the animators prepare added, e.g. ValueAnimator.RESTART.
     */
    public BaseViewAnimator setRepeatMode(int repeatMode) {
        // Runs over the current children only; called before setTarget, it finds none and changes
        // nothing.
        for (Animator animator : mAnimatorSet.getChildAnimations()) {
            if (animator instanceof ValueAnimator) {
                ((ValueAnimator) animator).setRepeatMode(repeatMode);
            }
        }
        return this;
    }

    /**
     * Each animator prepare added plays repeatTimes more times after its first run.
     */
    public BaseViewAnimator setRepeatTimes(int repeatTimes) {
        // Repeats are set per child because an AnimatorSet has no repeat count. Example: 2 plays
        // each child three times, and ValueAnimator.INFINITE repeats forever.
        for (Animator animator : mAnimatorSet.getChildAnimations()) {
            if (animator instanceof ValueAnimator) {
                ((ValueAnimator) animator).setRepeatCount(repeatTimes);
            }
        }
        return this;
    }

    public void start() {
        mAnimatorSet.start();
    }

    public void cancel() {
        mAnimatorSet.cancel();
    }

    /**
     * Puts alpha, scale, translation and rotation back to their rest values and the pivot back to
     * the centre.
     */
    public void reset(View target) {
        target.setAlpha(1);
        target.setScaleX(1);
        target.setScaleY(1);
        target.setTranslationX(0);
        target.setTranslationY(0);
        target.setRotation(0);
        target.setRotationY(0);
        target.setRotationX(0);
        // Uses the current size, so before layout, with width 0, the pivot lands at 0,0.
        target.setPivotX(target.getWidth() / 2.0f);
        target.setPivotY(target.getHeight() / 2.0f);
    }

    public BaseViewAnimator addAnimatorListener(Animator.AnimatorListener listener) {
        mAnimatorSet.addListener(listener);
        return this;
    }

    public AnimatorSet getAnimatorAgent() {
        return mAnimatorSet;
    }
}
