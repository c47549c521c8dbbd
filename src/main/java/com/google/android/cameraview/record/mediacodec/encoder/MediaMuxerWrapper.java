/*
 * Wraps an Android MediaMuxer that writes one MPEG-4 file at the given path and coordinates up to
 * two encoders with it, one in the video slot (a Dated instance) and one in the audio slot (an
 * AudioEncoder). The expected order is addEncoder, then prepare, then start. Each encoder must
 * call addTrack before the muxer starts, and then call onEncoderStarted. The muxer starts only
 * when every registered encoder has reported in. Samples pass through writeSampleData. Each
 * encoder then calls onEncoderStopped, and the last one stops and releases the muxer. The counters
 * and the started flag are read and written only inside synchronized methods on this object.
 */
package com.google.android.cameraview.record.mediacodec.encoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Locale;

@TargetApi(18)
public class MediaMuxerWrapper {
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
    /**
     * Created in the constructor and released in onEncoderStopped, so one wrapper produces at most
     * one file.
     */
    private final MediaMuxer muxer;
    private String path;

    private BaseEncoder videoEncoder, audioEncoder;
    /**
     * encoderCount is the number of filled slots (0 to 2); startedEncoders is onEncoderStarted
     * calls minus onEncoderStopped calls.
     */
    private int encoderCount, startedEncoders;
    private boolean started;


    public MediaMuxerWrapper(String path) throws IOException {
        this.path = path;
        // Opening the output file happens here, so an unwritable path fails in the constructor
        // with IOException.
        muxer = new MediaMuxer(this.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        startedEncoders = 0;
        encoderCount = 0;  // encoderCount 默认=0
        started = false;
    }

    public void prepare() throws IOException {
        if (videoEncoder != null) {
            videoEncoder.prepare();
        }
        if (audioEncoder != null) {
            audioEncoder.prepare();
        }
    }

    public void start() {
        if (videoEncoder != null) {
            videoEncoder.startRecording();
        }
        if (audioEncoder != null) {
            audioEncoder.startRecording();
        }
    }

    public void stop() {
        if (videoEncoder != null) {
            videoEncoder.stopRecording();
        }
        // The slot is cleared only after stopRecording is requested; the muxer itself is stopped
        // only in onEncoderStopped.
        videoEncoder = null;

        if (audioEncoder != null) {
            audioEncoder.stopRecording();
        }
        audioEncoder = null;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /**
     * assign encoder to this class.
     *
     * @param encoder instance of Dated or AudioEncoder
     */
    /*package*/
    void addEncoder(final BaseEncoder encoder) {
        if (encoder instanceof Dated) {
            if (videoEncoder != null)
                throw new IllegalArgumentException("Video encoder already added.");
            videoEncoder = encoder;
        } else if (encoder instanceof AudioEncoder) {
            if (audioEncoder != null)
                throw new IllegalArgumentException("Video encoder already added.");
            audioEncoder = encoder;
        } else throw new IllegalArgumentException("unsupported encoder");
        // Recounted from the slots rather than incremented, so a rejected duplicate leaves the
        // count unchanged.
        encoderCount = (videoEncoder != null ? 1 : 0) + (audioEncoder != null ? 1 : 0);
    }

    /**
     * request start recording
     *
     * @return true when muxer is ready to write
     */
    /*package*/
    synchronized boolean onEncoderStarted() {
        startedEncoders++;
        // With video and audio registered, encoderCount is 2: the first call makes startedEncoders
        // 1 and returns false, and the second makes it 2, starts the muxer and returns true. The
        // encoderCount > 0 check stops the muxer from starting before any encoder was added.
        if ((encoderCount > 0) && (startedEncoders == encoderCount)) {
            muxer.start();
            started = true;
            // Wakes any thread waiting on this wrapper's monitor for started to become true.
            notifyAll();
        }
        return started;
    }

    /**
     * request stop recording
    */
    /*package*/ synchronized void onEncoderStopped() {
        startedEncoders--;
        // With two started encoders, the first stop leaves 1, and the second leaves 0, which stops
        // and releases the muxer.
        if ((encoderCount > 0) && (startedEncoders <= 0)) {
            muxer.stop();
            muxer.release();
            started = false;
        }
    }

    /**
     * add a track to muxer
     * @return index of the added track
     */

    /*package*/ synchronized int addTrack(final MediaFormat format) {
        // MediaMuxer accepts tracks only before start, so every encoder must add its track before
        // the last onEncoderStarted call.
        if (started) throw new IllegalStateException("muxer already started");
        final int trackIx = muxer.addTrack(format);
        return trackIx;
    }

    /**
     * write encoded data to muxer
     */
    /*package*/ synchronized void writeSampleData(final int trackIndex, final ByteBuffer byteBuf, final MediaCodec.BufferInfo bufferInfo) {
        // While no encoder counts as started, samples are silently dropped.
        if (startedEncoders > 0) {
            muxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        }
    }
}
