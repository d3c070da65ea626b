/*
 * The calls go in a fixed order: construct with the output path, set rate, bit rate and channels,
 * add inputs, then start(), then processSync() once. The settings must come before start(),
 * because start() bakes them into the encoder format. convert() and encode() also read them, so
 * they must not change between start() and processSync(). processSync() always stops and releases
 * the encoder in its finally block, so a second run needs a new start(). The decoded tracks and
 * mInputs are paired by index when they are mixed.
 */
package com.jalvofen.wideo.audio_mixer;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.jalvofen.wideo.audio_mixer.input.GeneralAudioInput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Mixes audio files into one AAC track of an mp4 file. Each input is decoded to 16-bit PCM with
 * MediaCodec, cut to its start and end time and brought to the output rate and channel count; the
 * inputs are then summed sample by sample, each scaled by its volume, clipped to the 16-bit range,
 * encoded to AAC and written with MediaMuxer. The whole mix is held in memory, which suits tracks
 * of a few minutes.
 */
public class AudioMixer {

    /** PARALLEL plays all inputs at the same time, from the start of the output. */
    public enum MixingType {
        PARALLEL
    }

    /**
     * Each dequeue waits up to 10 ms for a codec buffer. When it times out, the loops just go
     * round again.
     */
    private static final long TIMEOUT_US = 10000;

    private final String mOutputPath;
    /**
     * The order here is the order of the decoded tracks, and mix() takes track t's volume from
     * mInputs.get(t). An input added twice is decoded twice and summed twice.
     */
    private final List<GeneralAudioInput> mInputs = new ArrayList<>();
    /**
     * These defaults apply unless a setter is called before start(). Every input is converted to
     * this rate and channel count before mixing.
     */
    private int mSampleRate = 44100;
    private int mBitRate = 128000;
    private int mChannelCount = 2;
    /**
     * Created by start() and released at the end of processSync(). processSync() relies on start()
     * having run first.
     */
    private MediaCodec mEncoder;

    public AudioMixer(String outputPath) {
        mOutputPath = outputPath;
    }

    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    public void setBitRate(int bitRate) {
        mBitRate = bitRate;
    }

    public void setChannelCount(int channelCount) {
        mChannelCount = channelCount;
    }

    public void addDataSource(GeneralAudioInput input) {
        mInputs.add(input);
    }

    /** Inputs are always mixed in parallel, the only type there is. */
    public void setMixingType(MixingType mixingType) {
    }

    /** Creates and starts the AAC encoder for the output rate, bit rate and channel count. */
    public void start() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, mSampleRate, mChannelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoder.start();
    }

    /**
     * Decodes and mixes the inputs and encodes the mix into the output file, on the calling
     * thread. When there is nothing to mix no file is written.
     */
    public void processSync() throws IOException {
        // The finally block frees the encoder even when an input fails to decode, so each start()
        // serves exactly one run.
        try {
            List<short[]> tracks = new ArrayList<>();
            for (GeneralAudioInput input : mInputs) {
                // An input without an audio track throws here and ends the whole run before
                // anything is encoded. The output file is only opened inside encode(), so none is
                // created.
                tracks.add(decode(input));
            }
            // With no inputs, mix() returns an empty array. encode() then queues end of stream at
            // once and never opens the muxer.
            encode(mix(tracks));
        } finally {
            mEncoder.stop();
            mEncoder.release();
        }
    }

    /**
     * Sums the tracks sample by sample, each scaled by its input's volume. The sum is clipped to
     * the 16-bit range; the mix is as long as the longest track.
     */
    private short[] mix(List<short[]> tracks) {
        // Tracks shorter than the longest one add nothing past their end, which makes them silent
        // there.
        int length = 0;
        for (short[] track : tracks) {
            length = Math.max(length, track.length);
        }
        short[] mix = new short[length];
        // All tracks have already been converted to the same rate and channel count. So index i is
        // the same frame and channel in every track.
        for (int i = 0; i < length; i++) {
            float sum = 0;
            for (int t = 0; t < tracks.size(); t++) {
                if (i < tracks.get(t).length) {
                    sum += tracks.get(t)[i] * mInputs.get(t).getVolume();
                }
            }
            // Clipping keeps loud sums from wrapping around. For example, 20000 plus 20000 at
            // volume 1 gives 40000, which becomes 32767. A sample of -10000 at volume 0.5 adds
            // -5000.
            mix[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sum)));
        }
        return mix;
    }

    /**
     * Decodes the first audio track of the input to 16-bit PCM, keeping only the part between its
     * start and end time, in the output rate and channel count.
     */
    private short[] decode(GeneralAudioInput input) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        // The extractor reads the container; the decoder below turns its compressed samples into
        // PCM.
        extractor.setDataSource(input.getPath());
        MediaFormat format = null;
        // The loop ends once format is set, so only the first audio track is selected.
        for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
            if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
            }
        }
        if (format == null) {
            throw new IOException("No audio track in " + input.getPath());
        }
        // These are the container's values. A format change from the decoder may replace them
        // before any PCM arrives.
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        MediaCodec decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        // Configuring without a surface and with flags 0 sets up a decoder.
        decoder.configure(format, null, null, 0);
        decoder.start();

        // The kept PCM of the whole input collects here in memory.
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Counts every decoded byte, the cut ones included, so that start and end compare against
        // positions from the beginning of the file.
        long decodedBytes = 0;
        boolean inputDone = false, outputDone = false;
        // Feeding and draining share one loop, at most one input buffer and one output buffer per
        // pass. Negative codes other than a format change, such as a timeout, fall through and the
        // loop tries again.
        while (!outputDone) {
            if (!inputDone) {
                int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    // readSampleData returns a negative size once the track has no more samples.
                    int size = extractor.readSampleData(decoder.getInputBuffer(inIndex), 0);
                    if (size < 0) {
                        // End of stream goes in as an empty buffer with the flag set. The decoder
                        // then returns it on its last output buffer, which ends the loop.
                        decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        // Each sample keeps its presentation time from the extractor, and the
                        // extractor then moves to the next sample.
                        decoder.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The decoder tells the PCM's real rate and channels, e.g. HE-AAC doubles the rate.
                sampleRate = decoder.getOutputFormat().getInteger(MediaFormat.KEY_SAMPLE_RATE);
                channels = decoder.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            } else if (outIndex >= 0) {
                // Start and end time as byte positions in the decoded PCM, 2 bytes a sample.
                long frameBytes = 2L * channels;
                // The time is turned into whole frames first, by multiplying and then dividing,
                // and then into bytes, so the cut always falls on a frame boundary. For example,
                // 1,500,000 µs at 44100 Hz is 66150 frames; in stereo that is 264600 bytes.
                long startByte = input.getStartTimeUs() * sampleRate / 1000000 * frameBytes;
                // An end time below 0 keeps the input to its end.
                long endByte = input.getEndTimeUs() < 0 ? Long.MAX_VALUE
                        : input.getEndTimeUs() * sampleRate / 1000000 * frameBytes;
                byte[] chunk = new byte[info.size];
                decoder.getOutputBuffer(outIndex).get(chunk);
                // Clamps the cut to this chunk. Say decodedBytes is 262144 before a 4096-byte
                // chunk and startByte is 264600: then from is 2456 and to is 4096. A chunk wholly
                // before the start gets from = to = size and writes nothing.
                int from = (int) Math.max(0, Math.min(info.size, startByte - decodedBytes));
                int to = (int) Math.max(from, Math.min(info.size, endByte - decodedBytes));
                pcm.write(chunk, from, to - from);
                // The whole chunk is counted, not just the part kept, so the next chunk's offsets
                // stay right.
                decodedBytes += info.size;
                decoder.releaseOutputBuffer(outIndex, false);
                // Decoding stops at end of stream or as soon as the end time has been passed. The
                // rest of the file is not decoded.
                outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || decodedBytes >= endByte;
            }
        }
        decoder.stop();
        decoder.release();
        extractor.release();

        // Two bytes make one sample; the bytes are read as shorts in native byte order.
        short[] samples = new short[pcm.size() / 2];
        ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.nativeOrder()).asShortBuffer().get(samples);
        return convert(samples, sampleRate, channels);
    }

    /**
     * Brings interleaved PCM to the output rate, taking the nearest sample, and to the output
     * channel count: a mono input is copied to every channel, extra channels are dropped.
     */
    private short[] convert(short[] pcm, int sampleRate, int channels) {
        // When nothing needs changing, the decoded array itself is returned.
        if (sampleRate == mSampleRate && channels == mChannelCount) {
            return pcm;
        }
        // Output frames are the input frames scaled by the rate ratio. For example, 48000 mono
        // samples at 48000 Hz give 44100 frames, which is 88200 shorts in stereo. A trailing
        // partial frame is dropped. The long cast keeps the product from overflowing int on long
        // inputs.
        int frames = (int) ((long) (pcm.length / channels) * mSampleRate / sampleRate);
        short[] out = new short[frames * mChannelCount];
        for (int f = 0; f < frames; f++) {
            // The quotient is truncated, so output frame f reads input frame floor(f × inRate /
            // outRate). At 48000 Hz in and 44100 Hz out, frame 1 reads input frame 1. The long
            // cast matters here too, because f × rate passes the int range after a few minutes.
            int source = (int) ((long) f * sampleRate / mSampleRate) * channels;
            for (int c = 0; c < mChannelCount; c++) {
                // Channel c reads input channel c, or the last input channel when the input has
                // fewer. Mono therefore fills every channel, stereo to mono keeps the left
                // channel, and stereo to more channels repeats the right one.
                out[f * mChannelCount + c] = pcm[source + Math.min(c, channels - 1)];
            }
        }
        return out;
    }

    /**
     * Feeds the PCM through the encoder and writes what comes out to the output file. The muxer
     * is opened at the first encoded sample, so an empty mix leaves no file behind.
     */
    private void encode(short[] pcm) throws IOException {
        // The muxer stays null until the first real encoded sample, so an empty mix leaves no
        // file.
        MediaMuxer muxer = null;
        MediaFormat outputFormat = null;
        int track = -1;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int position = 0;
        boolean inputDone = false, outputDone = false;
        while (!outputDone) {
            if (!inputDone) {
                int inIndex = mEncoder.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer buffer = mEncoder.getInputBuffer(inIndex);
                    // The count is the input buffer's capacity in shorts, rounded down to whole
                    // frames, so every buffer starts on a frame boundary. For example, 8190 bytes
                    // in stereo take 4094 shorts. Near the end it takes what is left.
                    int count = Math.min(pcm.length - position, buffer.capacity() / 2 / mChannelCount * mChannelCount);
                    buffer.order(ByteOrder.nativeOrder()).asShortBuffer().put(pcm, position, count);
                    // The time stamp comes from frames already queued. For example, position 4096
                    // in stereo at 44100 Hz is 2048 frames, which is 46439 µs.
                    long timeUs = (long) position / mChannelCount * 1000000 / mSampleRate;
                    position += count;
                    // The end-of-stream flag rides on the buffer with the last samples. An empty
                    // mix sends it at once with zero bytes.
                    inputDone = position == pcm.length;
                    mEncoder.queueInputBuffer(inIndex, 0, count * 2, timeUs,
                            inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                }
            }
            int outIndex = mEncoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format reported here carries the codec config. The encoder reports it before
                // its first data buffer, so it is set by the time the muxer needs it for addTrack.
                outputFormat = mEncoder.getOutputFormat();
            } else if (outIndex >= 0) {
                // Codec config data already travels in the output format, so it is not written.
                if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    // Opened on the first sample that has data. The muxer takes its single track
                    // from the saved output format and must be started before any write.
                    if (muxer == null) {
                        muxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                        track = muxer.addTrack(outputFormat);
                        muxer.start();
                    }
                    // Offset, size and presentation time come from info, as the encoder filled it
                    // in.
                    muxer.writeSampleData(track, mEncoder.getOutputBuffer(outIndex), info);
                }
                mEncoder.releaseOutputBuffer(outIndex, false);
                // The loop ends with the encoder's end-of-stream buffer, after every queued sample
                // has come out.
                outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            }
        }
        // stop() finishes the file. When no sample was ever written, there is no muxer to close.
        if (muxer != null) {
            muxer.stop();
            muxer.release();
        }
    }
}
