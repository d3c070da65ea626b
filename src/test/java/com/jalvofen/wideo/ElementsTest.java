/*
 * Drives the editor's element tools through views, dialogs and synthetic touches. It adds and
 * edits text and changes its colour, typeface, arc size and alignment. It lists the asset dialog's
 * built-in assets and adds them and picked files, including unreadable ones. It moves, resizes,
 * delays, elevates and deletes an element, and reopens a saved project with its elements. editor()
 * registers a back camera with a 1080p profile and opens a new movie named Elements. Picked files
 * are answered by catching the started activity through ShadowActivity and sending back a Uri. The
 * touch helpers and every check run settle(), which steps the main looper and parks real time so
 * image, Lottie and file loads can finish.
 */
package com.jalvofen.wideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.*;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.airbnb.lottie.LottieAnimationView;
import com.flask.colorpicker.ColorPickerView;
import com.jalvofen.wideo.activity.*;
import com.jalvofen.wideo.adapter.AdapterGridSectioned;
import com.jalvofen.wideo.textPathView.*;
import com.jalvofen.wideo.view.*;
import com.jalvofen.wideo.widgets.*;
import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/** Page elements: text and its font panel, the asset dialog, element settings, saved elements. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ElementsTest {
    private MainActivity activity;
    private DoodleVideoHandler handler;

    @Before
    public void editor() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // One 1080p profile on camera 0, which is enough for the YouTube (1080p) canvas that
        // open() asks for.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_1080P, ShadowCamcorderProfile.createProfile(30,
                CamcorderProfile.QUALITY_1080P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                8294400, 30, 1920, 1080, MediaRecorder.AudioEncoder.AAC, 128000, 44100, 2));
        open(null);
    }

    @Test
    public void textIsAddedEditedRecolouredRetypedResizedAndAligned() {
        tap(R.id.addText);
        Dialog enter = ShadowDialog.getLatestDialog();
        // Ok with an empty field is refused: the dialog stays open and nothing is added.
        enter.findViewById(R.id.btnOk).performClick();
        assertTrue(enter.isShowing());
        assertTrue(elements().isEmpty());
        TextDrawingElement text = addText(enter, "Hello");
        assertFalse(enter.isShowing());
        // Adding a text shows the font panel.
        assertEquals(View.VISIBLE, view(R.id.fontSettingPanel).getVisibility());

        tap(R.id.editText);
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText field = edit.findViewById(R.id.textInsert);
        assertEquals("Hello", field.getText().toString());
        // Clearing the text while editing is refused too, and the dialog stays open until the text
        // is non-empty.
        field.setText("");
        edit.findViewById(R.id.btnOk).performClick();
        assertTrue(edit.isShowing());
        field.setText("Hello world");
        edit.findViewById(R.id.btnOk).performClick();
        assertEquals("Hello world", text.getText());

        tap(R.id.textColor);
        Dialog colours = ShadowDialog.getLatestDialog();
        int[] chosen = {Color.BLACK};
        ColorPickerView picker = colours.findViewById(R.id.color_picker_view);
        // Records each colour the picker reports, so the test knows what was chosen.
        picker.addOnColorChangedListener(c -> chosen[0] = c);
        // A tap near the picker's top-left, away from the initial black.
        touch(picker, 0.1f, 0.1f, 0.1f);
        press(colours, DialogInterface.BUTTON_POSITIVE);
        assertNotEquals(Color.BLACK, chosen[0]);
        assertEquals(chosen[0], text.getTextColor());
        // The text colour button shows the chosen colour as its background.
        assertEquals(chosen[0], ((ColorDrawable) view(R.id.textColor).getBackground()).getColor());

        // Row 1 of the three fonts is DejaVu Serif, and picking it closes the sheet.
        Dialog sheet = pickTypeface(1);
        assertFalse(sheet.isShowing());
        assertEquals(R.font.dejavu_serif, text.getTypeFaceResource());
        // The typeface button shows the text's own typeface.
        assertSame(text.getTextTypeFace(), ((TextView) view(R.id.textTypeface)).getTypeface());

        // the arc runs from its lower left over the top to its lower right, a touch in the gap
        // counts for the nearer end, and a size below 50 goes back to 50
        View arc = view(R.id.seekarc);
        // The top of the arc, midway between its ends, gives 150; the right end gives 300.
        touch(arc, 0.5f, 0.5f, 0.1f);
        assertEquals(150, text.getTextSize());
        touch(arc, 0.47f, 0.47f, 0.97f);
        assertEquals(50, text.getTextSize());
        assertEquals("50", ((TextView) view(R.id.fontSizeText)).getText().toString());
        touch(arc, 0.53f, 0.53f, 0.97f);
        assertEquals(300, text.getTextSize());

        tap(R.id.alignCenter);
        assertEquals(TextPathView.TextAlignment.Center, text.getTextAlignment());
        // The chosen alignment button is tinted with the accent colour.
        assertEquals(activity.getColor(R.color.colorAccent), tint(R.id.alignCenter));
        // a newly selected text shows its own alignment only
        tap(R.id.addText);
        addText(ShadowDialog.getLatestDialog(), "Left");
        assertEquals(activity.getColor(R.color.colorAccent), tint(R.id.alignLeft));
        assertEquals(activity.getColor(R.color.iconGray), tint(R.id.alignCenter));
    }

    @Test
    public void assetDialogListsTheBuiltInKindsAndAddsEachAssetAndPickedFile() throws IOException {
        // raw SVG and Lottie JSON files only; an SVG cell shows its picture, an animation hides it
        RecyclerView grid = assetDialog().findViewById(R.id.assetScrollView);
        // Items of the grid adapter, in grid order, as raw resource ids.
        List<Integer> assets = ((AdapterGridSectioned) grid.getAdapter()).items;
        // Compared as a set, so the order of the four assets does not matter.
        assertEquals(Set.of(R.raw.circle, R.raw.star, R.raw.bouncing_ball, R.raw.pulsing_square), new HashSet<>(assets));
        // Cell pictures load off the main thread, so the test waits until all four cells show the
        // right kind.
        settle(() -> cellsShowingTheirKind(grid, assets) == 4);
        assertEquals(4, cellsShowingTheirKind(grid, assets));
        addAsset(R.raw.star);
        assertAddedAndSelected(1, PathView.class);
        addAsset(R.raw.bouncing_ball);
        // An animation asset becomes a LottieAnimationView whose composition then loads.
        assertLoaded(assertAddedAndSelected(2, LottieAnimationView.class));

        // the gallery answers with a content Uri of a PNG
        Uri photo = Uri.parse("content://gallery.example/photos/7");
        // The content resolver returns the handpen PNG bytes for this Uri.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(photo,
                () -> activity.getResources().openRawResource(R.drawable.handpen));
        // The image control asks for a result with code 25, and the image becomes a
        // CoveredImageView with a drawable.
        pick(assetDialog(), R.id.add_image, 25, photo);
        assertNotNull(((ImageView) assertAddedAndSelected(3, CoveredImageView.class).getElement()).getDrawable());
        pick(assetDialog(), R.id.add_svg, 26, file("tri.svg", "<svg xmlns=\"http://www.w3.org/2000/svg\"><path d=\"M5 1 L9 9 Z\"/></svg>"));
        assertAddedAndSelected(4, PathView.class);

        // The Lottie dialog's link starts a view intent, and its browse control asks with code 24.
        assetDialog().findViewById(R.id.add_lottie).performClick();
        Dialog lottie = ShadowDialog.getLatestDialog();
        lottie.findViewById(R.id.navigate_link).performClick();
        assertEquals(Uri.parse("http://www.lottiefiles.com"), shadowOf(activity).getNextStartedActivity().getData());
        try (InputStream json = activity.getResources().openRawResource(R.raw.pulsing_square)) {
            pick(lottie, R.id.browse_lottie, 24, file("anim.json", new String(json.readAllBytes())));
        }
        // A picked animation closes the Lottie dialog.
        assertFalse(lottie.isShowing());
        assertLoaded(assertAddedAndSelected(5, LottieAnimationView.class));
    }

    @Test
    public void pickedFileThatCannotBeReadAddsNothingAndIsReported() {
        // The file was never written, so reading it fails.
        pick(assetDialog(), R.id.add_svg, 26, Uri.fromFile(new File(activity.getCacheDir(), "gone.svg")));
        assertEquals("Unexpected error occurs while adding SVG", ShadowToast.getTextOfLatestToast());
        assertTrue(elements().isEmpty());

        // a Lottie file whose reading breaks off adds nothing, and the next element is selected as usual
        Uri broken = Uri.parse("content://files.example/anim/9");
        // Every read throws, so the Lottie data can never be read.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(broken, () -> new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("read failed");
            }
        });
        assetDialog().findViewById(R.id.add_lottie).performClick();
        pick(ShadowDialog.getLatestDialog(), R.id.browse_lottie, 24, broken);
        assertEquals("Unexpected error occurs while adding Animation", ShadowToast.getTextOfLatestToast());
        assertTrue(elements().isEmpty());
        // After both failures, text is still added and selected as the first element.
        tap(R.id.addText);
        addText(ShadowDialog.getLatestDialog(), "Hi");
    }

    @Test
    public void elementIsSelectedDraggedResizedDelayedElevatedAndDeleted() {
        // The circle's view starts 500 px wide.
        SvgDrawingElement svg = (SvgDrawingElement) addAsset(R.raw.circle);
        View shape = svg.getElement();
        tap(R.id.addText);
        TextDrawingElement text = addText(ShadowDialog.getLatestDialog(), "Hi");

        // a tap on another element selects it; only the selected one has the outline
        touch(shape, 0.1f, 0.1f, 0.1f);
        assertSame(svg, handler.selectedElement);
        // Only the selected element has a background outline.
        assertNull(text.getElement().getBackground());
        assertNotNull(shape.getBackground());

        float x = shape.getTranslationX();
        // A drag from 0.3 to 0.6 of a 500 px element moves it 0.3 × 500 = 150 px.
        touch(shape, 0.3f, 0.6f, 0.2f);
        assertEquals(x + 150, shape.getTranslationX(), 1f);

        // a size below 300 is refused: the bar goes back to 300, the element keeps its size
        seek(R.id.sizeSeekBar, 150);
        assertEquals(300, ((SeekBar) view(R.id.sizeSeekBar)).getProgress());
        assertEquals(500, svg.getElementSize());
        // The size value becomes the view's layout width.
        seek(R.id.sizeSeekBar, 1500);
        assertEquals(1500, shape.getLayoutParams().width);
        // The delay is a whole number of seconds, shown with an s.
        seek(R.id.delaySeekBar, 3);
        assertEquals(3, svg.getAnimationStartDelay());
        assertEquals("3s", ((TextView) view(R.id.delayText)).getText().toString());
        seek(R.id.elevationSeekBar, 1000);
        assertEquals(1000f, shape.getElevation(), 0f);

        // Delete removes the element from the page and its view from its parent, and hides the
        // settings view.
        tap(R.id.deleteButton);
        assertEquals(List.of(text), elements());
        assertNull(shape.getParent());
        assertEquals(View.GONE, view(R.id.settingView).getVisibility());
    }

    @Test
    public void savedProjectBringsBackTheElementsWithTheirSettings() {
        // The size and delay apply to the star, which is still selected after it is added.
        addAsset(R.raw.star);
        seek(R.id.sizeSeekBar, 1500);
        seek(R.id.delaySeekBar, 2);
        tap(R.id.addText);
        addText(ShadowDialog.getLatestDialog(), "Hi");
        tap(R.id.alignRight);
        pickTypeface(2);
        // Touching the arc's top sets the text to 150.
        touch(view(R.id.seekarc), 0.5f, 0.5f, 0.1f);

        activity.onBackPressed();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        settle(activity::isFinishing);
        // Passing the project name as FileName reopens the saved project.
        open("Elements");
        settle(() -> activity.getDoodleVideoHandler() != null);
        handler = activity.getDoodleVideoHandler();
        // The elements load after the handler, so the test waits until both are back.
        settle(() -> elements().size() == 2);

        // The saved order is kept: the star comes first, then the text.
        SvgDrawingElement svg = (SvgDrawingElement) elements().get(0);
        assertEquals(1500, svg.getElement().getLayoutParams().width);
        assertEquals(2, svg.getAnimationStartDelay());
        TextDrawingElement text = (TextDrawingElement) elements().get(1);
        assertEquals("Hi", text.getText());
        assertEquals(TextPathView.TextAlignment.Right, text.getTextAlignment());
        assertEquals(R.font.dejavu_sans_mono, text.getTypeFaceResource());
        // The text keeps the 150 set by the arc touch.
        assertEquals(150, text.getTextSize());
    }

    // ---- the editor

    /** The editor of a new movie, or of the saved project (as the projects list opens it). */
    private void open(String project) {
        // A null FileName opens a new movie; a canvas size is only given for a new one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(DoodleMainActivity.moiveName, "Elements").putExtra("FileName", project);
        if (project == null) intent.putExtra(DoodleMainActivity.canvasSize, "YouTube (1080p)");
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        handler = activity.getDoodleVideoHandler();
    }

    private List<IDrawingElement> elements() {
        return handler.getCurrentDrawingPage().getmElementCollection();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private int tint(int id) {
        // The default colour of the view's background tint list.
        return view(id).getBackgroundTintList().getDefaultColor();
    }

    private void tap(int id) {
        view(id).performClick();
        settle();
    }

    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        settle();
    }

    private TextDrawingElement addText(Dialog enter, String text) {
        ((EditText) enter.findViewById(R.id.textInsert)).setText(text);
        enter.findViewById(R.id.btnOk).performClick();
        // The size is read after the click, so the check is on the last element: a selected
        // SyncTextPathView.
        return (TextDrawingElement) assertAddedAndSelected(elements().size(), SyncTextPathView.class);
    }

    private Dialog pickTypeface(int row) {
        tap(R.id.textTypeface);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView fonts = sheet.findViewById(R.id.recyclerView);
        settle();
        // The font sheet always lists three typefaces.
        assertEquals(3, fonts.getAdapter().getItemCount());
        fonts.findViewHolderForAdapterPosition(row).itemView.performClick();
        return sheet;
    }

    private Dialog assetDialog() {
        tap(R.id.addClip);
        return ShadowDialog.getLatestDialog();
    }

    private IDrawingElement addAsset(int raw) {
        RecyclerView grid = assetDialog().findViewById(R.id.assetScrollView);
        // Finds the cell by the asset's index in items, so items must be in adapter order.
        grid.findViewHolderForAdapterPosition(((AdapterGridSectioned) grid.getAdapter()).items.indexOf(raw))
                .itemView.findViewById(R.id.lyt_parent).performClick();
        settle();
        // The element added last is the one returned.
        return elements().get(elements().size() - 1);
    }

    /** Cells showing a picture exactly when they are an SVG. */
    private static int cellsShowingTheirKind(RecyclerView grid, List<Integer> assets) {
        int right = 0;
        // Reads the first four children, so all four cells must be laid out.
        for (int i = 0; i < assets.size(); i++) {
            ImageView picture = grid.getChildAt(i).findViewById(R.id.image);
            int id = assets.get(grid.getChildAdapterPosition(grid.getChildAt(i)));
            // A cell counts when being the circle or the star matches showing a visible picture,
            // so an animation cell counts only if its picture is hidden.
            right += (id == R.raw.circle || id == R.raw.star) == (picture.isShown() && picture.getDrawable() != null) ? 1 : 0;
        }
        return right;
    }

    private static void assertLoaded(IDrawingElement animation) {
        LottieAnimationView view = (LottieAnimationView) animation.getElement();
        // The composition is set after a background load.
        settle(() -> view.getComposition() != null);
        assertNotNull(view.getComposition());
    }

    /** The page holds count elements, the last of the view type, selected with its outline. */
    private IDrawingElement assertAddedAndSelected(int count, Class<? extends View> type) {
        settle();
        assertEquals(count, elements().size());
        IDrawingElement added = elements().get(count - 1);
        // The exact class is compared, not a subclass.
        assertSame(type, added.getElement().getClass());
        assertSame(added, handler.selectedElement);
        assertNotNull(added.getElement().getBackground());
        // A selected element also shows the settings view.
        assertEquals(View.VISIBLE, view(R.id.settingView).getVisibility());
        return added;
    }

    /** The control asks another app for requestCode, which answers with the Uri. */
    private void pick(Dialog dialog, int control, int requestCode, Uri answer) {
        dialog.findViewById(control).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Fails if the control asked with another code.
        assertEquals(requestCode, request.requestCode);
        // Sends the answer back through the activity's onActivityResult.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(answer));
        settle();
    }

    /** A finger on the bar where it shows value, lifted. */
    private void seek(int id, int value) {
        SeekBar bar = (SeekBar) view(id);
        settle();
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // The value's place along the track, as a fraction of the width. A 600 px bar with 30 px
        // paddings and max 3000 puts value 1500 at (30 + 540 × 0.5) / 600 = 0.5.
        float at = (bar.getPaddingLeft() + track * value / (float) bar.getMax()) / bar.getWidth();
        touch(bar, at, at, 0.5f);
    }

    /** A screen touch: a finger on the view at (fx, fy), moved to (tx, fy), lifted (fractions of its size). */
    private static void touch(View v, float fx, float tx, float fy) {
        settle();
        Matrix toWindow = new Matrix();
        v.transformMatrixToGlobal(toWindow);
        float w = v.getWidth();
        float y = v.getHeight() * fy;
        // Down at fx, a move halfway to tx, a move at tx, and up at tx, all at height fy.
        float[] p = {w * fx, y, w * (fx + tx) / 2, y, w * tx, y, w * tx, y};
        // Mapped through the view's transform to the window, so translation and scale are taken
        // into account.
        toWindow.mapPoints(p);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i], p[2 * i], p[2 * i + 1], 0);
            v.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    private static void settle() {
        settle(() -> true);
    }

    /** Runs the main looper a while, and on until done (background loads, files) within 8 s. */
    private static void settle(BooleanSupplier done) {
        // At least 5 rounds even when already done, then up to 400 rounds of 10 ms looper time
        // plus 10 ms real park, about 8 s. It does not fail on timeout; callers assert afterwards.
        for (int i = 0; i < 400 && (i < 5 || !done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            LockSupport.parkNanos(10_000_000);
        }
    }

    private Uri file(String name, String content) throws IOException {
        // Written to the cache dir and returned as a file Uri for a picker answer.
        File file = new File(activity.getCacheDir(), name);
        Files.writeString(file.toPath(), content);
        return Uri.fromFile(file);
    }
}
