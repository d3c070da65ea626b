/*
 * Runs as an AsyncTask in three steps. onPreExecute, on the UI thread, swaps the progress views
 * and stores the board length. doInBackground first mixes audio when a sound or recorded file is
 * set, then calls merge and always cleans up. onPostExecute passes the resulting path back to the
 * activity. merge adds every muxer track before start(), then copies all video samples and then
 * all audio samples through copySamples, which selectTrack has pointed at the right track of each
 * extractor.
 */
package com.jalvofen.wideo.utility;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.jalvofen.wideo.activity.DoodleAudioHandler;
import com.jalvofen.wideo.activity.MainActivity;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Last step of an export, off the UI thread: mixes the music and voice-over to the board's length,
 * muxes the recorded video with that audio (or alone when no track is set) into
 * Doodly/<movie name>.mp4 on external storage, where the movies list reads, deletes the temporary
 * video and audio, and hands the movie's path to MainActivity.done.
 */
public class AudioVideoMerge extends AsyncTask<Void, Void, String> {
    private final MainActivity mActivity;
    private final File mVideoFile;
    private long mBoardLengthInMillis;

    public AudioVideoMerge(MainActivity activity, File video) {
        mActivity = activity;
        mVideoFile = video;
    }

    @Override
    protected void onPreExecute() {
        mActivity.movieRenderingProgress.setVisibility(View.GONE);
        mActivity.audioMixingProgress.setVisibility(View.VISIBLE);
        // The length is read here on the UI thread, and the background step only uses the stored
        // value.
        mBoardLengthInMillis = mActivity.getDoodleVideoHandler().board.getTotalAnimationDuration();
    }

    @Override
    protected String doInBackground(Void... voids) {
        DoodleAudioHandler audioHandler = mActivity.getDoodleAudioHandler();
        File folder = new File(Environment.getExternalStorageDirectory() + "/Doodly");
        if (!folder.exists()) {
            // If the folder cannot be made, the failure shows up later as an exception from the
            // MediaMuxer constructor, which the catch below handles.
            folder.mkdirs();
        }
        // The recording is "<cacheDir>/<movie name>.mp4", so the movie keeps its file name.
        File movie = new File(folder, mVideoFile.getName());
        try {
            String audioPath = null;
            // With neither a sound nor a recording set, audioPath stays null and merge writes the
            // video alone.
            if (audioHandler.getSoundFile() != null || audioHandler.getRecordFile() != null) {
                audioPath = audioHandler.getMixedAudioFiles(mBoardLengthInMillis);
            }
            merge(audioPath, movie);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after success and failure alike, so the cache recording and the temporary audio
            // are removed after every attempt.
            audioHandler.deleteTempAudio();
            mVideoFile.delete();
        }
        return movie.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String moviePath) {
        // Runs on the UI thread with the path that doInBackground returned.
        mActivity.done(moviePath);
    }

    /** Writes the video track and, when the mixed file exists and has one, the audio track. */
    private void merge(String audioPath, File movie) throws IOException {
        // The muxer opens the output file here. Every track must be added before start(), which is
        // why both extractors are set up first.
        MediaMuxer muxer = new MediaMuxer(movie.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        MediaExtractor video = new MediaExtractor();
        video.setDataSource(mVideoFile.getAbsolutePath());
        int videoTrack = muxer.addTrack(selectTrack(video, "video/"));
        MediaExtractor audio = null;
        int audioTrack = -1;
        // A missing mixed file, or one with no audio track, leaves audioTrack at -1, so the movie
        // has video only.
        if (audioPath != null && new File(audioPath).exists()) {
            audio = new MediaExtractor();
            audio.setDataSource(audioPath);
            MediaFormat audioFormat = selectTrack(audio, "audio/");
            if (audioFormat != null) {
                audioTrack = muxer.addTrack(audioFormat);
            }
        }
        muxer.start();
        // Tracks are written one after the other, each sample keeping its own timestamp from the
        // extractor.
        copySamples(video, muxer, videoTrack);
        if (audioTrack >= 0) {
            copySamples(audio, muxer, audioTrack);
        }
        // stop() completes the mp4 file. The muxer and both extractors are then released.
        muxer.stop();
        muxer.release();
        video.release();
        if (audio != null) {
            audio.release();
        }
    }

    /** Selects the first track whose mime type starts with the prefix and returns its format. */
    private static MediaFormat selectTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            // Only the first matching track is used. Selecting it makes readSampleData return that
            // track's samples only.
            if (format.getString(MediaFormat.KEY_MIME).startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return format;
            }
        }
        return null;
    }

    private static void copySamples(MediaExtractor extractor, MediaMuxer muxer, int track) {
        // Every sample must fit in 1024 * 1024 = 1,048,576 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            buffer.clear();
            int size = extractor.readSampleData(buffer, 0);
            // readSampleData returns a negative size once no samples remain, which ends the copy.
            if (size < 0) {
                break;
            }
            // The muxer reads the sample from the buffer's position.
            buffer.rewind();
            // The extractor's sync flag becomes the muxer's key-frame flag, so key frames stay
            // marked. Offset 0 matches the sample starting at the buffer's start.
            boolean sync = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
            info.set(0, size, extractor.getSampleTime(), sync ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            muxer.writeSampleData(track, buffer, info);
            extractor.advance();
        }
    }
}
