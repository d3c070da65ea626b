/*
 * Runs the real launcher activity under Robolectric, with native graphics and a paused main
 * looper, standing in for a device and its user. start fakes the hardware and other apps, launches
 * the launcher, then hands each line of the actions file to perform. perform acts on a view found
 * by id name or text, then lets time pass and prints the view tree. The runner keeps its own
 * activity stack: updateStack turns intents the top activity started into new entries (own
 * package) or pending outside requests (other apps), and closes finishing activities in lifecycle
 * order, passing results back; pick answers an outside request. settle advances the looper in
 * slices and calls updateStack on every pass, so starts and finishes are handled as soon as they
 * happen.
 */
package com.jalvofen.wideo.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.*;
import android.media.*;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import java.io.*;
import java.lang.reflect.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start, not a test (only the README's start command runs it): runs the launcher
 * under Robolectric as a device would, performs the user actions of -Dactions=FILE, one a line
 * ('#' comments skipped), and prints the screen after each. It plays the device's part only.
 * <pre>
 * tap ID             click the visible view with that id name (top dialog first)
 * tapText TEXT       click the visible view or dialog button showing TEXT
 * type ID TEXT       set the text of that EditText
 * row ID N           click row N of that list (ID "dialog": the open dialog's list)
 * seek ID VALUE      move a SeekBar or seek arc to VALUE as a finger would
 * drag ID DX DY      touch drag from the view's centre by DX, DY px (0 0: a touch tap)
 * longdrag ID DX DY  the same after a long press
 * pick CODE FILE     the other app's answer to request CODE: RESULT_OK with FILE
 * back               press back
 * wait MS            let MS milliseconds pass
 * shot NAME          save the top window as target/shots/NAME.png
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {AppStart.DeviceRecorder.class, AppStart.DeviceExtractor.class})
public class AppStart {
    // Held as a class name because launch loads every activity class from its intent's component
    // by Class.forName.
    private static final String LAUNCHER = "com.jalvofen.wideo.activity.DoodleMainActivity";
    /** Time a user takes between two actions. */
    private static final long PACE_MS = 300;

    /** An activity started by caller with intent for requestCode (controller null: another app). */
    private record Entry(ActivityController<? extends Activity> controller, Activity caller, Intent intent,
                         int requestCode) {
        /**
         * controller is null only for other apps' requests kept in outside, so this is only called
         * on stack entries.
         */
        Activity activity() {
            return controller.get();
        }
    }

    /** A line the runner cannot perform: printed, the walk goes on. */
    private static class Miss extends RuntimeException {
        Miss(String message) {
            super(message);
        }
    }

    // The app's own activities, bottom first; the last entry is the top one every view search and
    // print uses.
    private final List<Entry> stack = new ArrayList<>();
    // Requests sent to other apps, oldest first, each waiting for a pick line to answer it.
    private final List<Entry> outside = new ArrayList<>();
    // Intents whose component is in this package are launched on the stack; any other goes to
    // outside.
    private final String pkg = RuntimeEnvironment.getApplication().getPackageName();
    // The basedir system property, else the working directory; relative action-file paths, picked
    // files and shots resolve against it.
    private final File projectDir = new File(System.getProperty("basedir", System.getProperty("user.dir")));
    // How many toasts were already counted, so print reports the latest toast only when a new one
    // has appeared.
    private int toasts;

    // Annotated as a test only so the Robolectric runner sets up the environment and runs it.
    @Test
    public void start() throws Exception {
        // the device: a display refreshing every 16 ms as the clock moves, granted permissions,
        // camcorder profiles, a phone's codecs, player, recorder, extractor, an app that takes shared videos
        ShadowSystemClock.advanceBy(java.time.Duration.ofHours(1)); // a device on for a while
        // Choreographer frames are held to a 16 ms delay and driven by the looper clock, so
        // animations and layout advance only as settle moves time.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        // Bitrate is width x height x 4, e.g. 1280 x 720 x 4 = 3,686,400 for 720P.
        for (int[] p : new int[][] {{CamcorderProfile.QUALITY_720P, 1280, 720},
                {CamcorderProfile.QUALITY_1080P, 1920, 1080}}) {
            ShadowCamcorderProfile.addProfile(0, p[0], ShadowCamcorderProfile.createProfile(30, p[0],
                    MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, p[1] * p[2] * 4, 30, p[1], p[2],
                    MediaRecorder.AudioEncoder.AAC, 128000, 44100, 2));
        }
        codec("avc", MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080),
                CodecProfileLevel.AVCProfileHigh, CodecProfileLevel.AVCLevel41, CodecCapabilities.COLOR_FormatSurface);
        codec("aac", MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2),
                CodecProfileLevel.AACObjectLC, 0);
        ComponentName sharer = new ComponentName("other.app", "other.app.Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(sharer);
        IntentFilter takesVideo = new IntentFilter(Intent.ACTION_SEND, "video/*");
        takesVideo.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(sharer, takesVideo);
        // Every media file reports a duration of its length divided by 176.4 bytes per ms, e.g.
        // 176,400 bytes give 1000 ms; this matches what DeviceRecorder writes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo((int) (new File(
                (String) ReflectionHelpers.getField(source, "dataSource")).length() / PCM_BYTES_PER_MS), 0));

        System.out.println("\n== start");
        // requestCode -1 means close never sends the launcher's result to anyone; the launcher has
        // no caller.
        stack.add(launch(null, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(pkg, LAUNCHER), -1));
        settle(PACE_MS);
        print();
        String actions = System.getProperty("actions");
        // Without the actions property the list is empty, and only the first screen is printed.
        for (String raw : actions == null ? List.<String>of() : Files.readAllLines(file(actions).toPath())) {
            String line = raw.trim();
            // Once the app's last activity has closed, the remaining lines are skipped.
            if (stack.isEmpty()) break;
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("\n== " + line);
            // A Miss only prints and the walk goes on; any other throwable is printed as a crash
            // and rethrown, ending the run.
            try {
                perform(line);
            } catch (Miss e) {
                System.out.println("!! " + e.getMessage());
            } catch (Throwable e) {
                System.out.println("!! the app crashed");
                throw e;
            }
        }
        System.out.println(stack.isEmpty() ? "app closed" : actions == null ? "no -Dactions=FILE given" : "");
    }

    /** An encoder and a decoder for the format (Robolectric's pass data through), listed. */
    private static void codec(String name, MediaFormat format, int profile, int level, int... colors) {
        // Both codecs share one config with 1 MiB input and output buffers whose converter copies
        // input to output unchanged; listing them in MediaCodecList under c2.android.name.encoder
        // and .decoder lets code that queries the list find them.
        String mime = format.getString(MediaFormat.KEY_MIME);
        var config = new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder(mime, config);
        ShadowMediaCodec.addDecoder(mime, config);
        CodecProfileLevel profileLevel = new CodecProfileLevel();
        profileLevel.profile = profile;
        profileLevel.level = level;
        for (boolean encoder : new boolean[] {true, false}) {
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                    .setName("c2.android." + name + (encoder ? ".encoder" : ".decoder")).setIsEncoder(encoder)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                            .setIsEncoder(encoder).setProfileLevels(new CodecProfileLevel[] {profileLevel})
                            .setColorFormats(colors).build()).build());
        }
    }

    /** Bytes a millisecond of media takes for the codecs above: 16-bit stereo PCM at 44.1 kHz. */
    private static final double PCM_BYTES_PER_MS = 176.4;

    /** The device's recorder: on stop its output file holds what it took in (silence, blank frames). */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        /**
         * Uptime at start; stop writes elapsed ms x 176.4 zero bytes, e.g. 2000 ms of recording
         * gives 352,800 bytes, which the player info provider reads back as 2000 ms.
         */
        private long started;

        @Implementation
        protected void start() {
            super.start();
            started = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[(int) ((SystemClock.uptimeMillis() - started) * PCM_BYTES_PER_MS)]);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The device's extractor: a media file read as one track of its bytes, video for an mp4. */
    @Implements(MediaExtractor.class)
    public static class DeviceExtractor extends ShadowMediaExtractor {
        @Implementation
        protected void setDataSource(String path) {
            reset();
            try {
                // A missing file gets no track; an .mp4 gets one AVC 1280x720 video track,
                // anything else one AAC 44.1 kHz stereo track, each carrying the whole file as its
                // data.
                if (new File(path).exists()) addTrack(DataSource.toDataSource(path), path.endsWith(".mp4")
                        ? MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720)
                        : MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2),
                        Files.readAllBytes(new File(path).toPath()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            super.setDataSource(path);
        }
    }

    private void perform(String line) throws Exception {
        // command is the first word, rest all after it, p the words of rest and after rest without
        // its first word: "type newMovieName My trip" gives p[0] newMovieName and after "My trip".
        // tapText takes the whole rest, so its text may hold spaces.
        String command = line.split("\\s+", 2)[0];
        String rest = line.substring(command.length()).trim();
        String[] p = rest.split("\\s+");
        String after = rest.substring(p[0].length()).trim();
        switch (command) {
            case "tap" -> click(byId(p[0]));
            case "tapText" -> click(findText(rest));
            case "type" -> ((EditText) byId(p[0])).setText(after);
            // The dialog case takes the first visible RecyclerView or AdapterView, searched in the
            // top dialog before the activity window.
            case "row" -> row(p[0].equals("dialog") ? find(v -> v instanceof RecyclerView || v instanceof AdapterView,
                    "dialog list") : byId(p[0]), Integer.parseInt(p[1]));
            case "seek" -> seek(byId(p[0]), Integer.parseInt(p[1]));
            case "drag", "longdrag" -> drag(byId(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2]),
                    command.equals("longdrag"));
            case "pick" -> pick(Integer.parseInt(p[0]), after);
            // An open dialog takes back before the activity does, as on a device.
            case "back" -> {
                if (topDialog() != null) {
                    topDialog().onBackPressed();
                } else {
                    top().onBackPressed();
                }
            }
            case "wait" -> settle(Long.parseLong(p[0]));
            // A shot returns before settle and print, so it takes no time and prints nothing more.
            case "shot" -> {
                shot(p[0]);
                return;
            }
            default -> throw new Miss("unknown action " + command);
        }
        settle(PACE_MS);
        print();
    }

    // ---- the activity stack

    private Activity top() {
        return stack.get(stack.size() - 1).activity();
    }

    // setup takes the new activity through create, start and resume before the caller's stop in
    // updateStack.
    private Entry launch(Activity caller, Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return new Entry(Robolectric.buildActivity(type, intent).setup(), caller, intent, requestCode);
    }

    /** Starts the activities asked for, closes the finishing ones; true if any. */
    private boolean updateStack() throws Exception {
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        // Reads the top again on each pass, so an activity launched inside the loop has its own
        // starts handled too. For an own-package intent the one below is paused, the new one
        // launched, then the one below stopped, which is the order Android uses.
        while (!stack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            changed = true;
            Intent intent = started.intent;
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(pkg)) {
                Entry below = stack.get(stack.size() - 1);
                below.controller().pause();
                stack.add(launch(below.activity(), intent, started.requestCode));
                below.controller().stop();
            } else {
                outside.add(new Entry(null, top(), intent, started.requestCode));
                System.out.println("-> intent: " + describe(intent));
            }
        }
        // Scans top to bottom, so when several finish at once each close leaves the next one as
        // top.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity().isFinishing()) {
                changed = true;
                close(stack.get(i));
            }
        }
        return changed;
    }

    /** Destroys a finishing activity; the one below resumes, with the result if it asked. */
    private void close(Entry entry) {
        Activity activity = entry.activity();
        // Only the top one is paused and stopped here, and only then does the one below restart
        // and resume; a finishing activity lower in the stack is just removed and destroyed.
        boolean wasTop = activity == top();
        stack.remove(entry);
        Entry below = wasTop && !stack.isEmpty() ? stack.get(stack.size() - 1) : null;
        if (wasTop) entry.controller().pause();
        if (below != null) below.controller().restart();
        // A result goes back only for a request code of 0 or more whose caller is still on the
        // stack, and before the caller's resume, as Android delivers onActivityResult before
        // onResume.
        if (entry.requestCode() >= 0 && stack.stream().anyMatch(e -> e.activity() == entry.caller())) {
            shadowOf(entry.caller()).receiveResult(entry.intent(), shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
        }
        if (below != null) below.controller().resume();
        if (wasTop) entry.controller().stop();
        entry.controller().destroy();
    }

    // Builds action, type, data and the sorted extra keys, then, for a chooser, the wrapped intent
    // in parentheses by the same rule.
    private static String describe(Intent intent) {
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return intent.getAction() + ", " + intent.getType() + ", " + intent.getData() + ", "
                + (intent.getExtras() == null ? "[]" : new TreeSet<>(intent.getExtras().keySet()))
                + (inner == null ? "" : " of (" + describe(inner) + ")");
    }

    private void pick(int requestCode, String path) {
        // Scans from the end, so when two requests share a code the newest is answered first; it
        // is removed so it cannot be answered twice.
        for (int i = outside.size() - 1; i >= 0; i--) {
            Entry request = outside.get(i);
            if (request.requestCode() == requestCode) {
                outside.remove(i);
                shadowOf(request.caller()).receiveResult(request.intent(), Activity.RESULT_OK,
                        new Intent().setData(Uri.fromFile(file(path))));
                return;
            }
        }
        throw new Miss("no request with code " + requestCode);
    }

    /** Lets ms pass on the clock and in real time (background threads), then waits (bounded) for background work to end. */
    private void settle(long ms) throws Exception {
        // Moves in slices of at most 50 ms, e.g. 120 ms as 50, 50, 20, idling the looper, updating
        // the stack, then sleeping as long in real time so background threads keep pace with the
        // clock.
        for (long left = ms; left > 0 && !stack.isEmpty(); left -= 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Math.min(left, 50), TimeUnit.MILLISECONDS);
            updateStack();
            Thread.sleep(Math.min(left, 50));
        }
        // Then polls every 20 ms, at most 50 times, until three passes in a row found the looper
        // already idle and the stack unchanged; any work resets the count to zero.
        for (int i = 0, quiet = 0; i < 50 && quiet < 3 && !stack.isEmpty(); i++) {
            Thread.sleep(20);
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle && !updateStack() ? quiet + 1 : 0;
        }
    }

    // ---- finding views

    private Dialog topDialog() {
        List<Dialog> dialogs = openDialogs();
        // The top dialog is the one shown last among those of the top activity.
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }

    /** The showing dialogs of the top activity, the latest last. */
    private List<Dialog> openDialogs() {
        List<Dialog> open = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            // Unwraps wrappers such as a theme wrapper until an Activity or a plain base context
            // is reached; dialogs of a lower activity are skipped, and those not tied to any
            // activity are kept.
            while (context instanceof ContextWrapper wrapper && !(context instanceof Activity)) {
                context = wrapper.getBaseContext();
            }
            if (dialog.isShowing() && (!(context instanceof Activity) || context == top())) {
                // Removing before adding moves a dialog shown more than once to the end, keeping
                // the latest last without duplicates.
                open.remove(dialog);
                open.add(dialog);
            }
        }
        return open;
    }

    private View byId(String idName) {
        return find(v -> idName.equals(idName(v)), "id " + idName);
    }

    /** The first visible view passing the test, top dialog first. */
    private View find(Predicate<View> test, String what) {
        Dialog dialog = topDialog();
        // Only the top dialog and then the top activity's window are searched; lower dialogs never
        // are.
        for (Window window : dialog == null ? List.of(top().getWindow())
                : List.of(dialog.getWindow(), top().getWindow())) {
            View found = search(window.getDecorView(), test);
            if (found != null) return found;
        }
        throw new Miss("no visible view with " + what);
    }

    private View findText(String text) {
        try {
            // An exact match is tried first; failing that, trimmed and case-insensitive, so "ok"
            // finds a view showing " OK ".
            return find(v -> v instanceof TextView t && t.getText().toString().equals(text), "text " + text);
        } catch (Miss e) {
            return find(v -> v instanceof TextView t && t.getText().toString().trim().equalsIgnoreCase(text),
                    "text " + text);
        }
    }

    private static View search(View view, Predicate<View> test) {
        // A hidden view prunes its whole subtree; the search is depth-first with the parent tested
        // before its children.
        if (!view.isShown()) return null;
        if (test.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup group && i < group.getChildCount(); i++) {
            View found = search(group.getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    private static String idName(View view) {
        int id = view.getId();
        try {
            // An id whose top 8 bits are zero has no package and is not a resource id, e.g. one
            // from View.generateViewId, so it gets no name instead of a lookup; a failed lookup
            // also gives null.
            return id == View.NO_ID || (id >>> 24) == 0 ? null : view.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- user actions

    /** A tap on the view, its nearest clickable ancestor or the list row it is in. */
    private static void click(View view) {
        // Climbs until the parent is not a View, so the walk stops at the window's root.
        for (View v = view; v != null; v = v.getParent() instanceof View parent ? parent : null) {
            if (v.isClickable() || v.hasOnClickListeners()) {
                if (!v.isEnabled()) throw new Miss("the view is disabled");
                v.performClick();
                return;
            }
            // A row of an AdapterView is not clickable itself; the list gets an item click at the
            // row's position instead.
            if (v.getParent() instanceof AdapterView<?> list) {
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new Miss("nothing clickable there");
    }

    private void row(View list, int n) throws Exception {
        View item = null;
        // The list is scrolled and given 50 ms to lay out before the holder is read; for an
        // AdapterView the child index is n minus the first visible position, e.g. 12 - 9 = 3.
        if (list instanceof RecyclerView recycler) {
            recycler.scrollToPosition(n);
            settle(50);
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(n);
            item = holder == null ? null : holder.itemView;
        } else if (list instanceof AdapterView<?> adapterView) {
            adapterView.setSelection(n);
            settle(50);
            item = adapterView.getChildAt(n - adapterView.getFirstVisiblePosition());
        }
        if (item == null) throw new Miss("no row " + n + " there");
        // The first view in the row with a click listener is tapped, else the row itself.
        View target = search(item, View::hasOnClickListeners);
        click(target != null ? target : item);
    }

    /** As a finger: start tracking, progress with fromUser true, stop tracking. */
    private static void seek(View view, int value) throws Exception {
        Field field = null;
        // Walks from the view's class up to, not into, View and takes the first class that
        // declares a field of a type named ...ChangeListener; within that class the last such
        // field wins.
        for (Class<?> c = view.getClass(); c != View.class && field == null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType().getName().endsWith("ChangeListener")) field = f;
            }
        }
        if (field != null) field.setAccessible(true);
        Object listener = field == null ? null : field.get(view);
        call(field, listener, "onStartTrackingTouch", view);
        // SeekBar calls its listener from setProgressInternal when fromUser is true, so the
        // listener is not called here a second time.
        if (view instanceof SeekBar) {  // it tells its listener itself
            Method set = ProgressBar.class.getDeclaredMethod("setProgressInternal",
                    int.class, boolean.class, boolean.class);
            set.setAccessible(true);
            set.invoke(view, value, true, false);
        } else {
            // For any other view setProgress must be public; the listener then hears the change
            // with fromUser true, as from a finger.
            view.getClass().getMethod("setProgress", int.class).invoke(view, value);
            call(field, listener, "onProgressChanged", view, value, true);
        }
        call(field, listener, "onStopTrackingTouch", view);
    }

    private static void call(Field field, Object listener, String name, Object... args) throws Exception {
        // Every listener method with that name and argument count is invoked; with no listener
        // nothing is. An app exception is unwrapped so it surfaces as itself.
        for (Method m : listener == null ? new Method[0] : field.getType().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.invoke(listener, args);
                } catch (InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
            }
        }
    }

    /** A finger on the view's centre, moved by dx, dy in steps, lifted; through its window. */
    private void drag(View view, float dx, float dy, boolean longPress) throws Exception {
        View root = view.getRootView();
        float[] centre = {view.getWidth() / 2f, view.getHeight() / 2f};
        android.graphics.Matrix toWindow = new android.graphics.Matrix();
        // Maps the centre to window coordinates, since events go to the root view and the
        // hierarchy routes them as it would a real touch.
        view.transformMatrixToGlobal(toWindow); // through the parents' scale, as on the screen
        toWindow.mapPoints(centre);
        float x = centre[0];
        float y = centre[1];
        long down = SystemClock.uptimeMillis();
        touch(root, down, MotionEvent.ACTION_DOWN, x, y);
        // With the finger down, waits the long-press plus tap timeouts and 100 ms more, so the
        // long press fires before any move.
        if (longPress) settle(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100);
        // Ten moves 16 ms apart reach the target, e.g. dx 100 moves 10 px a step; 0 0 sends only
        // down and up.
        int steps = dx == 0 && dy == 0 ? 0 : 10;
        for (int i = 1; i <= steps; i++) {
            settle(16);
            touch(root, down, MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps);
        }
        settle(16);
        touch(root, down, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void touch(View root, long down, int action, float x, float y) {
        // All events share the down time, so the view treats them as one gesture.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    private void shot(String name) throws Exception {
        View root = (topDialog() != null ? topDialog().getWindow() : top().getWindow()).getDecorView();
        // At least 1x1, since createBitmap rejects a zero width or height, as a window not yet
        // laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(projectDir, "target/shots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("saved " + out + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    private File file(String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(projectDir, path);
    }

    // ---- printing the screen

    private void print() {
        if (stack.isEmpty()) return;
        // The activity's tree is printed at depth 1, each open dialog's at depth 2 under a dialog
        // line.
        StringBuilder out = new StringBuilder(top().getClass().getSimpleName()).append('\n');
        tree(top().getWindow().getDecorView(), 1, out);
        for (Dialog dialog : openDialogs()) {
            out.append("  dialog ").append(dialog.getClass().getSimpleName()).append('\n');
            tree(dialog.getWindow().getDecorView(), 2, out);
        }
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            out.append("  toast \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        }
        System.out.print(out);
    }

    /** Visible views, one a line; plain layouts left out, not their children. */
    private static void tree(View view, int depth, StringBuilder out) {
        if (!view.isShown()) return;
        String id = idName(view);
        boolean list = view instanceof RecyclerView || view instanceof AdapterView;
        // Framework and common support-library classes count as plain; views from the app or other
        // libraries are always printed.
        boolean plain = view.getClass().getName().matches(
                "(android|com\\.android|androidx\\.(appcompat|coordinatorlayout|core|constraintlayout|cardview))\\..*");
        // A group prints when it is a list, or has an id and is clickable or not plain; a leaf
        // prints with an id, when clickable, when not plain or with text. Depth grows only when a
        // line is printed, so children of skipped layouts keep their parent's indent.
        if (view instanceof ViewGroup ? list || id != null && (view.isClickable() || !plain)
                : id != null || view.isClickable() || !plain || view instanceof TextView t && t.length() > 0) {
            out.append("  ".repeat(depth++)).append(id == null ? "-" : id).append(' ')
                    .append(view.getClass().getSimpleName()).append(details(view)).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup group && i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Each shown child of a list gets a row line with its adapter position and sits one
            // level deeper.
            if (list && child.isShown()) {
                out.append("  ".repeat(depth)).append("[row ").append(view instanceof RecyclerView recycler
                        ? recycler.getChildAdapterPosition(child) : ((AdapterView<?>) view).getPositionForView(child))
                        .append("]\n");
            }
            tree(child, list ? depth + 1 : depth, out);
        }
    }

    private static String details(View view) {
        String d = "";
        if (view instanceof TextView t) {
            // An empty EditText shows its hint instead; text has newlines turned to spaces and is
            // cut after 60 characters with "...".
            boolean hint = t.length() == 0 && view instanceof EditText && t.getHint() != null;
            String text = (hint ? t.getHint() : t.getText()).toString().replace('\n', ' ');
            text = text.length() > 60 ? text.substring(0, 60) + "..." : text;
            d += text.isEmpty() ? "" : (hint ? " hint \"" : " \"") + text + "\"";
        }
        if (view instanceof ProgressBar b) d += b.isIndeterminate() ? " busy" : " " + b.getProgress() + "/" + b.getMax();
        if (view instanceof RecyclerView r) d += " items=" + (r.getAdapter() == null ? 0 : r.getAdapter().getItemCount());
        if (view instanceof AdapterView<?> a) d += " items=" + a.getCount();
        // Every disabled view is marked, whatever details it printed.
        return view.isEnabled() ? d : d + " disabled";
    }
}
