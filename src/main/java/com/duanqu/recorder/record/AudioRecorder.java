/*
 * Captures microphone PCM on a background thread and streams it into a native recorder.
 * startRecord raises a volatile flag and starts a RecordThread, which opens a 44.1 kHz mono 16-bit
 * AudioRecord and keeps reading chunks, passing each one with a microsecond timestamp and the
 * handle from setHandle to NativeRecorder.audio_data. stopRecord stores a stop callback and clears
 * the flag; the thread then leaves its loop, stops and releases the recorder, and calls that
 * callback. The handle is read on every chunk, so it must be set before startRecord.
 */
package com.duanqu.recorder.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.qu.mp4saver.NativeRecorder;

public class AudioRecorder {
    /**
     * Volatile so the record thread sees the clear made by stopRecord at its next loop check.
     */
    private volatile boolean recording = false;
    private long handle;
    private AudioStopCallback callback;
    private NativeRecorder.CallBack errorCallBack;
    static final int frequency = 44100;
    static final int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
    static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;


    public AudioRecorder(){
    }

    public void setHandle(long handle){
        this.handle = handle;
    }

    public void setErrorCallBack(NativeRecorder.CallBack errorCallBack){
        this.errorCallBack = errorCallBack;
    }

    public void startRecord() {
        Log.e("AudioRecorder", "startXXXXXXXXXXXXXXXXXXXXX");
        recording = true;
        RecordThread thread = new RecordThread();
        thread.start();

    }

    public void stopRecord(AudioStopCallback callback) {
        // Stored before the volatile flag is cleared, so the thread that reads the flag as false
        // also sees this callback.
        this.callback = callback;
        recording = false;
    }

    private class RecordThread extends Thread {

        @Override
        public void run() {
            int bufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding) * 2;
            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channelConfiguration, audioEncoding, bufferSize);
            byte[] buffer = new byte[bufferSize];
            try {
                audioRecord.startRecording();
            } catch (Exception e) {
                // Busy or forbidden microphone: report it as the recorder's own start failure.
                if (errorCallBack != null) {
                    errorCallBack.onError(-1);
                }
            }
            Log.e("AudioRecorder", "start_nativeXXXXXXXXXXXXXXXXXXXXX");
            while (recording == true) {
                int len = 0;
                try {
                    // A read that throws leaves len at 0, so that pass forwards nothing.
                    len = audioRecord.read(buffer, 0, bufferSize);
                } catch (Exception e) {
                }
                if (len > 0) {
                    // timestamp in microseconds
                    long timestamp = System.currentTimeMillis() * 1000;
                    Log.e("AudioRecorder", "readLen" + len);
                    NativeRecorder.audio_data(handle, timestamp, len, buffer);
                    Log.e("AudioRecorder", "readLen done");
                }


            }
            try {
                audioRecord.stop();
            } catch (Exception e) {
            }
            audioRecord.release();
            if (callback != null) {
                // Runs on the record thread, after the recorder has been released.
                callback.onStop();
            }

        }
    }


    public interface AudioStopCallback {
        public void onStop();
    }

}
