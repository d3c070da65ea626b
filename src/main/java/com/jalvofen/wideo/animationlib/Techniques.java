/*
 * Maps each offered animation name to the BaseViewAnimator subclass that builds it, grouped by
 * kind: attention, entrances, exits, flippers, sliders and specials. A caller picks a constant,
 * calls getAnimator(), and then calls setTarget and the other setters on the returned animator.
 * Animators are created by reflection, so every listed class needs a no-argument constructor that
 * can be reached from here.
 */
package com.jalvofen.wideo.animationlib;

import com.jalvofen.wideo.animationlib.attention.BounceAnimator;
import com.jalvofen.wideo.animationlib.attention.FlashAnimator;
import com.jalvofen.wideo.animationlib.attention.PulseAnimator;
import com.jalvofen.wideo.animationlib.attention.RubberBandAnimator;
import com.jalvofen.wideo.animationlib.attention.ShakeAnimator;
import com.jalvofen.wideo.animationlib.attention.StandUpAnimator;
import com.jalvofen.wideo.animationlib.attention.SwingAnimator;
import com.jalvofen.wideo.animationlib.attention.TadaAnimator;
import com.jalvofen.wideo.animationlib.attention.WaveAnimator;
import com.jalvofen.wideo.animationlib.attention.WobbleAnimator;
import com.jalvofen.wideo.animationlib.bouncing_entrances.BounceInAnimator;
import com.jalvofen.wideo.animationlib.bouncing_entrances.BounceInDownAnimator;
import com.jalvofen.wideo.animationlib.bouncing_entrances.BounceInLeftAnimator;
import com.jalvofen.wideo.animationlib.bouncing_entrances.BounceInRightAnimator;
import com.jalvofen.wideo.animationlib.bouncing_entrances.BounceInUpAnimator;
import com.jalvofen.wideo.animationlib.fading_entrances.FadeInAnimator;
import com.jalvofen.wideo.animationlib.fading_entrances.FadeInDownAnimator;
import com.jalvofen.wideo.animationlib.fading_entrances.FadeInLeftAnimator;
import com.jalvofen.wideo.animationlib.fading_entrances.FadeInRightAnimator;
import com.jalvofen.wideo.animationlib.fading_entrances.FadeInUpAnimator;
import com.jalvofen.wideo.animationlib.fading_exits.FadeOutAnimator;
import com.jalvofen.wideo.animationlib.fading_exits.FadeOutDownAnimator;
import com.jalvofen.wideo.animationlib.fading_exits.FadeOutLeftAnimator;
import com.jalvofen.wideo.animationlib.fading_exits.FadeOutRightAnimator;
import com.jalvofen.wideo.animationlib.fading_exits.FadeOutUpAnimator;
import com.jalvofen.wideo.animationlib.flippers.FlipInXAnimator;
import com.jalvofen.wideo.animationlib.flippers.FlipInYAnimator;
import com.jalvofen.wideo.animationlib.flippers.FlipOutXAnimator;
import com.jalvofen.wideo.animationlib.flippers.FlipOutYAnimator;
import com.jalvofen.wideo.animationlib.rotating_exits.RotateOutAnimator;
import com.jalvofen.wideo.animationlib.rotating_exits.RotateOutDownLeftAnimator;
import com.jalvofen.wideo.animationlib.rotating_exits.RotateOutDownRightAnimator;
import com.jalvofen.wideo.animationlib.rotating_exits.RotateOutUpLeftAnimator;
import com.jalvofen.wideo.animationlib.rotating_exits.RotateOutUpRightAnimator;
import com.jalvofen.wideo.animationlib.sliders.SlideInDownAnimator;
import com.jalvofen.wideo.animationlib.sliders.SlideInLeftAnimator;
import com.jalvofen.wideo.animationlib.sliders.SlideInRightAnimator;
import com.jalvofen.wideo.animationlib.sliders.SlideInUpAnimator;
import com.jalvofen.wideo.animationlib.sliders.SlideOutDownAnimator;
import com.jalvofen.wideo.animationlib.sliders.SlideOutLeftAnimator;
import com.jalvofen.wideo.animationlib.sliders.SlideOutRightAnimator;
import com.jalvofen.wideo.animationlib.sliders.SlideOutUpAnimator;
import com.jalvofen.wideo.animationlib.specials.RollOutAnimator;
import com.jalvofen.wideo.animationlib.specials.TakingOffAnimator;
import com.jalvofen.wideo.animationlib.zooming_entrances.ZoomInAnimator;
import com.jalvofen.wideo.animationlib.zooming_entrances.ZoomInDownAnimator;
import com.jalvofen.wideo.animationlib.zooming_entrances.ZoomInLeftAnimator;
import com.jalvofen.wideo.animationlib.zooming_entrances.ZoomInRightAnimator;
import com.jalvofen.wideo.animationlib.zooming_entrances.ZoomInUpAnimator;
import com.jalvofen.wideo.animationlib.zooming_exits.ZoomOutAnimator;
import com.jalvofen.wideo.animationlib.zooming_exits.ZoomOutDownAnimator;
import com.jalvofen.wideo.animationlib.zooming_exits.ZoomOutLeftAnimator;
import com.jalvofen.wideo.animationlib.zooming_exits.ZoomOutRightAnimator;
import com.jalvofen.wideo.animationlib.zooming_exits.ZoomOutUpAnimator;

/**
 * Every animation the lists offer, each naming its animator class. getAnimator() makes a new
 * animator on each call, since an animator is prepared on one view only.
 */
public enum Techniques {
    // attention
    Bounce(BounceAnimator.class),
    /**
     * Each constant is named after its animator class without the Animator suffix.
     */
    Flash(FlashAnimator.class),
    Pulse(PulseAnimator.class),
    RubberBand(RubberBandAnimator.class),
    Shake(ShakeAnimator.class),
    StandUp(StandUpAnimator.class),
    Swing(SwingAnimator.class),
    Tada(TadaAnimator.class),
    Wave(WaveAnimator.class),
    Wobble(WobbleAnimator.class),

    // bouncing entrances
    BounceIn(BounceInAnimator.class),
    BounceInDown(BounceInDownAnimator.class),
    BounceInLeft(BounceInLeftAnimator.class),
    BounceInRight(BounceInRightAnimator.class),
    BounceInUp(BounceInUpAnimator.class),

    // fading entrances
    FadeIn(FadeInAnimator.class),
    FadeInDown(FadeInDownAnimator.class),
    FadeInLeft(FadeInLeftAnimator.class),
    FadeInRight(FadeInRightAnimator.class),
    FadeInUp(FadeInUpAnimator.class),

    // flippers
    FlipInX(FlipInXAnimator.class),
    FlipInY(FlipInYAnimator.class),
    FlipOutX(FlipOutXAnimator.class),
    FlipOutY(FlipOutYAnimator.class),

    // sliders
    SlideInDown(SlideInDownAnimator.class),
    SlideInLeft(SlideInLeftAnimator.class),
    SlideInRight(SlideInRightAnimator.class),
    SlideInUp(SlideInUpAnimator.class),
    SlideOutDown(SlideOutDownAnimator.class),
    SlideOutLeft(SlideOutLeftAnimator.class),
    SlideOutRight(SlideOutRightAnimator.class),
    SlideOutUp(SlideOutUpAnimator.class),

    // zooming entrances
    ZoomIn(ZoomInAnimator.class),
    ZoomInDown(ZoomInDownAnimator.class),
    ZoomInLeft(ZoomInLeftAnimator.class),
    ZoomInRight(ZoomInRightAnimator.class),
    ZoomInUp(ZoomInUpAnimator.class),

    // specials
    RollOut(RollOutAnimator.class),
    TakingOff(TakingOffAnimator.class),

    // zooming exits
    ZoomOut(ZoomOutAnimator.class),
    ZoomOutDown(ZoomOutDownAnimator.class),
    ZoomOutLeft(ZoomOutLeftAnimator.class),
    ZoomOutRight(ZoomOutRightAnimator.class),
    ZoomOutUp(ZoomOutUpAnimator.class),

    // rotating exits
    RotateOut(RotateOutAnimator.class),
    RotateOutDownLeft(RotateOutDownLeftAnimator.class),
    RotateOutDownRight(RotateOutDownRightAnimator.class),
    RotateOutUpLeft(RotateOutUpLeftAnimator.class),
    RotateOutUpRight(RotateOutUpRightAnimator.class),

    // fading exits
    FadeOut(FadeOutAnimator.class),
    FadeOutDown(FadeOutDownAnimator.class),
    FadeOutLeft(FadeOutLeftAnimator.class),
    FadeOutRight(FadeOutRightAnimator.class),
    /**
     * The semicolon closes the constant list. values() returns the constants in the order written,
     * so moving one changes its ordinal and its place in anything built from values().
     */
    FadeOutUp(FadeOutUpAnimator.class);

    /**
     * Set once in the constructor and read only by getAnimator.
     */
    private Class<? extends BaseViewAnimator> animatorClazz;

    /**
     * The parameter type makes the compiler reject any class that does not extend
     * BaseViewAnimator.
     */
    Techniques(Class<? extends BaseViewAnimator> clazz) {
        animatorClazz = clazz;
    }

    public BaseViewAnimator getAnimator() {
        // Each call builds a fresh instance with its own AnimatorSet, so two views never share one
        // set.
        try {
            return animatorClazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // Any reflective failure, such as a missing or unreachable constructor, an abstract
            // class or an exception inside the constructor, becomes an unchecked exception that
            // names the class and keeps the cause.
            throw new RuntimeException("Can not create " + animatorClazz.getSimpleName(), e);
        }
    }
}
