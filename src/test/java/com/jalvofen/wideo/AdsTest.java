/*
 * Tests the ad flows through real activities under Robolectric. setUp fixes the clock, the
 * permissions, a back camera with two profiles, and clears every Saiba readiness flag. Each test
 * clicks buttons, advances the main looper with idle, and checks the results. Those results are
 * dialogs found by text through showing and holds, started intents, PreferenceApp timestamps, and
 * banner analytics events parsed from ShadowLog by bannerEvents. editor() clears the log first, so
 * each event list belongs to one editor.
 */
package com.jalvofen.wideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvofen.wideo.Helpers.PreferenceApp;
import com.jalvofen.wideo.Helpers.show_ads_reward;
import com.jalvofen.wideo.activity.DoodleMainActivity;
import com.jalvofen.wideo.activity.MainActivity;
import com.saiba.Saiba;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The banner chain, the interstitial before editor actions and the ad-free reward, through
 * the real BannerHelper, IntersHelper, RewardHelper and show_ads_reward. No ad network ever fills;
 * a test makes an ad ready itself. Common and PreferenceApp read System.currentTimeMillis; Robolectric
 * instruments them so that they read the device clock, which moves with the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.jalvofen.wideo.Helpers.Common", "com.jalvofen.wideo.Helpers.PreferenceApp"})
public class AdsTest {
    // Text of the dialog shown while an interstitial counts down; showing() looks for it.
    private static final String WAIT_ADS = "Wait Ads is loading!";

    @Before
    public void setUp() {
        // the device: a wall clock at today's time, permissions, a back camera with its profiles
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Camera 0 gets a 720P profile (1280x720) and a 1080P profile (1920x1080), each at 30 fps
        // with a bit rate of width * height * 4, for example 1280 * 720 * 4 = 3,686,400.
        for (int[] p : new int[][] {{CamcorderProfile.QUALITY_720P, 1280, 720},
                {CamcorderProfile.QUALITY_1080P, 1920, 1080}}) {
            ShadowCamcorderProfile.addProfile(0, p[0], ShadowCamcorderProfile.createProfile(30, p[0],
                    MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, p[1] * p[2] * 4, 30, p[1],
                    p[2], MediaRecorder.AudioEncoder.AAC, 128000, 44100, 2));
        }
        // These flags live on shared Saiba objects, so they are cleared before every test and each
        // test sets only what it needs.
        Saiba.MISERU().setReadyForTest(false);
        Saiba.MISERU().setShowFailsForTest(false);
        Saiba.SHOHIN().setReadyForTest(false);
    }

    @Test
    public void adFreeButtonRewardGivesAnEditorWithoutBannerOrInterstitial() {
        Saiba.SHOHIN().setReadyForTest(true);
        Activity reward = rewardScreenFromHome();
        reward.findViewById(R.id.btnShowAds).performClick();
        // 100 ms lets the posted click work run.
        idle(Duration.ofMillis(100));
        assertTrue(reward.isFinishing());

        Saiba.MISERU().setReadyForTest(true);
        MainActivity editor = editor();
        RelativeLayout banner = editor.findViewById(R.id.banner);
        // After the reward, the banner is hidden and no banner events are logged. Even with MISERU
        // ready, addText then shows no waiting dialog and stores no interstitial time.
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(bannerEvents().isEmpty());
        editor.findViewById(R.id.addText).performClick();
        idle(Duration.ofSeconds(5));
        assertFalse(showing(WAIT_ADS));
        assertEquals(0L, PreferenceApp.getInstance().getTimeShowInterAds());
    }

    @Test
    public void watchWithNoAdReadyAndCloseLeaveWithoutAdFreeTime() {
        Activity reward = rewardScreenFromHome();
        // The offered ad-free time is 10 minutes, which adFreeTimeEndsAfterTenMinutes checks at
        // its boundary.
        assertTrue(((TextView) reward.findViewById(R.id.textShow)).getText().toString().contains("10 minute"));
        reward.findViewById(R.id.btnShowAds).performClick();
        idle(Duration.ofMillis(100));
        assertTrue(reward.isFinishing());

        Activity again = rewardScreenFromHome();
        again.findViewById(R.id.btnClose).performClick();
        assertTrue(again.isFinishing());
        // With nothing ready, watching and then closing stores no reward time, and a new editor
        // still runs the banner chain.
        assertEquals(0L, PreferenceApp.getInstance().getTimeShowRewardAds());
        assertFalse(bannerEventsOfNewEditor().isEmpty());
    }

    @Test
    public void noFillWalksTheBannerChainToStartAppAndEditorStillOpens() {
        MainActivity editor = editor();
        // The chain logs its start and then four failures in this fixed order. The last failure
        // leaves the banner layout with no child views.
        assertEquals(List.of("start_load_banner", "facebook_banner_failed_code_1001",
                "google_banner_failed_code_3", "yandex_banner_failed_code_4 No fill", "startapp_banner_failed"),
                bannerEvents());
        assertEquals(0, ((RelativeLayout) editor.findViewById(R.id.banner)).getChildCount());

        // with no interstitial ready, the action goes on at once and the new-movie dialog opens the editor
        editor.findViewById(R.id.addText).performClick();
        idle(Duration.ofMillis(100));
        assertFalse(showing(WAIT_ADS));
        // The addText dialog opens at once.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.textInsert));
        DoodleMainActivity home = Robolectric.buildActivity(DoodleMainActivity.class).setup().get();
        home.findViewById(R.id.btnNewMovie).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.newMovieName)).setText("Ads");
        dialog.findViewById(R.id.btnCreateMovie).performClick();
        idle(Duration.ofMillis(100));
        // Creating a movie from the home dialog starts MainActivity and closes the dialog.
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void adFreeTimeEndsAfterTenMinutes() {
        Saiba.SHOHIN().setReadyForTest(true);
        rewardScreenFromHome().findViewById(R.id.btnShowAds).performClick();
        // One second before ten minutes no banner loads, and at exactly ten minutes one does.
        idle(Duration.ofMinutes(10).minusSeconds(1));
        assertTrue(bannerEventsOfNewEditor().isEmpty());
        idle(Duration.ofSeconds(1));
        assertFalse(bannerEventsOfNewEditor().isEmpty());
    }

    @Test
    public void interstitialShowsAfterItsCountdownAndThenRestsAMinute() {
        MainActivity editor = editor();
        Saiba.MISERU().setReadyForTest(true);
        editor.findViewById(R.id.addText).performClick();
        idle(Duration.ofMillis(100));
        // The waiting dialog is up 100 ms after the click and gone 3 s later, and the show time is
        // then stored.
        assertTrue(showing(WAIT_ADS));
        idle(Duration.ofSeconds(3));
        assertFalse(showing(WAIT_ADS));
        long shown = PreferenceApp.getInstance().getTimeShowInterAds();
        assertTrue(shown > 0);

        // a ready ad within the minute waits; after it, it shows
        Saiba.MISERU().setReadyForTest(true);
        // About 50 s after the show, a ready ad does not show. After 10 s more, over a minute has
        // passed and it does.
        idle(Duration.ofSeconds(50));
        editor.findViewById(R.id.addText).performClick();
        idle(Duration.ofMillis(100));
        assertFalse(showing(WAIT_ADS));
        idle(Duration.ofSeconds(10));
        editor.findViewById(R.id.addText).performClick();
        idle(Duration.ofMillis(100));
        assertTrue(showing(WAIT_ADS));

        // a minute after that ad, from the home screen, a ready ad plays before the editor starts
        idle(Duration.ofSeconds(3 + 60));
        DoodleMainActivity home = Robolectric.buildActivity(DoodleMainActivity.class).setup().get();
        Saiba.MISERU().setReadyForTest(true);
        home.findViewById(R.id.btnNewMovie).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.newMovieName)).setText("Ads");
        dialog.findViewById(R.id.btnCreateMovie).performClick();
        idle(Duration.ofSeconds(2));
        // At 2 s the ad still holds back the editor; by 4 s it has started. getNextStartedActivity
        // consumes the intent it returns.
        assertNull(shadowOf(home).getNextStartedActivity());
        idle(Duration.ofSeconds(2));
        assertNotNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void watchTappedTwiceWithNoAdReadyKeepsOneRetryLoop() {
        Activity reward = rewardScreenFromHome();
        reward.findViewById(R.id.btnShowAds).performClick();
        reward.findViewById(R.id.btnShowAds).performClick();
        idle(Duration.ofSeconds(1));
        // The log is cleared after both taps, so only retries made after the ad becomes ready are
        // counted.
        ShadowLog.clear();
        Saiba.SHOHIN().setReadyForTest(true);
        idle(Duration.ofSeconds(30));
        // A single "reward" log within 30 s shows that the second tap did not start a second retry
        // loop.
        assertEquals(1, ShadowLog.getLogsForTag("reward").size());
    }

    @Test
    public void readyInterstitialThatFailsToShowStillOpensTheEditor() {
        DoodleMainActivity home = Robolectric.buildActivity(DoodleMainActivity.class).setup().get();
        Saiba.MISERU().setReadyForTest(true);
        Saiba.MISERU().setShowFailsForTest(true);
        home.findViewById(R.id.btnNewMovie).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.newMovieName)).setText("Ads");
        dialog.findViewById(R.id.btnCreateMovie).performClick();
        idle(Duration.ofSeconds(2));
        // The ad is ready, so the waiting dialog appears. Its show then fails, and the editor
        // opens anyway.
        assertTrue(showing(WAIT_ADS));
        idle(Duration.ofSeconds(2));
        assertFalse(showing(WAIT_ADS));
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private Activity rewardScreenFromHome() {
        DoodleMainActivity home = Robolectric.buildActivity(DoodleMainActivity.class).setup().get();
        home.findViewById(R.id.btnAdFree).performClick();
        // The started intent is checked and then used to build the reward screen as a real
        // activity.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(show_ads_reward.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(show_ads_reward.class, started).setup().get();
    }

    private MainActivity editor() {
        // Clearing the log makes bannerEvents see only this editor's events. The 500 ms idle lets
        // the banner chain run.
        ShadowLog.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(DoodleMainActivity.moiveName, "Ads").putExtra(DoodleMainActivity.canvasSize, "YouTube (720p)");
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(Duration.ofMillis(500));
        return editor;
    }

    /** The banner chain's analytics events, as the stand-in logs them, since the last editor(). */
    private static List<String> bannerEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.startsWith("log_banner_in_app")) {
                // The greedy pattern keeps the text between the last '=' and the closing brace.
                // For example, a message ending in "=start_load_banner}" gives
                // "start_load_banner". A message that does not match is kept whole.
                events.add(item.msg.replaceAll(".*=(.*)}$", "$1"));
            }
        }
        return events;
    }

    /** The banner events of an editor opened now. */
    private List<String> bannerEventsOfNewEditor() {
        editor();
        return bannerEvents();
    }

    private static void idle(Duration duration) {
        // idleFor moves the device clock forward and runs every main-looper task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Whether a showing dialog holds that text. */
    private static boolean showing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also lists dialogs that were since dismissed, so each one is checked
            // for isShowing.
            if (dialog.isShowing() && holds(dialog.getWindow().getDecorView(), text)) return true;
        }
        return false;
    }

    private static boolean holds(View view, String text) {
        // Needs an exact text match, searched depth-first through every child of a ViewGroup.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
