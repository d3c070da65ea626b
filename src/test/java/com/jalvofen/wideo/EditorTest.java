/*
 * Drives the movie editor under Robolectric through its own buttons, lists, dialogs and synthetic
 * touches, and checks its pages, background colour, hand, preview animation and the project
 * written on back. Before each test, device() sets up a fake clock, paused frames, granted
 * permissions, a back camera with camcorder profiles and a media player that reports a length,
 * then opens a new movie. The tests and helpers share the controller, activity and handler fields,
 * and open() replaces all three. Each UI step is followed by run() so posted messages and
 * animation frames are delivered. Steps that start background work are followed by settle(), which
 * also lets real time pass.
 */
package com.jalvofen.wideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.*;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.jalvofen.wideo.activity.*;
import com.jalvofen.wideo.adapter.DrawingPageAdapter;
import com.jalvofen.wideo.view.*;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/**
 * The editor's pages, background colour and hand, and the project saved on back and reopened,
 * used through the editor's own views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorTest {
    /**
     * Folder that saved projects go into under the app's files dir; a movie named Trip is saved in
     * its Trip subfolder. One test checks that it was never created, and another puts a plain file
     * at this path.
     */
    private final File projects = new File(RuntimeEnvironment.getApplication().getFilesDir(), "doodly_project");
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Each opened activity has its own handler, so it is read again after every open().
     */
    private DoodleVideoHandler handler;

    @Before
    public void device() {
        // Starts the fake clock an hour in; finger() takes its event times from this clock.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // With frames paused, Choreographer callbacks only fire as the looper is idled through
        // time. Each frame is 16 ms, matching the 16 ms slices in run().
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Granted up front so the editor's permission checks pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Camera 0 gets both a 720p and a 1080p profile, each described as 1920 by 1080 at 30
        // frames.
        for (int q : new int[] {CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_1080P}) {
            ShadowCamcorderProfile.addProfile(0, q, ShadowCamcorderProfile.createProfile(30, q,
                    MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 8000000, 30, 1920, 1080,
                    MediaRecorder.AudioEncoder.AAC, 128000, 44100, 2));
        }
        // Every media source reports a 1000 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A new movie called Trip. Its project folder is projects/Trip unless that name is already
        // taken.
        open(new Intent().putExtra(DoodleMainActivity.moiveName, "Trip")
                .putExtra(DoodleMainActivity.canvasSize, "YouTube (720p)"));
    }

    /** A new movie's one empty page; pages added, picked, dragged to a new place, deleted. */
    @Test
    public void pagesAreAddedPickedDraggedAndDeletedButOneStays() {
        DrawingBoard board = handler.board;
        // A new movie starts with exactly one page, holding no elements and shown.
        assertEquals(1, board.getPages().size());
        DrawingPage first = handler.getCurrentDrawingPage();
        assertTrue(first.getmElementCollection().isEmpty());
        assertEquals(View.VISIBLE, first.getmPageLayout().getVisibility());
        assertEquals(Color.WHITE, ((ColorDrawable) activity.getParentLayout().getBackground()).getColor());

        // Each added page becomes current and the others are hidden, so after two taps the third
        // page is current.
        tap(R.id.addDrawingPage);
        tap(R.id.addDrawingPage);
        // The board's own list, so the later asserts on it see the drags and deletes made through
        // the UI.
        List<DrawingPage> pages = board.getPages();
        DrawingPage second = pages.get(1), third = pages.get(2);
        assertSame(third, handler.getCurrentDrawingPage());
        assertEquals(View.GONE, first.getmPageLayout().getVisibility());

        RecyclerView list = activity.findViewById(R.id.scrollableView);
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so the list
        // is scrolled and given time before row() is called.
        list.scrollToPosition(0);
        run(100);
        row(list, 0).performClick();
        run(100);
        assertSame(first, handler.getCurrentDrawingPage());
        assertEquals(View.VISIBLE, first.getmPageLayout().getVisibility());

        // A hold longer than the long-press timeout starts a drag; moving 300 px in ten 30 px
        // steps carries the first page past the second: first, second, third becomes second,
        // first, third.
        finger(row(list, 0), 0.5f, 0.5f, ViewConfiguration.getLongPressTimeout() + 200, 300);
        assertEquals(List.of(second, first, third), pages);

        // Row 0 now holds the second page, so deleting it leaves first, third; row 1 is then the
        // third page.
        row(list, 0).findViewById(R.id.deletePage).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        row(list, 1).findViewById(R.id.deletePage).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(first), pages);
        assertEquals(1, list.getAdapter().getItemCount());

        // When only one page is left, delete shows a toast and opens no dialog. The latest dialog
        // is therefore still the one recorded here.
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        row(list, 0).findViewById(R.id.deletePage).performClick();
        assertEquals("At least one page must present in movie", ShadowToast.getTextOfLatestToast());
        assertSame(asked, ShadowDialog.getLatestDialog());
        assertEquals(List.of(first), pages);
    }

    /** The picked colour reaches the canvas on Ok only; the picked hand is the one drawn. */
    @Test
    public void backgroundColourChangesOnOkOnlyAndThePickedHandIsDrawn() {
        tap(R.id.backgroundChanger);
        // In a 13-column, 8-row grid, column 12 row 6 is touched at (12.5/13, 6.5/8), about (0.96,
        // 0.81) of the picker.
        swatch(12, 6); // black
        // Cancel discards the picked colour, and the board stays white.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Color.WHITE, handler.board.getBackgroundColor());
        tap(R.id.backgroundChanger);
        swatch(0, 3); // red
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.RED, handler.board.getBackgroundColor());
        assertEquals(Color.RED, ((ColorDrawable) activity.getParentLayout().getBackground()).getColor());

        // Before any change the drawn hand is the handpen drawable.
        assertEquals(handPixel(R.drawable.handpen), drawnHandPixel());
        tap(R.id.handChanger);
        RecyclerView hands = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewHand);
        // The third row of the hand list is the chalk hand; picking it closes the dialog at once.
        row(hands, 2).findViewById(R.id.lyt_parent).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.drawable.hand_chalk, handler.board.getHandResource());
        assertEquals(handPixel(R.drawable.hand_chalk), drawnHandPixel());

        tap(R.id.handChanger);
        hands = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewHand);
        // When the list is opened again, the current hand's row has the accent colour and the
        // other rows have the primary colour.
        assertEquals(activity.getColor(R.color.colorPrimary), background(row(hands, 0)));
        assertEquals(activity.getColor(R.color.colorAccent), background(row(hands, 2)));
    }

    /** Back, Yes writes the project; it reopens as it was; a taken name gets 1, 2. */
    @Test
    public void backWithYesSavesAndTheProjectReopensAsItWas() throws Exception {
        // The text goes on the first page; the page added next becomes current, so the SVG result
        // lands on the second page.
        tap(R.id.addText);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.textInsert)).setText("Hello");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        tap(R.id.addDrawingPage);
        // Same request code that the asset dialog's SVG control uses, as ElementsTest checks.
        activity.onActivityResult(26, Activity.RESULT_OK, new Intent().setData(file("tri.svg",
                "<svg xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M5 1 L9 9 L1 9 Z\"/></svg>")));
        activity.onActivityResult(42, Activity.RESULT_OK, new Intent().setData(file("song.mp3", "music")));
        // The sound file is set off the main thread, so the test waits for it before saving.
        settle(() -> activity.getDoodleAudioHandler().getSoundFile() != null);
        handler.board.setBackgroundColor(Color.BLUE);
        handler.board.setHand(R.drawable.hand_brush);
        handler.getCurrentDrawingPage().setAnimationType("Zoom Out");
        // Gives pending layout and animation work time before the save.
        run(500);

        saveOnBack();
        File dir = new File(projects, "Trip");
        assertTrue(new File(dir, "Trip.json").exists());
        assertTrue(new File(dir, "thumbnail.png").exists());
        // The SVG and the MP3 are stored as exactly two files next to the JSON.
        assertEquals(2, dir.list((d, name) -> name.endsWith(".svg") || name.endsWith(".mp3")).length);

        // Opened with the FileName and movieName extras, which makes the editor load the saved
        // project.
        open(new Intent().putExtra("FileName", "Trip").putExtra("movieName", "Trip"));
        // The handler is only there once loading has finished.
        settle(() -> activity.getDoodleVideoHandler() != null);
        handler = activity.getDoodleVideoHandler();
        List<DrawingPage> pages = handler.board.getPages();
        assertEquals(2, pages.size());
        // A reopened project starts on its first page, with that page shown.
        assertSame(pages.get(0), handler.getCurrentDrawingPage());
        assertEquals(View.VISIBLE, pages.get(0).getmPageLayout().getVisibility());
        assertEquals("Hello", ((TextDrawingElement) pages.get(0).getmElementCollection().get(0)).getText());
        assertTrue(pages.get(1).getmElementCollection().get(0) instanceof SvgDrawingElement);
        assertEquals("Zoom Out", pages.get(1).getAnimationType());
        assertEquals(Color.BLUE, ((ColorDrawable) activity.getParentLayout().getBackground()).getColor());
        assertEquals(R.drawable.hand_brush, handler.board.getHandResource());
        // The audio file read back has the same contents as the picked file.
        assertEquals("music", Files.readString(activity.getDoodleAudioHandler().getSoundFile().toPath()));

        // Trip is taken, so saving the reopened project writes Trip1. A new movie also called Trip
        // then gets Trip2.
        saveOnBack();
        assertTrue(new File(projects, "Trip1/Trip1.json").exists());
        open(new Intent().putExtra(DoodleMainActivity.moiveName, "Trip"));
        saveOnBack();
        assertTrue(new File(projects, "Trip2/Trip2.json").exists());
    }

    /** Back with No leaves at once, and nothing is written. */
    @Test
    public void backWithNoLeavesWithoutSaving() {
        activity.onBackPressed();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // No finishes the editor straight away and writes no folder at all.
        assertTrue(activity.isFinishing());
        assertFalse(projects.exists());
    }

    /** A project that cannot be written is reported, and the editor stays with its work. */
    @Test
    public void backWithYesWhenTheProjectCannotBeWrittenSaysSoAndStays() throws Exception {
        // A plain file where the projects folder belongs, so creating the project folder fails.
        Files.writeString(projects.toPath(), "a file where the projects folder goes");
        activity.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The save runs in the background, so the test waits for its toast.
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Project could not be saved", ShadowToast.getTextOfLatestToast());
        // The editor is left open with its work after the failed save.
        assertFalse(activity.isFinishing());
    }

    /** The page taking a removed current page's place: the one sliding in, else the one before. */
    @Test
    public void removingAPageHandsTheCurrentPageOnOnlyWhenItWasCurrent() {
        DrawingBoard board = handler.board;
        DrawingPage a = board.getPages().get(0), b = board.addPage(), c = board.addPage();
        // Index 3 is past the end of the three pages, so nothing is removed.
        board.removePage(3);
        assertEquals(List.of(a, b, c), board.getPages());

        // b is current and c is hidden; removing b has to show c and make it current.
        handler.setCurrentDrawingPage(b);
        c.setVisible(false);
        board.removePage(1);
        assertSame(c, handler.getCurrentDrawingPage());
        assertEquals(View.VISIBLE, c.getmPageLayout().getVisibility());
        // The removed page's layout is taken out of the editor's parent layout.
        assertEquals(-1, activity.getParentLayout().indexOfChild(b.getmPageLayout()));

        // a is not current, so removing it leaves c current.
        board.removePage(0);
        assertSame(c, handler.getCurrentDrawingPage());
        assertEquals(List.of(c), board.getPages());

        DrawingPage d = board.addPage();
        handler.setCurrentDrawingPage(d);
        // d is the last page and current, so the page before it, c, takes over.
        board.removePage(1);
        assertSame(c, handler.getCurrentDrawingPage());
    }

    /** A move shifts the pages between its ends by one; moves and deletes keep the highlight on its page. */
    @Test
    public void itemMoveShiftsThePagesBetweenAndMovesAndDeletesKeepTheHighlightOnItsPage() {
        DrawingBoard board = handler.board;
        DrawingPage a = board.getPages().get(0), b = board.addPage(), c = board.addPage(), d = board.addPage();
        RecyclerView list = activity.findViewById(R.id.scrollableView);
        // Pages were added straight to the board, not through the adapter, so the list is told to
        // rebind before rows are used.
        list.getAdapter().notifyDataSetChanged();
        run(100);
        DrawingPageAdapter adapter = (DrawingPageAdapter) list.getAdapter();

        // a moves from 0 to 3 and b, c and d shift left by one. The highlight was on a at 0, so it
        // follows a to 3.
        adapter.onItemMove(0, 3);
        assertEquals(List.of(b, c, d, a), board.getPages());
        assertEquals(3, selected(adapter));
        // a moves from 3 to 1 and c and d shift right: b, a, c, d.
        adapter.onItemMove(3, 1);
        assertEquals(List.of(b, a, c, d), board.getPages());
        assertEquals(1, selected(adapter));
        // d moves from 3 to 2 and c moves past it. a, still at 1, keeps the highlight.
        adapter.onItemMove(3, 2);
        assertEquals(List.of(b, a, d, c), board.getPages());
        assertEquals(1, selected(adapter));
        // another page dragged across the selected one shifts it, and the highlight goes with it
        adapter.onItemMove(0, 2);
        assertEquals(List.of(a, d, b, c), board.getPages());
        assertEquals(0, selected(adapter));
        // c moves from 3 to 0, which pushes a from 0 to 1, and the highlight goes with it.
        adapter.onItemMove(3, 0);
        assertEquals(List.of(c, a, d, b), board.getPages());
        assertEquals(1, selected(adapter));
        list.scrollToPosition(0);
        run(100);

        // a deleted page before the selected one; the selected last page, which hands on to the one before
        row(list, 0).findViewById(R.id.deletePage).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(a, d, b), board.getPages());
        // c at 0 is deleted, so a drops to 0 and the highlight follows.
        assertEquals(0, selected(adapter));
        list.scrollToPosition(2);
        run(100);
        // Clicking b at position 2 selects it, so deleting it removes the current, last page.
        row(list, 2).performClick();
        run(100);
        row(list, 2).findViewById(R.id.deletePage).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(a, d), board.getPages());
        assertSame(d, handler.getCurrentDrawingPage());
        assertEquals(1, selected(adapter));
    }

    /** A preview pauses while the editor is hidden, goes on when shown, and ends with it. */
    @Test
    public void previewPausesWithTheEditorAndEndsWithIt() {
        tap(R.id.playMovie);
        // The play button starts the board's animator set.
        assertTrue(handler.board.animatorSet.isRunning());
        // Pausing the activity pauses the preview, and resuming it lets it go on.
        controller.pause();
        assertTrue(handler.board.animatorSet.isPaused());
        controller.resume();
        assertFalse(handler.board.animatorSet.isPaused());
        // Destroying the editor ends the preview.
        controller.pause().stop().destroy();
        assertFalse(handler.board.animatorSet.isStarted());
    }

    // ---- the editor

    private void open(Intent intent) {
        // setup() runs create, start, resume and makes the activity visible. run(100) then lets
        // the layout and messages it posts happen.
        controller = Robolectric.buildActivity(MainActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        activity = controller.get();
        handler = activity.getDoodleVideoHandler();
        run(100);
    }

    /** Back, Yes, and the save's background write until the editor finishes. */
    private void saveOnBack() throws InterruptedException {
        // Back asks first, and the positive button starts the save.
        activity.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The save finishes the activity only after its background write.
        settle(activity::isFinishing);
        assertEquals("Project saved successfully", ShadowToast.getTextOfLatestToast());
        // Destroys this activity so the next open() starts a fresh one.
        controller.pause().stop().destroy();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        run(100);
    }

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        run(100);
    }

    private View row(RecyclerView list, int position) {
        // Throws a NullPointerException if the row is not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int selected(DrawingPageAdapter adapter) {
        // Reads the adapter's private selectedPosition by reflection.
        return ReflectionHelpers.getField(adapter, "selectedPosition");
    }

    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.lyt_parent).getBackground()).getColor();
    }

    /** A finger on the colour picker's swatch at column, row (13 by 7 above the chosen strip). */
    private void swatch(int column, int row) {
        View picker = ShadowDialog.getLatestDialog().findViewById(R.id.color_picker_view);
        // Rows are divided by 8: the seven swatch rows plus the strip below them.
        finger(picker, (column + 0.5f) / 13, (row + 0.5f) / 8, 0, 0);
    }

    /** The colour inside the hand's palm, in the drawable and in the board's scaled hand. */
    private int handPixel(int drawable) {
        // The point (60, 70) of the decoded drawable.
        return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(60, 70);
    }

    private int drawnHandPixel() {
        Bitmap hand = activity.getHandBitmap();
        // The point (60, 70) scaled from a 96 by 96 grid to the bitmap's size; a 192 px bitmap is
        // read at (120, 140).
        return hand.getPixel(60 * hand.getWidth() / 96, 70 * hand.getHeight() / 96);
    }

    /** A finger put at (fx, fy) of the view's size, held holdMs, moved by dx px in steps, lifted. */
    private static void finger(View view, float fx, float fy, long holdMs, float dx) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates, since events go to the root view.
        float x = at[0] + view.getWidth() * fx, y = at[1] + view.getHeight() * fy;
        long down = SystemClock.uptimeMillis();
        // i = -1 puts the finger down. i = 0 waits holdMs, then moves with no offset. i = 1..10
        // move dx*i/10, so 300 px goes in 30 px steps. i = 11 lifts the finger at the full dx.
        for (int i = -1; i <= 11; i++) {
            run(i == 0 ? holdMs : 16);
            int action = i < 0 ? MotionEvent.ACTION_DOWN : i > 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    x + dx * Math.min(Math.max(i, 0), 10) / 10, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        // Gives any drop animation time to finish.
        run(500);
    }

    private Uri file(String name, String content) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Files.writeString(file.toPath(), content);
        return Uri.fromFile(file);
    }

    /** Lets ms pass on the clock, frame by frame. */
    private static void run(long ms) {
        // Steps in 16 ms slices, one frame each: 100 ms runs as six 16 ms slices and a 4 ms one.
        for (long left = ms; left > 0; left -= 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, left)));
        }
    }

    /** Lets time pass on the main looper while background tasks run, until done or 10 s. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms looper time plus 50 ms of real sleep, about 10 s. The sleep
        // lets background threads progress.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            run(50);
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
