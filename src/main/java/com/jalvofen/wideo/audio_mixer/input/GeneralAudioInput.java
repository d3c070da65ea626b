/*
 * Holds the settings for one input: the path, which part of the file to use and the gain.
 * AudioMixer reads them while it decodes and mixes that file.
 */
package com.jalvofen.wideo.audio_mixer.input;

/**
 * One track for the AudioMixer: an audio file, the part of it to take (start and end in
 * microseconds of the file) and the gain its samples are scaled by.
 */
public class GeneralAudioInput {
    private final String mPath;
    /**
     * The default of 0 starts at the beginning of the file. decode() turns this value into a byte
     * offset in the decoded PCM.
     */
    private long mStartTimeUs = 0;
    /** -1 takes the file to its end. */
    private long mEndTimeUs = -1;
    /**
     * Every sample is multiplied by this before the tracks are summed. 1 keeps the level, 0
     * silences the input, and above 1 amplifies, and the mix is clipped to 16 bits.
     */
    private float mVolume = 1f;

    public GeneralAudioInput(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    public long getStartTimeUs() {
        return mStartTimeUs;
    }

    public void setStartTimeUs(long startTimeUs) {
        mStartTimeUs = startTimeUs;
    }

    public long getEndTimeUs() {
        return mEndTimeUs;
    }

    public void setEndTimeUs(long endTimeUs) {
        mEndTimeUs = endTimeUs;
    }

    public float getVolume() {
        return mVolume;
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }
}
