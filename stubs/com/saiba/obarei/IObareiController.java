// Stand-in for the Saiba ad mediation SDK: nothing is contacted and no ad ever fills.
package com.saiba.obarei;

import android.app.Activity;

/**
 * One resolved ad: its callbacks, then {@link #show(Activity)}, then {@link #destroy()}.
 */
public interface IObareiController {
    void closed(Runnable closed);

    void failed(Runnable failed);

    void rewarded(Runnable rewarded);

    void show(Activity activity);

    void destroy();
}
