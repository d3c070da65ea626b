/*
 * Screen that offers a rewarded video in exchange for a ten-minute ad-free period. The show button
 * calls RewardHelper.showCallBack. On a reward, it saves the reward time and closes the screen; on
 * any other outcome, it closes the screen too. The close button and back both leave without
 * showing an ad.
 */
package com.jalvofen.wideo.Helpers;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvofen.wideo.Helpers.AdsBuilder.RewardHelper;
import com.jalvofen.wideo.R;

public class show_ads_reward extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_ask_for_reward);
        ((TextView) findViewById(R.id.textShow)).setText("Watch a video to enjoy the ad-free experience within the next " + 10 + " minute.");
        findViewById(R.id.btnShowAds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RewardHelper.getInstance().showCallBack(
                        show_ads_reward.this,
                        new Executor() {
                            @Override
                            public void execute() {
                                // showCallBack does not call RewardHelper's show_rewarded, so this
                                // is where the reward time is saved on this path.
                                PreferenceApp.getInstance().saveTimeShowRewardAds();
                                show_ads_reward.this.finish();
                            }
                        },
                        new Executor() {
                            @Override
                            public void execute() {
                                // Covers both a closed-without-reward ad and no ad being ready, so
                                // the screen closes either way.
                                show_ads_reward.this.finish();
                            }
                        }
                );
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_ads_reward.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
