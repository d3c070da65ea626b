/*
 * Drives the real editor activity under Robolectric to check the element and page animation
 * pickers, the animators their names resolve to, and the movie preview. editor() grants storage
 * and audio permissions and registers a back camera with a 720p camcorder profile. It then opens
 * MainActivity with a movie name and canvas size. Each test taps views, lets time pass with run(),
 * and reads state back through the handler's current page and board. Because the Choreographer is
 * paused, animations advance only when run() moves the main looper's clock, so a test can stop an
 * animator part way. The helpers fetch dialog lists, rows, labels and colours so each assertion
 * stays one line.
 */
package com.jalvofen.wideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.jalvofen.wideo.activity.DoodleMainActivity;
import com.jalvofen.wideo.activity.DoodleVideoHandler;
import com.jalvofen.wideo.activity.MainActivity;
import com.jalvofen.wideo.adapter.AdapterListBasic;
import com.jalvofen.wideo.animationlib.BaseViewAnimator;
import com.jalvofen.wideo.view.DrawingPage;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * The animation lists of elements and pages, the animators behind their names, and the preview
 * with its progress, seek and stop. Frames follow the clock (a paused Choreographer, as a device's
 * vsync), so an animator is seen part way.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationPreviewTest {
    /**
     * Rebuilt for every test by editor(). The handler is taken from it once and is the route to
     * the board and the current page.
     */
    private MainActivity activity;
    private DoodleVideoHandler handler;

    @Before
    public void editor() {
        // a device up for a while: a seek sets an animator's start before the clock's zero otherwise
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // With frames paused, an animator advances only by the time that run() lets pass, which
        // makes mid-play values repeatable.
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The camera and profile are registered before setup() builds the activity, so they
        // already exist when it starts.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                3686400, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 128000, 44100, 2));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(DoodleMainActivity.moiveName, "Anim").putExtra(DoodleMainActivity.canvasSize, "YouTube (720p)");
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        handler = activity.getDoodleVideoHandler();
        // Lets the first layout and any posted work finish before a test starts tapping.
        run(100);
    }

    @Test
    public void elementListStoresTheChosenRowAndHighlightsItWhenReopened() {
        addText("Hello");
        RecyclerView list = openList(activity.findViewById(R.id.settingView), R.id.addAnimation);
        // The 32 rows are the default row plus the 31 element animations that the last test checks
        // one by one.
        assertEquals(32, list.getAdapter().getItemCount());
        assertEquals("Default Animation", label(list, 0));
        run(400);
        // After 400 ms of frames, the third row's preview is part way through, so its label's
        // alpha is below 1.
        assertTrue("Flash blinks its row", row(list, 2).findViewById(R.id.animationView).getAlpha() < 1);
        // scrolled away mid-play and back: the default row, on a holder whose animation was cut off, is at rest
        list.scrollToPosition(31);
        // Scrolling to the last row recycles the top holders while their previews still run.
        // Scrolling back must rebind row 0 without the transform its cut-off animation left
        // behind.
        run(400);
        list.scrollToPosition(0);
        run(16);
        View label = row(list, 0).findViewById(R.id.animationView);
        assertEquals("Default Animation", label(list, 0));
        // A zero delta makes both checks exact: alpha and both scales multiply to 1, and the
        // translations and rotation sum to 0.
        assertEquals(1f, label.getAlpha() * label.getScaleX() * label.getScaleY(), 0f);
        assertEquals(0f, Math.abs(label.getTranslationX()) + Math.abs(label.getTranslationY()) + Math.abs(label.getRotation()), 0f);

        // A tap both closes the dialog and stores the row's name on the first element.
        row(list, 5).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Shake", element().getAnimationType());

        // A newly opened list marks the stored choice with the accent colour and leaves the other
        // rows white.
        list = openList(activity.findViewById(R.id.settingView), R.id.addAnimation);
        assertEquals(accent(), background(row(list, 5)));
        assertEquals(0xffffffff, background(row(list, 0)));
    }

    @Test
    public void pageExitListStoresTheChosenRowOnThePageAndItsRowsComeBackAfterPlaying() {
        // Opens the pages panel. Each page row there has its own animation button, so the list is
        // searched inside that row's view.
        activity.findViewById(R.id.showDrawingPage).performClick();
        run(100);
        RecyclerView pages = activity.findViewById(R.id.scrollableView);
        RecyclerView list = openList(pages.findViewHolderForAdapterPosition(0).itemView, R.id.addAnimation);
        // Page exits number 23 with no default row, the same 23 that the last test adds to the
        // element names.
        assertEquals(23, list.getAdapter().getItemCount());
        // Row 3 carries the accent before anything is chosen, so a new page already has an exit
        // set.
        assertEquals("the page's own exit is marked", accent(), background(row(list, 3)));

        // Row 18 starts off screen. Its holder exists only after the scroll and a frame-filled 100
        // ms of layout.
        list.scrollToPosition(18);
        run(100);
        assertEquals("Rotate Out Up Right", label(list, 18));
        row(list, 18).performClick();
        DrawingPage page = handler.getCurrentDrawingPage();
        assertEquals("Rotate Out Up Right", page.getAnimationType());

        list = openList(pages.findViewHolderForAdapterPosition(0).itemView, R.id.addAnimation);
        list.scrollToPosition(18);
        run(100);
        assertEquals(accent(), background(row(list, 18)));
        // an exit row hides its label while it plays, and puts it back when its repeats end
        View fading = row(list, 18).findViewById(R.id.animationView);
        assertTrue(fading.getAlpha() < 1);
        // One 30 s idle runs every pending frame and repeat callback, well past the row's last
        // repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1f, fading.getAlpha(), 0f);
        assertEquals(0f, fading.getRotation(), 0f);
    }

    @Test
    public void previewOfTwoPagesShowsProgressAndTimesSeeksAndEndsInTheRestoredEditor() {
        addText("Hello");
        element().setAnimationType("Shake");
        activity.findViewById(R.id.addDrawingPage).performClick();
        run(100);
        assertEquals(2, handler.board.getPages().size());
        // total is the summed length of both pages, and the expected times and percentages below
        // are derived from it.
        long total = handler.board.getTotalAnimationDuration();

        activity.findViewById(R.id.playMovie).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.maskview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.drawingTool).getVisibility());
        // Minutes and seconds, two digits each. A total of 7500 ms gives 7500/60000 = 0 and
        // 7500/1000 % 60 = 7, so "00:07".
        assertEquals(String.format("%02d:%02d", total / 60000, total / 1000 % 60), text(R.id.animationTotalDurationText));
        run(1100);
        SeekBar progress = activity.findViewById(R.id.playProgress);
        // After 1100 ms the bar should read 1100*100/total, which is 14 for a 7500 ms total. The
        // delta of 2 allows for frame rounding.
        assertEquals(1100 * 100 / total, progress.getProgress(), 2);
        assertEquals("00:01", text(R.id.animationDurationText));
        assertTrue(handler.board.animatorSet.isRunning());

        // a finger on the bar: the board replays from the chosen time, without ending the preview
        SeekBar.OnSeekBarChangeListener finger = ReflectionHelpers.getField(progress, "mOnSeekBarChangeListener");
        finger.onStartTrackingTouch(progress);
        progress.setProgress(80);
        finger.onStopTrackingTouch(progress);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.maskview).getVisibility());
        // total/100*80 uses integer division: 7500 gives 75*80 = 6000 ms, checked within 20 ms.
        assertEquals(total / 100 * 80, handler.board.animatorSet.getCurrentPlayTime(), 20);
        run(100);
        assertTrue(progress.getProgress() >= 80);

        // About a fifth of the preview is left after the seek, so a fifth plus 200 ms carries the
        // set past its end. The preview must then close by itself and show the editor panels and
        // page again.
        run(total / 5 + 200);
        assertFalse(handler.board.animatorSet.isRunning());
        assertEquals(View.GONE, activity.findViewById(R.id.maskview).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawingTool).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawingPagePanel).getVisibility());
        assertEquals(View.VISIBLE, handler.getCurrentDrawingPage().getmPageLayout().getVisibility());
    }

    @Test
    public void stopEndsThePreviewAtOnceAndRestoresTheEditor() {
        addText("Hello");
        activity.findViewById(R.id.playMovie).performClick();
        run(500);
        // No frames run between this click and the checks, so ending and restoring must happen
        // inside the click.
        activity.findViewById(R.id.playStopButton).performClick();
        assertFalse(handler.board.animatorSet.isRunning());
        assertEquals(View.GONE, activity.findViewById(R.id.maskview).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawingTool).getVisibility());
        // the page's exit (Fade Out Right) jumped to its end and was undone
        View page = handler.getCurrentDrawingPage().getmPageLayout();
        assertTrue(page.isShown() && element().getElement().isShown());
        assertEquals(1f, page.getAlpha(), 0f);
        assertEquals(0f, page.getTranslationX(), 0f);
    }

    @Test
    public void everyListedNameResolvesToItsOwnAnimatorThatRunsOnAViewAndEnds() {
        // names() binds every row of a new element adapter. The default row is removed because it
        // resolves to no animator.
        List<String> names = new ArrayList<>(names(new AdapterListBasic(activity, null)));
        assertEquals("Default Animation", names.remove(0));
        assertNull("the default draws the path instead", AdapterListBasic.GetAnimation("Default Animation"));
        // The three-argument adapter lists page exits, so element and exit names are checked in
        // one loop.
        names.addAll(names(new AdapterListBasic(activity, null, true)));
        assertEquals(31 + 23, names.size());
        for (String name : names) {
            BaseViewAnimator animator = AdapterListBasic.GetAnimation(name);
            // e.g. "Rotate Out Up Right" plays RotateOutUpRightAnimator, not its left twin
            assertEquals(name, name.replace(" ", "") + "Animator", animator.getClass().getSimpleName());

            FrameLayout parent = new FrameLayout(activity);
            View view = new View(activity);
            // A 100×50 view laid out at (150, 200) inside a 400×400 parent gives a known resting
            // place to compare against when the animation ends.
            parent.addView(view, new FrameLayout.LayoutParams(100, 50));
            parent.layout(0, 0, 400, 400);
            view.layout(150, 200, 250, 250);
            int[] ends = new int[1];
            // With a 300 ms duration, run(150) lands mid-play and a further 200 ms passes the end.
            // The end listener must fire exactly once.
            animator.setTarget(view).setDuration(300).addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ends[0]++;
                }
            });
            animator.start();
            run(150);
            assertTrue(name, animator.getAnimatorAgent().isRunning());
            run(200);
            assertEquals(name, 1, ends[0]);

            // away means the view's box lies wholly outside the parent on at least one side.
            // Exits, the " Out" names and "Taking Off", must end hidden or away, and every other
            // animation must end back at rest.
            boolean away = view.getX() + 100 <= 0 || view.getX() >= 400 || view.getY() + 50 <= 0 || view.getY() >= 400;
            if (name.contains(" Out") || name.equals("Taking Off")) {
                assertTrue(name + " leaves", view.getAlpha() == 0 || away);
            } else {
                assertEquals(name, 1f, view.getAlpha(), 1e-3f);
                assertEquals(name, 150f, view.getX(), 1e-3f);
                assertEquals(name, 200f, view.getY(), 1e-3f);
                assertEquals(name, 1f, view.getScaleX() * view.getScaleY(), 1e-3f);
                assertEquals(name, 0f, view.getRotation() + view.getRotationX() + view.getRotationY(), 1e-3f);
            }
        }
    }

    // ---- helpers

    /** Lets ms pass in frame-sized steps. */
    private static void run(long ms) {
        // Each 16 ms step delivers about one frame. The loop runs ceil(ms/16) times, so run(100)
        // idles 7 times, 112 ms in all.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private void addText(String text) {
        // The text tool opens a dialog. Typing into its field and pressing OK adds the element,
        // and the frames that follow let it be placed.
        activity.findViewById(R.id.addText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textInsert)).setText(text);
        dialog.findViewById(R.id.btnOk).performClick();
        run(100);
    }

    private com.jalvofen.wideo.view.IDrawingElement element() {
        // Tests add one element at most, so index 0 is the one just added.
        return handler.getCurrentDrawingPage().getmElementCollection().get(0);
    }

    private RecyclerView openList(View in, int button) {
        in.findViewById(button).performClick();
        run(100);
        // Looks in the newest dialog, so it is valid only right after the click has opened one.
        return ShadowDialog.getLatestDialog().findViewById(R.id.animationList);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // scroll and run frames before calling this.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String label(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.animationView)).getText().toString();
    }

    private static int background(View row) {
        // Valid only while row backgrounds are ColorDrawables; any other drawable fails the cast.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    private int accent() {
        return activity.getResources().getColor(R.color.colorAccent, activity.getTheme());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The names the adapter shows, each row bound in a list tall enough for all. */
    private List<String> names(AdapterListBasic adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // An exact height of 100000 px lays out every row at once, so each position has a bound
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 100000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(label(list, i));
        }
        // Detaching the adapter afterwards leaves it free to be reused.
        list.setAdapter(null);
        return names;
    }
}
