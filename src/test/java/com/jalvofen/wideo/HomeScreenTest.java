/*
 * Robolectric tests that drive the home activity through its controller and main looper, checking
 * what its two lists, the new-movie dialog, saved-project rows, movie rows and the rating dialog
 * show, start and delete. Each test first seeds what it needs: files under the app's files dir or
 * external storage, granted permissions, a back camera with camcorder profiles, or another app's
 * share activity. Only then does it call start. It then clicks views and idles the main looper so
 * the posted work runs before asserting. Started activities are read from the shadow activity
 * rather than launched, except that the editor is built from the captured intent.
 */
package com.jalvofen.wideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.SizeF;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvofen.wideo.activity.DoodleMainActivity;
import com.jalvofen.wideo.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen: both lists, new movie, saved projects, movies and the rating dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Kept so a test can drive the lifecycle, e.g. pause then resume to make the home screen read
     * its folders again after files changed.
     */
    private ActivityController<DoodleMainActivity> controller;
    private DoodleMainActivity home;

    /**
     * FileProvider holds its path strategies in a static map; emptying it through reflection
     * before every test keeps anything resolved in an earlier test from carrying over into this
     * one.
     */
    @Before
    public void clearFileProviderCache() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * setup takes the activity through create, start and resume; the idle after it lets the lists
     * fill before any assertion.
     */
    private void start() {
        controller = Robolectric.buildActivity(DoodleMainActivity.class).setup();
        home = controller.get();
        idle();
    }

    /**
     * Runs every task queued on the main looper, so work a click posted has finished before the
     * next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        home.findViewById(id).performClick();
        idle();
    }

    private View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private RecyclerView list() {
        return home.findViewById(R.id.recyclerView);
    }

    /**
     * The row at adapter position 0; the holder is null if no row was laid out, and this would
     * then throw, so callers need at least one item in the list.
     */
    private View row(int id) {
        return list().findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    /**
     * which is a DialogInterface button constant; it applies to the latest dialog, which must be
     * an AlertDialog.
     */
    private static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /**
     * The resource id the star's drawable was created from, which is how a filled star is told
     * from an empty one.
     */
    private static int resOf(View star) {
        return shadowOf(((ImageView) star).getDrawable()).getCreatedFromResId();
    }

    /**
     * Makes a project as the home screen reads it: the folder doodly_project/name under the app's
     * files dir, holding an 8x8 thumbnail.png filled with opaque red.
     */
    private File project(String name) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "doodly_project/" + name);
        dir.mkdirs();
        Bitmap thumbnail = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(0xFFFF0000);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "thumbnail.png"))) {
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return dir;
    }

    /** The projects list first, the movies list on its button; the shown one's button is off. */
    @Test
    public void homeShowsBothLists() {
        start();
        // The projects list shows first, so its button is disabled, and with no projects the empty
        // view carries the no_projects text.
        assertFalse(home.findViewById(R.id.btnProjects).isEnabled());
        assertEquals(home.getString(R.string.no_projects),
                ((TextView) home.findViewById(R.id.toDoEmptyView)).getText().toString());
        tap(R.id.btnMovies);
        assertFalse(home.findViewById(R.id.btnMovies).isEnabled());
        assertTrue(home.findViewById(R.id.btnProjects).isEnabled());
        assertEquals(home.getString(R.string.no_movies),
                ((TextView) home.findViewById(R.id.toDoEmptyView)).getText().toString());
    }

    /** Name and preset reach the editor, which takes the preset's canvas size. */
    @Test
    public void newMovieOpensEditorAtPresetSize() {
        // Without these grants, the back camera at id 0 and the 720P and 1080P profiles (both
        // 1920x1080 frames), the editor built below would have no recorder setup to open with.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        for (int q : new int[] {CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_1080P}) {
            ShadowCamcorderProfile.addProfile(0, q, ShadowCamcorderProfile.createProfile(30, q,
                    MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 8000000, 30, 1920, 1080,
                    MediaRecorder.AudioEncoder.AAC, 128000, 44100, 2));
        }
        start();
        tap(R.id.btnNewMovie);
        ((EditText) dialogView(R.id.newMovieName)).setText("Trip");
        // The chosen preset is expected to give the editor a portrait canvas, 1080 wide and 1920
        // high.
        dialogView(R.id.presetTikTok720).performClick();
        dialogView(R.id.btnCreateMovie).performClick();
        idle();

        // getNextStartedActivity only returns the intent; building MainActivity from that same
        // intent passes its extras on as a device would.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Trip", intent.getStringExtra("movieName"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(new SizeF(1080f, 1920f), editor.getCanvasSize());
    }

    /** An empty name gives a message, starts nothing and keeps the dialog. */
    @Test
    public void emptyMovieNameIsRefused() {
        start();
        tap(R.id.btnNewMovie);
        // Nothing was typed, so the name field is still empty when Create is clicked.
        dialogView(R.id.btnCreateMovie).performClick();
        idle();
        assertEquals(home.getString(R.string.movie_name_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A project saved while the editor was open shows on return with its thumbnail and
     * name, opens the editor for its folder, and goes only after the question is answered Delete.
     */
    @Test
    public void savedProjectShowsOpensAndDeletesAfterQuestion() throws Exception {
        start();
        File dir = project("Trip");
        // The folder is made after start, so it can only appear once pause and resume make the
        // activity reload, as when returning from the editor.
        controller.pause().resume();
        idle();
        assertEquals("Trip", ((TextView) row(R.id.name)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) row(R.id.image)).getDrawable()).getBitmap();
        // Pixel (4, 4) lies inside the 8x8 image and is red only if the shown bitmap was decoded
        // from the thumbnail file.
        assertEquals(0xFFFF0000, shown.getPixel(4, 4));

        // Opening a project starts the editor for a result; the test expects request code 42 and
        // the folder name in the FileName extra.
        row(R.id.lyt_parent).performClick();
        idle();
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(42, opened.requestCode);
        assertEquals("Trip", opened.intent.getStringExtra("FileName"));

        // Negative keeps the folder; only positive removes it, and with no project left the empty
        // view becomes visible.
        row(R.id.deleteMovie).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(dir.exists());
        row(R.id.deleteMovie).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dir.exists());
        assertEquals(View.VISIBLE, home.findViewById(R.id.toDoEmptyView).getVisibility());
    }

    /** Newest project first; the gap between two cells equals the outer edges. */
    @Test
    public void projectsNewestFirstInEvenGrid() throws Exception {
        // Old gets the earlier time, so the list must order by last modified, newest first, for
        // New to be at position 0.
        project("Old").setLastModified(1_000_000L);
        project("New").setLastModified(2_000_000L);
        start();
        assertEquals("New", ((TextView) row(R.id.name)).getText().toString());
        View first = list().getChildAt(0);
        View second = list().getChildAt(1);
        // With two cells on one row, e.g. a first left of 8 needs the second's right at width
        // minus 8 and its left at the first's right plus 8.
        assertEquals(first.getLeft(), list().getWidth() - second.getRight());
        assertEquals(first.getLeft(), second.getLeft() - first.getRight());
    }

    /** A movie in the Doodly folder shows, plays through the chooser, shares and deletes. */
    @Test
    public void movieShowsPlaysSharesDeletes() throws Exception {
        // An empty file is enough here, as the row only shows the file name.
        File movie = new File(Environment.getExternalStorageDirectory(), "Doodly/x.mp4");
        movie.getParentFile().mkdirs();
        movie.createNewFile();
        // Registers another app's activity taking ACTION_SEND of video/mp4, so a share intent has
        // somewhere to resolve.
        ComponentName player = new ComponentName("other.app", "other.app.Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "video/mp4");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(player, filter);
        start();
        tap(R.id.btnMovies);
        assertEquals("x.mp4", ((TextView) row(R.id.name)).getText().toString());

        // A row tap plays through a chooser wrapping ACTION_VIEW with a content URI and the read
        // grant; share must then send that same URI as EXTRA_STREAM.
        row(R.id.lyt_parent).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent play = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = play.getData();
        assertEquals("content", uri.getScheme());

        row(R.id.shareMovie).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete asks first: the file still exists until the positive button.
        row(R.id.deleteMovie).performClick();
        assertTrue(movie.exists());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(movie.exists());
        assertEquals(View.VISIBLE, home.findViewById(R.id.toDoEmptyView).getVisibility());
    }

    /**
     * Back shows the rating dialog; a tap fills that star and those before it, a lower
     * tap empties the later ones again; Exit leaves the app.
     */
    @Test
    public void ratingDialogFillsStarsUpToTapped() {
        start();
        // Back does not finish the activity; it opens the rating dialog with its buttons hidden
        // until a star is tapped.
        home.onBackPressed();
        idle();
        assertFalse(home.isFinishing());
        int[] stars = {R.id.rateStar1, R.id.rateStar2, R.id.rateStar3, R.id.rateStar4, R.id.rateStar5};
        assertEquals(View.GONE, dialogView(R.id.rateButtons).getVisibility());

        // A tap on star 4 fills stars 1 to 4 (i < 4), leaves star 5 empty, shows the buttons and
        // labels btnRate with rate_button_rate.
        dialogView(R.id.rateStar4).performClick();
        for (int i = 0; i < 5; i++) {
            assertEquals(i < 4 ? R.drawable.rate_star_filled : R.drawable.rate_star_empty, resOf(dialogView(stars[i])));
        }
        assertEquals(View.VISIBLE, dialogView(R.id.rateButtons).getVisibility());
        assertEquals(home.getString(R.string.rate_button_rate), ((TextView) dialogView(R.id.btnRate)).getText());

        // A lower tap on star 2 empties stars 3 and 4 again, and the button label changes to
        // rate_button_submit.
        dialogView(R.id.rateStar2).performClick();
        for (int i = 0; i < 5; i++) {
            assertEquals(i < 2 ? R.drawable.rate_star_filled : R.drawable.rate_star_empty, resOf(dialogView(stars[i])));
        }
        assertEquals(home.getString(R.string.rate_button_submit), ((TextView) dialogView(R.id.btnRate)).getText());

        // With a rating chosen, btnRate shows the thanks toast and finishes the activity.
        dialogView(R.id.btnRate).performClick();
        assertEquals(home.getString(R.string.rate_thanks), ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }

    /** Cancelling the rating dialog keeps the app; Exit without a rating leaves without thanks. */
    @Test
    public void ratingDialogCancelStaysExitLeaves() {
        start();
        home.onBackPressed();
        idle();
        // Cancelling acts as a tap outside or back on the dialog would.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        idle();
        dialogView(R.id.btnRateExit).performClick();
        // No toast was shown in this test, so a null latest toast proves Exit gave no thanks.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }
}
