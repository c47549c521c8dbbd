/* Stand-in for the app's in-house fork of Google's cameraview (not served). Replaces BaseRecorderWrapper, the base of
 * its video recorders: a recording is a session of parts (one per start/stop; each part's file is taken when the
 * subclass asks getOutputFilePath and dropped when it reports the part failed); finish joins the parts into the
 * output file (one part is moved there, several are joined with MediaExtractor/MediaMuxer). States: 0 idle,
 * 1 starting, 2 recording, 3 stopping, 4 part recorded. */
package com.google.android.cameraview.record.base;

import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.cameraview.CameraParams;
import com.google.android.cameraview.Size;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class BaseRecorderWrapper {
    protected volatile int state;
    protected String sessionId;
    protected int recordCount;
    protected String outputDir;
    protected Size videoSize;
    private final List<String> parts = new ArrayList<>();
    private String outputPath;
    private boolean mute;

    public abstract void start(RecordListener listener);

    public abstract void stop(RecordListener listener);

    /** The file the joined video goes to; the parts go beside it. */
    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
        File parent = new File(outputPath).getParentFile();
        outputDir = parent == null ? "." : parent.getAbsolutePath();
    }

    /** Whether the microphone is left out (music is laid over the video later). */
    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setCamera(Camera camera, CameraParams params) {
    }

    public void release() {
    }

    public boolean isRecording() {
        return state == 1 || state == 2;
    }

    public boolean isPaused() {
        return state == 3;
    }

    /** Whether a part is being stopped. */
    public boolean isStopping() {
        return state == 3;
    }

    /** Whether the session holds anything: a part, or one being recorded. */
    public boolean isActive() {
        return isRecording() || isStopping() || !parts.isEmpty();
    }

    /** Whether this recorder needs Android 4.4 (API 19). */
    public boolean requiresApi19() {
        return false;
    }

    public int getPartCount() {
        return parts.size();
    }

    public void deleteLastPart() {
        if (!parts.isEmpty()) {
            new File(parts.remove(parts.size() - 1)).delete();
        }
    }

    /** Drops every part; the next start begins a new session. */
    public void discard() {
        while (!parts.isEmpty()) {
            deleteLastPart();
        }
        state = 0;
    }

    protected String generateSessionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The file of the part about to be recorded. */
    protected String getOutputFilePath() {
        String path = new File(outputDir, sessionId + "_" + recordCount + ".mp4").getAbsolutePath();
        parts.add(path);
        return path;
    }

    /** The part could not start: it is dropped. */
    protected void onRecordError() {
        deleteLastPart();
    }

    /** The part could not be finished: it is dropped. */
    protected void onRecordStopFailed() {
        deleteLastPart();
    }

    /** Stops a part being recorded, then joins the parts into the output file. */
    public void finish(final RecordListener listener) {
        if (isRecording()) {
            stop(new RecordListener() {
                @Override
                public void onStartRequested() {
                }

                @Override
                public void onRecordStarted() {
                }

                @Override
                public void onStopRequested() {
                    listener.onStopRequested();
                }

                @Override
                public void onRecordStopped() {
                    listener.onRecordStopped();
                    join(listener);
                }

                @Override
                public void onRecordFinished(String path) {
                }

                @Override
                public void onError(int what) {
                    listener.onError(what);
                }
            });
        } else {
            join(listener);
        }
    }

    private void join(final RecordListener listener) {
        final List<String> files = new ArrayList<>(parts);
        final String target = outputPath;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean joined = joinParts(files, target);
                if (joined) {
                    for (String part : files) {
                        new File(part).delete();
                    }
                    parts.clear();
                    state = 0;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (joined) {
                            listener.onRecordFinished(target);
                        } else {
                            listener.onError(5);
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean joinParts(List<String> files, String target) {
        List<String> existing = new ArrayList<>();
        for (String file : files) {
            if (new File(file).length() > 0) {
                existing.add(file);
            }
        }
        if (existing.isEmpty() || target == null) {
            return false;
        }
        if (existing.size() == 1) {
            return new File(existing.get(0)).renameTo(new File(target));
        }
        MediaMuxer muxer = null;
        try {
            muxer = new MediaMuxer(target, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            Map<String, Integer> muxerTracks = new HashMap<>();
            ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long offsetUs = 0;
            for (int p = 0; p < existing.size(); p++) {
                MediaExtractor extractor = new MediaExtractor();
                extractor.setDataSource(existing.get(p));
                long partEndUs = 0;
                for (int t = 0; t < extractor.getTrackCount(); t++) {
                    MediaFormat format = extractor.getTrackFormat(t);
                    String kind = format.getString(MediaFormat.KEY_MIME).startsWith("video/") ? "video" : "audio";
                    if (p == 0) {
                        muxerTracks.put(kind, muxer.addTrack(format));
                    }
                }
                if (p == 0) {
                    muxer.start();
                }
                for (int t = 0; t < extractor.getTrackCount(); t++) {
                    String kind = extractor.getTrackFormat(t).getString(MediaFormat.KEY_MIME).startsWith("video/") ? "video" : "audio";
                    Integer track = muxerTracks.get(kind);
                    if (track == null) {
                        continue;
                    }
                    extractor.selectTrack(t);
                    int size;
                    while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                        info.set(0, size, extractor.getSampleTime() + offsetUs,
                                (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                        muxer.writeSampleData(track, buffer, info);
                        partEndUs = Math.max(partEndUs, extractor.getSampleTime());
                        extractor.advance();
                    }
                    extractor.unselectTrack(t);
                }
                extractor.release();
                offsetUs += partEndUs + 33000;
            }
            muxer.stop();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException e) {
                    // already released
                }
            }
        }
    }
}
