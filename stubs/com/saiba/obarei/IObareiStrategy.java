// Stand-in for the Saiba ad mediation SDK: nothing is contacted and no ad ever fills.
package com.saiba.obarei;

import android.app.Activity;

/**
 * Loads ads of one kind across the configured networks and hands out a ready one.
 */
public interface IObareiStrategy {
    /**
     * Starts a load; {@code done} (may be null) runs on the main looper when it has ended, filled
     * or not.
     */
    void load(Activity activity, Runnable done);

    boolean ready(Activity activity);

    /**
     * Takes the ready ad; the returned controller shows it.
     */
    IObareiController resolve(Activity activity);
}
