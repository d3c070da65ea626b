/*
 * Tests the audio panel, the audio mixer and movie export, with the AppStart recorder and
 * extractor shadows installed and the AAC encoder and decoder set to copy their input. Since every
 * stage keeps bytes unchanged, pcm() writes test audio as raw native-order 16-bit samples, read()
 * turns files back into samples, and expected mixes can be worked out by hand. UI tests build
 * MainActivity with editor(), feed files through pick() as the system picker would, and wait for
 * background work with settle(). The mixer tests call AudioMixer directly through mix().
 */
package com.jalvofen.wideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.jalvofen.wideo.activity.DoodleAudioHandler;
import com.jalvofen.wideo.activity.DoodleMainActivity;
import com.jalvofen.wideo.activity.MainActivity;
import com.jalvofen.wideo.audio_mixer.AudioMixer;
import com.jalvofen.wideo.audio_mixer.input.GeneralAudioInput;
import com.jalvofen.wideo.start.AppStart;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/**
 * The audio panel and the movie export, on the device of the start runner: its recorder writes
 * what it took in, its extractor reads a file as one track of its bytes, and the codecs here pass
 * bytes through, so every audio file is 16-bit stereo PCM at 44.1 kHz.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppStart.DeviceRecorder.class, AppStart.DeviceExtractor.class})
public class AudioExportTest {
    // Every test audio file and the mixer's output are written to the app's cache directory.
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    @Before
    public void device() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                3686400, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 128000, 44100, 2));
        // Input and output buffers are 1 << 20 bytes each. The lambda copies input to output, so
        // encoding and decoding leave samples unchanged.
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
                (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, passThrough);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, passThrough);
        // Every source reports a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void musicAndVoiceOverRowsPlayChangeVolumeAndDelete() throws Exception {
        MainActivity activity = editor();
        DoodleAudioHandler audio = activity.getDoodleAudioHandler();
        activity.findViewById(R.id.addMusic).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.audioSettings).getVisibility());

        // Distinct sample pairs let each stored file be told apart by its content.
        pick(activity, R.id.audioUpload, pcm("song.mp3", 1, 2));
        pick(activity, R.id.recordUpload, pcm("voice.mp3", 3, 4));
        // Loading finishes off the main thread, so the test waits until both players exist.
        settle(() -> audio.mSoundPlayer != null && audio.mRecordPlayer != null);
        assertRow(activity, R.id.audioStartingLayout, R.id.audioTrackSettings, true);
        assertRow(activity, R.id.recordStartingLayout, R.id.recordTrackSettings, true);
        assertArrayEquals(new int[] {1, 2}, read(audio.getSoundFile()));
        assertArrayEquals(new int[] {3, 4}, read(audio.getRecordFile()));

        activity.findViewById(R.id.audioPlay).performClick();
        assertTrue(audio.mSoundPlayer.isPlaying());
        activity.findViewById(R.id.audioPlay).performClick();
        assertFalse(audio.mSoundPlayer.isPlaying());
        ((SeekBar) activity.findViewById(R.id.soundSeekBar)).setProgress(90);
        // This test expects progress 90 to give a left volume of 0.5. The mix test below relies on
        // the same setting for half gain.
        assertEquals(0.5f, shadowOf(audio.mSoundPlayer).getLeftVolume(), 1e-4f);

        File song = audio.getSoundFile();
        activity.findViewById(R.id.audioDelete).performClick();
        activity.findViewById(R.id.recordDelete).performClick();
        assertRow(activity, R.id.audioStartingLayout, R.id.audioTrackSettings, false);
        assertRow(activity, R.id.recordStartingLayout, R.id.recordTrackSettings, false);
        // Deleting removes the file from disk and clears the handler's reference to it.
        assertFalse(song.exists());
        assertNull(audio.getSoundFile());

        // the mic: the first tap records, the second stops and shows the voice-over row
        activity.findViewById(R.id.recordSound).performClick();
        // A second passes between the taps so the recorder has taken something in, and the file it
        // writes is not empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.recordSound).performClick();
        assertRow(activity, R.id.recordStartingLayout, R.id.recordTrackSettings, true);
        assertTrue(audio.getRecordFile().length() > 0);
    }

    @Test
    public void exportRefusesAnEmptyNameThenRendersMixesAndMergesIntoTheMoviesList() throws Exception {
        MainActivity activity = editor();
        // All values fit in 16 bits, so at full volume the exported audio must match them exactly.
        int[] music = {100, -100, 2000, -2000, 30000, -30000};
        pick(activity, R.id.audioUpload, pcm("song.mp3", music));
        settle(() -> activity.getDoodleAudioHandler().mSoundPlayer != null);

        activity.findViewById(R.id.exportMovie).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        EditText name = nameDialog.findViewById(R.id.movieName);
        // An empty name must keep the dialog open, show a toast, and leave the recorder idle.
        name.setText("");
        nameDialog.findViewById(R.id.btnRender).performClick();
        assertTrue(nameDialog.isShowing());
        assertEquals("Enter valid Movie name", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getVideoRecorder().isRecording());

        name.setText("Trip");
        nameDialog.findViewById(R.id.btnRender).performClick();
        assertFalse(nameDialog.isShowing());
        assertTrue(activity.getVideoRecorder().isRecording());
        // Waits until a newer dialog replaces the name dialog. That dialog shows the saved path.
        settle(() -> ShadowDialog.getLatestDialog() != nameDialog);

        File movie = new File(Environment.getExternalStorageDirectory(), "Doodly/Trip.mp4");
        TextView path = ShadowDialog.getLatestDialog().findViewById(R.id.moviePathText);
        assertEquals(movie.getAbsolutePath(), path.getText().toString());
        // the muxer wrote the video's samples, then the mixed music's, unchanged at full volume
        byte[] written = Files.readAllBytes(movie.toPath());
        // The file's last 6 × 2 = 12 bytes must equal the music's bytes.
        assertArrayEquals(bytes(music), Arrays.copyOfRange(written, written.length - music.length * 2, written.length));
        // Neither the cached render nor the temporary sound folder may outlive the export.
        assertFalse(new File(dir, "Trip.mp4").exists());
        assertFalse(new File(activity.getDataDir(), "TempSoundFiles").exists());

        // A new home activity lists saved movies, and exactly one entry is expected.
        DoodleMainActivity home = Robolectric.buildActivity(DoodleMainActivity.class).setup().get();
        home.findViewById(R.id.btnMovies).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView movies = home.findViewById(R.id.recyclerView);
        assertEquals(1, movies.getAdapter().getItemCount());
    }

    @Test
    public void parallelMixScalesEachTrackSumsThemAndClips() throws Exception {
        GeneralAudioInput half = new GeneralAudioInput(pcm("a.mp3", 1000, -1000, 20000, -20000, 600, 600).getPath());
        half.setVolume(0.5f);
        GeneralAudioInput full = new GeneralAudioInput(pcm("b.mp3", 3000, 3000, 30000, -30000).getPath());
        // Worked mix: 1000*0.5 + 3000 = 3500, and -500 + 3000 = 2500. Then 10000 + 30000 clips to
        // 32767, and -10000 - 30000 clips to -32768. The last two samples exist only in the half
        // track and give 300, so a shorter track counts as silence after its end.
        assertArrayEquals(new int[] {3500, 2500, 32767, -32768, 300, 300}, mix(half, full));
    }

    @Test
    public void inputIsCutToItsStartAndEndTime() throws Exception {
        // 882 samples are 441 stereo frames, 10 ms at 44.1 kHz. Each sample equals its index, so
        // the cut can be read off directly.
        int[] ramp = new int[441 * 2];
        for (int i = 0; i < ramp.length; i++) {
            ramp[i] = i;
        }
        GeneralAudioInput cut = new GeneralAudioInput(pcm("ramp.mp3", ramp).getPath());
        cut.setStartTimeUs(2000);
        cut.setEndTimeUs(6000);
        // 2 ms and 6 ms are frames 88 and 264 at 44.1 kHz
        assertArrayEquals(Arrays.copyOfRange(ramp, 88 * 2, 264 * 2), mix(cut));
    }

    @Test
    public void silentTrackIsLeftOutAndTheBoardLengthCutsTheMix() throws Exception {
        MainActivity activity = editor();
        DoodleAudioHandler audio = activity.getDoodleAudioHandler();
        // Setting the fields directly skips the picker and the background load.
        audio.mSoundFile = pcm("song.mp3", 9000, 9000, 9000, 9000);
        // 44100*2*2 samples make 2 s of stereo, each sample 1000.
        audio.mRecordFile = pcm("voice.mp3", filled(44100 * 2 * 2, 1000));
        ((SeekBar) activity.findViewById(R.id.soundSeekBar)).setProgress(0);
        ((SeekBar) activity.findViewById(R.id.recordSeekBar)).setProgress(90);
        // 1 s of the 2 s voice-over, at half gain, without the music
        int[] mixed = read(new File(audio.getMixedAudioFiles(1000)));
        // 1000 ms gives 44100 frames × 2 = 88200 samples. Each is 1000 at half gain, so 500, and
        // the music at 0 adds nothing.
        assertArrayEquals(filled(44100 * 2, 500), mixed);

        audio.deleteTempAudio();
        ((SeekBar) activity.findViewById(R.id.recordSeekBar)).setProgress(0);
        // With both tracks now at 0, the returned path must not name an existing file.
        assertFalse(new File(audio.getMixedAudioFiles(1000)).exists());
    }

    // ---- the app and its device

    private MainActivity editor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(DoodleMainActivity.moiveName, "Trip").putExtra(DoodleMainActivity.canvasSize, "YouTube (720p)");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** A tap on the upload control, answered by the system picker with the file. */
    private static void pick(Activity activity, int control, File file) {
        activity.findViewById(control).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The request must carry READ_REQUEST_CODE. The reply then hands back the file's URI with
        // RESULT_OK.
        assertEquals(DoodleAudioHandler.READ_REQUEST_CODE, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Lets time pass on the main looper while background tasks run, until done or 20 s. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds, each moving the looper 100 ms and sleeping 10 ms of real time so
        // background threads progress. That allows 20 s of looper time before the timeout
        // assertion.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void assertRow(Activity activity, int starting, int track, boolean shown) {
        // A shown track hides its starting layout (INVISIBLE) and shows its settings. A removed
        // track shows the starting layout and sets the settings to GONE.
        assertEquals(shown ? View.INVISIBLE : View.VISIBLE, activity.findViewById(starting).getVisibility());
        assertEquals(shown ? View.VISIBLE : View.GONE, activity.findViewById(track).getVisibility());
    }

    private int[] mix(GeneralAudioInput... inputs) throws IOException {
        File out = new File(dir, "mix.mp4a");
        AudioMixer mixer = new AudioMixer(out.getPath());
        for (GeneralAudioInput input : inputs) {
            mixer.addDataSource(input);
        }
        // Parallel mixing sums the inputs sample by sample, and the output is read back as soon as
        // processSync returns.
        mixer.setMixingType(AudioMixer.MixingType.PARALLEL);
        mixer.start();
        mixer.processSync();
        return read(out);
    }

    private File pcm(String name, int... samples) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes(samples));
        return file;
    }

    private static int[] filled(int length, int value) {
        int[] samples = new int[length];
        Arrays.fill(samples, value);
        return samples;
    }

    private static byte[] bytes(int... samples) {
        // Native order on both write and read lets the bytes round-trip. The short cast wraps any
        // value outside 16 bits.
        ByteBuffer buffer = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.nativeOrder());
        for (int sample : samples) {
            buffer.putShort((short) sample);
        }
        return buffer.array();
    }

    private static int[] read(File file) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.nativeOrder());
        // Two bytes per sample; a trailing odd byte is dropped.
        int[] samples = new int[(int) file.length() / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = buffer.getShort();
        }
        return samples;
    }
}
