/*
 * setVideoQuality, setSceneView and setVideoPath must all be called before recording starts.
 * startRecordingVideo configures and starts one reused MediaRecorder, takes its input surface and
 * has the SceneView mirror into it. stopRecordingVideo undoes this in reverse order and resets the
 * recorder for the next run. onToggleRecord switches between the two based on mRecording.
 */
package com.jalvofen.wideo.utility;

import android.content.res.Configuration;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;

import com.google.ar.sceneform.SceneView;

import java.io.File;
import java.io.IOException;

/**
 * Records the SceneView into an mp4 file: a MediaRecorder takes its frames from a surface, and the
 * SceneView mirrors what it shows onto that surface while the recording runs. Video size, bit rate
 * and frame rate come from the camcorder profile of the chosen quality.
 */
public class VideoRecorder {
    private static final String TAG = "VideoRecorder";

    private MediaRecorder mMediaRecorder;
    private SceneView mSceneView;
    private Surface mEncoderSurface;
    private File mVideoPath;
    private boolean mRecording;
    /**
     * Set only by setVideoQuality, and 0 until it is called.
     */
    private int mVideoWidth, mVideoHeight, mBitRate, mFrameRate;

    /**
     * Takes size, bit rate and frame rate from CamcorderProfile.get(quality). Profiles are
     * landscape, so a portrait canvas gets width and height swapped.
     */
    public void setVideoQuality(int quality, int orientation) {
        CamcorderProfile profile = CamcorderProfile.get(quality);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Example: a 1280x720 profile in portrait records 720 wide by 1280 tall.
            mVideoWidth = profile.videoFrameHeight;
            mVideoHeight = profile.videoFrameWidth;
        } else {
            mVideoWidth = profile.videoFrameWidth;
            mVideoHeight = profile.videoFrameHeight;
        }
        mBitRate = profile.videoBitRate;
        mFrameRate = profile.videoFrameRate;
    }

    public void setSceneView(SceneView sceneView) {
        mSceneView = sceneView;
    }

    public void setVideoPath(File videoPath) {
        mVideoPath = videoPath;
    }

    public File getVideoPath() {
        return mVideoPath;
    }

    public boolean isRecording() {
        return mRecording;
    }

    /** Starts or stops recording and returns the new state: true while recording. */
    public boolean onToggleRecord() {
        if (mRecording) {
            stopRecordingVideo();
        } else {
            startRecordingVideo();
        }
        return mRecording;
    }

    /** Starts recording into the video path; if the recorder cannot start, nothing records. */
    public void startRecordingVideo() {
        // Created once and then reused. The reset() in stopRecordingVideo returns it to its
        // initial state for the next setup.
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
        try {
            setUpMediaRecorder();
        } catch (IOException e) {
            Log.e(TAG, "Could not start recording", e);
            // On failure mRecording stays false, so onToggleRecord reports false and the next
            // toggle tries to start again.
            return;
        }
        // The recorder's surface is only available after prepare(), which setUpMediaRecorder has
        // already called.
        mEncoderSurface = mMediaRecorder.getSurface();
        // The mirror covers the whole encoder frame, from (0, 0) to the profile's width and
        // height.
        mSceneView.startMirroringToSurface(mEncoderSurface, 0, 0, mVideoWidth, mVideoHeight);
        mRecording = true;
    }

    /** Stops the mirroring and the recorder; the file at the video path is then complete. */
    public void stopRecordingVideo() {
        mRecording = false;
        // Mirroring ends before the recorder stops, so no frames reach a stopped encoder.
        mSceneView.stopMirroringToSurface(mEncoderSurface);
        mEncoderSurface = null;
        // Call only after a successful start: MediaRecorder.stop() throws IllegalStateException on
        // a recorder that never started.
        mMediaRecorder.stop();
        mMediaRecorder.reset();
    }

    // MediaRecorder wants this order: source, output format, file, encoder settings, prepare.
    private void setUpMediaRecorder() throws IOException {
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setOutputFile(mVideoPath.getAbsolutePath());
        mMediaRecorder.setVideoEncodingBitRate(mBitRate);
        mMediaRecorder.setVideoFrameRate(mFrameRate);
        mMediaRecorder.setVideoSize(mVideoWidth, mVideoHeight);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // prepare() throws IOException when the output file cannot be opened. That is the failure
        // startRecordingVideo catches.
        mMediaRecorder.prepare();
        mMediaRecorder.start();
    }
}
