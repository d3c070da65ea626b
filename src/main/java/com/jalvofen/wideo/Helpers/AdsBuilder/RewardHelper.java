/*
 * Loads and shows rewarded ads through a strategy object built from Saiba.SHOHIN(), doing all work
 * on a main-thread handler. load keeps at most one delayed retry in _reload, and re-posts a load
 * 30 seconds later whenever a load finishes with no ad ready. show saves the reward time when the
 * rewarded event fires. showCallBack reports the outcome on close: callback if the rewarded event
 * fired, error otherwise. Every close releases the controller and queues the next load.
 */
package com.jalvofen.wideo.Helpers.AdsBuilder;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalvofen.wideo.Helpers.Executor;
import com.jalvofen.wideo.Helpers.PreferenceApp;
import com.saiba.Saiba;
import com.saiba.obarei.IObareiController;
import com.saiba.obarei.IObareiStrategy;

import java.util.concurrent.atomic.AtomicBoolean;

public class RewardHelper {
    private static RewardHelper _instance;
    public static RewardHelper getInstance() {
        if(_instance == null) _instance = new RewardHelper();
        return _instance;
    }

    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final IObareiStrategy _strategy = Saiba.SHOHIN().configure(creator());
    private Saiba.SaibaCreator creator() {
        return new Saiba.SaibaCreator()
                .dl(0L)
                .ds(0L)
                .add("shohin_admob", "YOUR_ADMOB_REWARDED_UNIT_ID")
                .add("shohin_ogury", "YOUR_OGURY_ASSET_KEY|YOUR_OGURY_REWARDED_AD_UNIT_ID")
                .add("shohin_unity", "YOUR_UNITY_GAME_ID")
                .add("shohin_yandex", "YOUR_YANDEX_REWARDED_BLOCK_ID");
    }

    private RewardHelper() { }

    /**
     * Holds the pending delayed retry, so a later load can cancel it before queuing a new one.
     */
    Runnable _reload;
    public void load(Activity activity) {
        _handler.post(()-> {
            // A direct call to load cancels any queued retry and clears _reload before the new
            // load starts.
            try {
                if(_reload != null)
                    _handler.removeCallbacks(_reload);
            }
            catch (Exception e) {

            } finally {
                _reload = null;
            }

            _strategy.load(activity, ()-> {
                // Called when the load completes. An ad that is ready only gets logged through
                // rewarded_ready.
                if(_strategy.ready(activity))
                    rewarded_ready(activity);
                else {
                    // retry loading after 30 seconds, in place of a retry that an earlier pending
                    // load queued
                    if(_reload != null)
                        _handler.removeCallbacks(_reload);
                    _reload = new Runnable() {
                        @Override
                        public void run() {
                            load(activity);
                        }
                    };
                    // 30_000 ms is 30 seconds; the retry calls load, which restarts this cycle.
                    _handler.postDelayed(_reload, 30_000);
                }
            });
        });
    }
    public boolean ready(Activity activity) {
        return _strategy.ready(activity);
    }

    public void show(final Activity activity) {
        _handler.post(()-> {
            if(ready(activity)) {
                final IObareiController ctrl = _strategy.resolve(activity);
                ctrl.closed(()-> {
                    ctrl.destroy();
                    load(activity);
                    rewarded_closed(activity);
                });
                // The rewarded event saves the reward time through show_rewarded.
                ctrl.rewarded(()-> show_rewarded(activity));
                ctrl.show(activity);
            }
            else {
                load(activity);
            }
        });
    }

    public void showCallBack(Activity activity, final Executor callback, final Executor error){
        // A mutable holder that the lambdas can capture: rewarded sets it, and closed reads it
        // later.
        AtomicBoolean isReward = new AtomicBoolean(false);
        _handler.post(()-> {
            if(ready(activity)) {
                final IObareiController ctrl = _strategy.resolve(activity);
                ctrl.closed(()-> {
                    ctrl.destroy();
                    load(activity);
                    // If the user closes the ad before the rewarded event, isReward stays false
                    // and error runs.
                    if(isReward.get()) callback.execute();
                    else error.execute();
                });
                ctrl.rewarded(()-> isReward.set(true));
                ctrl.show(activity);

            } else{
                load(activity);
                // No ad ready: a load is queued and error runs at once.
                error.execute();
            }
        });
    }

    private void rewarded_ready(Context context) {
        Log.e("reward", "rewarded_ready: " );
    }

    private void rewarded_closed(Context context) {
        Log.e("reward", "rewarded_closed: " );
    }

    private void show_rewarded(Context context) {
        PreferenceApp.getInstance().saveTimeShowRewardAds();
    }
}
