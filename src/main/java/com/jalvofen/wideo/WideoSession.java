/*
 * Holds one AnimatorSet in a static field, so lifecycle code can reach it without a reference;
 * pause and resume do nothing while none is held.
 */
package com.jalvofen.wideo;

import android.animation.AnimatorSet;

/**
 * The editor's running session: the board animation that is playing, as a preview or a render.
 * DrawingBoard.play hands each new set over; MainActivity pauses it while the editor is hidden,
 * resumes it when shown again and ends it when the editor is destroyed.
 */
public class WideoSession {
    private static AnimatorSet sAnimatorSet;

    private WideoSession() {
    }

    /**
     * Replaces the held set without stopping the previous one.
     */
    public static void setAnimatorSet(AnimatorSet animatorSet) {
        sAnimatorSet = animatorSet;
    }

    public static void pause() {
        if (sAnimatorSet != null) {
            sAnimatorSet.pause();
        }
    }

    public static void resume() {
        if (sAnimatorSet != null) {
            sAnimatorSet.resume();
        }
    }

    /**
     * Ends a set that is still started, so its end listeners run once, and forgets it.
     */
    public static void destroy() {
        if (sAnimatorSet != null && sAnimatorSet.isStarted()) {
            sAnimatorSet.end();
        }
        // Cleared even when the set was never started, so later pause and resume calls become
        // no-ops.
        sAnimatorSet = null;
    }
}
