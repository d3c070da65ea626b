/*
 * Shows interstitial ads through a strategy object built from Saiba.MISERU() and configured with
 * per-network ids, and can start an activity around the ad. Each public path that shows an ad
 * first checks Common's isShowInterAds flag, then posts to the main-thread handler and checks
 * ready. When an ad is ready, it resolves a controller, registers a closed handler (the navigation
 * methods also register a failed handler), and shows a non-cancelable dialog. After a three-second
 * countdown in that dialog, it calls ctrl.show. When no ad is ready, it queues another load, and
 * the navigation methods start their intent at once. Closing an ad records the time through
 * PreferenceApp and queues the next load.
 */
package com.jalvofen.wideo.Helpers.AdsBuilder;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.CountDownTimer;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.jalvofen.wideo.Helpers.Common;
import com.jalvofen.wideo.Helpers.Executor;
import com.jalvofen.wideo.Helpers.PreferenceApp;
import com.saiba.Saiba;
import com.saiba.obarei.IObareiController;
import com.saiba.obarei.IObareiStrategy;

public class IntersHelper {
    private static IntersHelper _instance;
    public static IntersHelper getInstance() {
        if(_instance == null) _instance = new IntersHelper();
        return _instance;
    }

    /**
     * Bound to the main looper, so strategy calls, dialogs and timers run on the UI thread
     * whatever thread the caller is on.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());
    /**
     * Built once, when the singleton is created. Each add pairs a "miseru_" key with its id
     * string; the ogury and startapp values hold two ids joined by '|'.
     */
    private final IObareiStrategy _strategy = Saiba.MISERU().configure(creator());
    private Saiba.SaibaCreator creator() {
        return new Saiba.SaibaCreator()
                .dl(0L)
                .ds(0L)
                .add("miseru_facebook", "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID")
                .add("miseru_admob", "YOUR_ADMOB_INTERSTITIAL_UNIT_ID")
                .add("miseru_yandex", "YOUR_YANDEX_INTERSTITIAL_BLOCK_ID")
                .add("miseru_ogury", "YOUR_OGURY_ASSET_KEY|YOUR_OGURY_INTERSTITIAL_AD_UNIT_ID")
                .add("miseru_startapp", "YOUR_STARTAPP_APP_ID|YOUR_STARTAPP_DEV_ID")
                .add("miseru_unity", "YOUR_UNITY_GAME_ID");
    }

    private IntersHelper() { }

    public void load(Activity activity) {
        // Passes null where RewardHelper passes a completion callback, so no load result is acted
        // on here.
        _handler.post(()-> _strategy.load(activity, null));
    }
    /**
     * Not posted to the handler, so it runs on the caller's thread.
     */
    public boolean ready(Activity activity) {
        return _strategy.ready(activity);
    }

    public void show(Activity activity) {
        if(Common.getInstance().isShowInterAds()) {
            _handler.post(()-> {
                if(ready(activity)) {
                    IObareiController ctrl = _strategy.resolve(activity);
                    // Order after close: save the show time, release the controller, then queue
                    // the next load, since a controller is used for one show.
                    ctrl.closed(() -> {
                        PreferenceApp.getInstance().saveTimeShowInterAds();
                        ctrl.destroy();
                        load(activity);
                    });
                    AlertDialog mAlertDialog = new AlertDialog.Builder(activity).create();
                    // Non-cancelable, so back presses cannot dismiss the dialog during the
                    // countdown; only onFinish dismisses it.
                    mAlertDialog.setCancelable(false);
                    mAlertDialog.setTitle("Wait Ads is loading!");
                    mAlertDialog.setMessage("");
                    mAlertDialog.show();
                    // Runs for 3000 ms total with ticks about every 1000 ms, then onFinish shows
                    // the ad.
                    new CountDownTimer(3000,1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // With millisUntilFinished = 2999, 2999 / 1000 = 2 and 2 % 60 = 2, so
                            // the message reads "Ads show in: 2 second".
                            long sec = (millisUntilFinished / 1000) % 60;
                            mAlertDialog.setMessage("Ads show in: " +sec+ " second");
                        }

                        @Override
                        public void onFinish() {
                            mAlertDialog.dismiss();
                            ctrl.show(activity);
                        }
                    }.start();
                }
                else {
                    // No ad is shown on this call; a later call may find one ready.
                    load(activity);
                }
            });
        }
    }


    /**
     * The intent starts only once: after the ad closes or fails to show, at once when no ad is
     * ready, or at once when interstitials are off.
     */
    public void startActivityLib(Activity activity, Intent intent){
        if(Common.getInstance().isShowInterAds()) {
            _handler.post(()-> {
                if(ready(activity)) {
                    IObareiController ctrl = _strategy.resolve(activity);
                    ctrl.closed(() -> {
                        PreferenceApp.getInstance().saveTimeShowInterAds();
                        ctrl.destroy();
                        load(activity);
                        // The intent starts only after the reload has been queued and the
                        // controller released.
                        activity.startActivity(intent);
                    });
                    // On a failed show, no time is saved and no load is queued; the controller is
                    // released and navigation goes on.
                    ctrl.failed(()-> {
                        ctrl.destroy();
                        activity.startActivity(intent);
                    });
                    AlertDialog mAlertDialog = new AlertDialog.Builder(activity).create();
                    mAlertDialog.setCancelable(false);
                    mAlertDialog.setTitle("Wait Ads is loading!");
                    mAlertDialog.setMessage("");
                    mAlertDialog.show();
                    new CountDownTimer(3000,1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            long sec = (millisUntilFinished / 1000) % 60;
                            mAlertDialog.setMessage("Ads show in: " +sec+ " second");
                        }

                        @Override
                        public void onFinish() {
                            mAlertDialog.dismiss();
                            ctrl.show(activity);
                        }
                    }.start();
                }
                else {
                    load(activity);
                    activity.startActivity(intent);
                }
            });
        } else{
            activity.startActivity(intent);

        }
    }

    /**
     * Same flow as startActivityLib, plus callback.execute(). On the ready path, the callback runs
     * in onFinish right after ctrl.show is called. That is before the ad closes and before the
     * intent starts.
     */
    public void startActivityLibCallBack(Activity activity, Intent intent, final Executor callback){
        if(Common.getInstance().isShowInterAds()) {
            _handler.post(()-> {
                if(ready(activity)) {
                    IObareiController ctrl = _strategy.resolve(activity);
                    ctrl.closed(() -> {
                        PreferenceApp.getInstance().saveTimeShowInterAds();
                        ctrl.destroy();
                        load(activity);
                        activity.startActivity(intent);

                    });
                    ctrl.failed(()-> {
                        ctrl.destroy();
                        activity.startActivity(intent);
                    });
                    AlertDialog mAlertDialog = new AlertDialog.Builder(activity).create();
                    mAlertDialog.setCancelable(false);
                    mAlertDialog.setTitle("Wait Ads is loading!");
                    mAlertDialog.setMessage("");
                    mAlertDialog.show();
                    new CountDownTimer(3000,1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            long sec = (millisUntilFinished / 1000) % 60;
                            mAlertDialog.setMessage("Ads show in: " +sec+ " second");
                        }

                        @Override
                        public void onFinish() {
                            mAlertDialog.dismiss();
                            ctrl.show(activity);
                            // Runs right after the show request, without waiting for the closed or
                            // failed handler.
                            callback.execute();
                        }
                    }.start();
                }
                else {
                    load(activity);
                    activity.startActivity(intent);
                    // On the no-ad path and the flag-off path, the callback runs right after
                    // startActivity.
                    callback.execute();
                }
            });
        } else {
            activity.startActivity(intent);
            callback.execute();
        }
    }

    /**
     * Like the two methods above, this one also registers a failure handler. If the ad fails, the
     * activity for result is still started, but no reload is triggered.
     */
    public void startActivityForResultLib(Activity activity, Intent intent, int requestCode){
        if(Common.getInstance().isShowInterAds()) {
            _handler.post(()-> {
                if(ready(activity)) {
                    // Unlike the other methods, this one shows the dialog before the controller is
                    // resolved and its handlers are registered.
                    AlertDialog mAlertDialog = new AlertDialog.Builder(activity).create();
                    mAlertDialog.setCancelable(false);
                    mAlertDialog.setTitle("Wait Ads is loading!");
                    mAlertDialog.setMessage("");
                    mAlertDialog.show();
                    IObareiController ctrl = _strategy.resolve(activity);
                    ctrl.closed(() -> {
                        PreferenceApp.getInstance().saveTimeShowInterAds();
                        ctrl.destroy();
                        load(activity);
                        // The started activity's result comes back to this activity under
                        // requestCode.
                        activity.startActivityForResult(intent,requestCode);
                    });
                    ctrl.failed(()-> {
                        ctrl.destroy();
                        activity.startActivityForResult(intent, requestCode);
                    });
                    new CountDownTimer(3000,1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            long sec = (millisUntilFinished / 1000) % 60;
                            mAlertDialog.setMessage("Ads show in: " +sec+ " second");
                        }

                        @Override
                        public void onFinish() {
                            mAlertDialog.dismiss();
                            ctrl.show(activity);
                        }
                    }.start();
                }
                else {
                    // Queues a load and then navigates at once, with no dialog.
                    load(activity);
                    activity.startActivityForResult(intent,requestCode);
                }
            });
        } else {
            activity.startActivityForResult(intent,requestCode);

        }
    }
}
