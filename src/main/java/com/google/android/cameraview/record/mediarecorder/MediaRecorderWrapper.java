/*
 * Records camera video to an MPEG-4 file with MediaRecorder on the legacy Camera API. start and
 * stop each do the blocking recorder work in an AsyncTask and move the inherited state field
 * through 1 (start requested), 2 (recording), 3 (stop requested) and 4 (stopped), with 0 after a
 * failed start. Each call notifies the listener at once with a requested callback, and gives the
 * result on the main thread via onPostExecute. setCamera must be called before start, or start
 * returns without doing anything. prepareRecorder unlocks the camera for MediaRecorder, and
 * releaseRecorder locks it again on both the failure and the stop paths.
 */
package com.google.android.cameraview.record.mediarecorder;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.cameraview.CameraConstants;
import com.google.android.cameraview.CameraParams;
import com.google.android.cameraview.Size;
import com.google.android.cameraview.record.base.BaseRecorderWrapper;
import com.google.android.cameraview.record.base.RecordListener;
import com.google.android.cameraview.utils.LogUtils;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MediaRecorderWrapper extends BaseRecorderWrapper {
    private static final String TAG = "MediaRecorderWrapper";
    /**
     * Set by setCamera and cleared by release; while it is null, start and stop return
     * immediately.
     */
    private Camera camera;
    private MediaRecorder mediaRecorder;
    /**
     * Back-facing until setCamera copies params.facing; prepareRecorder uses it to choose the
     * orientation hint.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

    @Override
    public void start(final RecordListener listener) {
        if (!isRecording() && !isPaused()) {
            if (!isCameraOpen()) {
                return;
            }
            // After a completed stop the state is 4, so the next start keeps the session id; only
            // state 0, which is idle or a failed start, gets a fresh one.
            if (state == 0) {
                sessionId = generateSessionId();
            }
            // Set on the calling thread before the task runs, so the state is already 1 while the
            // recorder is being prepared.
            state = 1;
            if (listener != null) {
                listener.onStartRequested();
            }
            AsyncTask<Void, Void, Boolean> recordAsyncTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // Counted before preparing, so failed attempts are counted too.
                    recordCount++;
                    // The directory must exist before prepareRecorder sets the output file path
                    // inside it.
                    createOutputDir();
                    boolean success = false;
                    if (prepareRecorder()) {
                        try {
                            // MediaRecorder.start can throw RuntimeException, which is caught here
                            // so that the failure path below runs.
                            mediaRecorder.start();
                            state = 2;
                            success = true;
                            LogUtils.log(TAG, "MediaRecorder onRecordStart");
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                    // On failure, the recorder is released and the camera relocked, state goes
                    // back to 0, onRecordError runs on the background thread, and then
                    // listener.onError(3) runs on the main thread.
                    if (!success) {
                        releaseRecorder();
                        state = 0;
                        onRecordError();
                    }
                    return success;
                }
                @Override
                protected void onPostExecute(Boolean success) {
                    // Runs on the main thread, so the listener callbacks below are delivered
                    // there.
                    onRecordResult(success);
                }
                protected void onRecordResult(boolean success) {
                    if (success) {
                        if (listener != null) {
                            listener.onRecordStarted();
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(3);
                        }
                    }
                }
            };
            AndroidUtils.executeAsync(recordAsyncTask, new Void[0]);
        }
    }

    private void createOutputDir() {
        File dir = new File(outputDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    @Override
    public void stop(final RecordListener listener) {
        // Only a recording in progress with a camera set can be stopped; other calls are ignored
        // without callbacks.
        if (!isRecording() || !isCameraOpen()) {
            return;
        }
        LogUtils.log(TAG, "MediaRecorder stopRecord");
        state = 3;
        if (listener != null) {
            listener.onStopRequested();
        }
        AsyncTask<Void, Void, Boolean> stopAsyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean success = false;
                try {
                    long start = System.currentTimeMillis();
                    // MediaRecorder.stop blocks until the file is finalized, which is why it runs
                    // off the main thread and is timed in the log.
                    mediaRecorder.stop();
                    LogUtils.log(TAG, "MediaRecorder stop cost " + (System.currentTimeMillis() - start));
                    success = true;
                } catch (RuntimeException ex) {
                    // No valid data is recorded if stopped immediately after started
                    // and an exception thrown
                    // can simply ignore by setting success to false
                    Log.d(TAG, "RuntimeException: stop() is called immediately after start()");
                }
                // The recorder is released and the state set to 4 whether or not stop succeeded,
                // so a failed stop still frees the camera.
                releaseRecorder();
                state = 4;
                if (!success) {
                    onRecordStopFailed();
                }
                return success;
            }
            @Override
            protected void onPostExecute(Boolean success) {
                onStopResult(success);
            }
            protected void onStopResult(boolean success) {
                if (success) {
                    if (listener != null) {
                        listener.onRecordStopped();
                    }
                } else {
                    // The toast tells the user the clip was too short, which is the case the catch
                    // above handles, before the listener gets onError(4).
                    ToastUtils.showShortToast("抱歉，您录制的视频时间过短");
                    if (listener != null) {
                        listener.onError(4);
                    }
                }
            }
        };
        AndroidUtils.executeAsync(stopAsyncTask, new Void[0]);
    }

    @Override
    public void setCamera(Camera camera, CameraParams params) {
        super.setCamera(camera, params);
        this.camera = camera;
        // Stored so that prepareRecorder can choose a 270 or 90 degree orientation hint.
        this.cameraFacing = params.facing;
    }

    @Override
    public void release() {
        super.release();
        // The camera reference is cleared after the base release, so later start or stop calls
        // return early.
        camera = null;
    }

    private boolean isCameraOpen() {
        return camera != null;
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            // reset is called before release, and the field is nulled so that a second call does
            // nothing; camera.lock then gives the camera back to this process after MediaRecorder
            // used it.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.lock();
        }
    }

    private boolean prepareRecorder() {
        // Copies the fields to locals so the checks and the setup below use one consistent set of
        // values.
        Camera camera = this.camera;
        Size videoSize = this.videoSize;
        int cameraFacing = this.cameraFacing;
        if (camera == null) {
            return false;
        }
        // When no size is set, a size is chosen from the supported video and preview sizes near
        // CameraConstants.DEFAULT_VIDEO_SIZE and cached in this.videoSize, so later recordings
        // skip the selection.
        if (videoSize == null || videoSize.getWidth() == 0 || videoSize.getHeight() == 0) {
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            Camera.Size videoSizeTemp = VideoSizeSelector.selectVideoSize(parameters.getSupportedVideoSizes(), previewSizes,
                    CameraConstants.DEFAULT_VIDEO_SIZE.getWidth(), CameraConstants.DEFAULT_VIDEO_SIZE.getHeight());
            videoSize = new Size(videoSizeTemp.width, videoSizeTemp.height);
            this.videoSize = videoSize;
        }
        LogUtils.log(TAG, "MediaRecorder videoSize:" + videoSize.getWidth() + "x" + videoSize.getHeight());
        mediaRecorder = new MediaRecorder();
        // The camera must be unlocked before MediaRecorder.setCamera so the recorder can take it
        // over.
        camera.unlock();
        mediaRecorder.setCamera(camera);

        LogUtils.log(TAG, "MediaRecorder cameraFacing:" + cameraFacing);
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mediaRecorder.setOrientationHint(270);
        } else {
            mediaRecorder.setOrientationHint(90);
        }

        // MediaRecorder needs the sources set first, then the output format, then the encoders and
        // size; reordering these calls makes them throw IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // 2 * 1024 * 1024 is 2,097,152 bits per second, here at 30 frames per second.
        mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
        mediaRecorder.setVideoFrameRate(30);

        // Both listeners only log; a recorder error reported here does not change state or notify
        // the RecordListener.
        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                LogUtils.log(TAG, "MediaRecorder onInfo=>what:" + what + " extra:" + extra);
            }
        });
        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                LogUtils.log(TAG, "MediaRecorder onError=>what:" + what + " extra:" + extra);
            }
        });

        String outputFilePath = getOutputFilePath();
        mediaRecorder.setOutputFile(outputFilePath);

        try {
            // Either exception releases the recorder, which relocks the camera, and returns false
            // so that start reports failure.
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            LogUtils.log(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.log(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        }
        return true;
    }
}
