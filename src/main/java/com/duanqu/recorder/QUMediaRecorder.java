/*
 * Records video segments through a native recorder handle that reads frames from a source handle
 * and audio from an AudioRecorder sharing that handle. Each start writes to a new temporary path
 * derived from the output path; when the native side reports completion, the file becomes a Clip
 * whose duration is read from its metadata and is added to the clip manager. finish then stitches
 * all clip files in order into the output path. The source handle and rotation are remembered so
 * that a rebuilt native recorder can be bound to them again after a failed start.
 */
package com.duanqu.recorder;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.duanqu.common.license.LicenseImpl;
import com.duanqu.common.logger.Logger;
import com.duanqu.recorder.record.AudioRecorder;
import com.duanqu.recorder.supply.RecordCallback;
import com.duanqu.struct.project.Clip;
import com.qu.mp4saver.NativeRecorder;
import com.qu.mp4saver.NativeVideoStitch;
import com.solvaza.NativeEncoderParam;

/**
 * 录制控制类
 *
 */

class QUMediaRecorder {

    private AudioRecorder audioRecorder = new AudioRecorder(); // 录制音频源

    /**
     * Replaced whenever initNative runs, including the rebuild after a failed start.
     */
    long hd; // native 句柄
    private RecordCallback recordCallback; // 录制回调

    private String outputPath; // 输出文件路径
    private int outputWidth; //输出视频宽度
    private int outputHeight; //输出视频高度

    private QUClipManager quClipManager = new QUClipManager();
    private String tempPath;
    private long sourceHandle;
    private boolean sourceSet;
    /**
     * Null until setRotation is called, so a rebuild only reapplies a rotation that was actually
     * set.
     */
    private Integer rotation;

    private NativeRecorder.CallBack callBack = new NativeRecorder.CallBack() {
        @Override
        public void onError(int error) {
           if(recordCallback != null){
               recordCallback.onError(error);
           }
        }

        @Override
        public void onComplete() {
            // A clip is added to the manager only when a RecordCallback is registered.
            if(recordCallback != null){
                Clip clip = new Clip();
                clip.setPath(tempPath);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(tempPath);
                try{
                    // The metadata duration is in milliseconds and is scaled to nanoseconds, e.g.
                    // 2500 ms becomes 2,500,000,000 ns; if reading or parsing fails,
                    // setDurationNano is skipped but the clip is still added.
                    long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    clip.setDurationNano(duration * 1000 * 1000);
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    try{
                        retriever.release();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                quClipManager.addClip(clip);
                recordCallback.onComplete();
            }
        }
    };

    LicenseImpl license;

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setOutputWidth(int outputWidth) {
        this.outputWidth = outputWidth;
    }

    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }

    public QUMediaRecorder(Context context) {
        initNative();
        license = LicenseImpl.getInstance(context.getApplicationContext());
        license.checkLicense(context.getApplicationContext());
    }

    private void initNative() {
        // Native completion and errors are routed to callBack; the AudioRecorder gets the same
        // handle and reports its errors there too.
        hd = NativeRecorder.init();
        NativeRecorder.setCallBack(hd, callBack);

        audioRecorder.setHandle(hd);
        audioRecorder.setErrorCallBack(callBack);
    }

    public void setRecordCallback(RecordCallback callback) {
        this.recordCallback = callback;
    }

    public void source(long handle){
        sourceHandle = handle;
        sourceSet = true;
        NativeRecorder.source(hd, handle);
    }

    public void start() {
        // Without a completed license, nothing is recorded and onError receives 100.
        if(!license.isLicenseCompletion()){
            Logger.getDefaultLogger().e("ERROR_LICENSE_FAILED");
            if (recordCallback != null) {
                recordCallback.onError(100);
            }
        }else{
            // Each segment gets its own file, for example an output path of v.mp4 gives
            // v.mp4_123456.
            tempPath = outputPath + "_" + System.currentTimeMillis();
            int result = NativeRecorder.start(hd, outputWidth, outputHeight, tempPath);
            if (result != 0) {
                // A nonzero native result rebuilds the native recorder and audio handle, rebinding
                // the source and rotation, before reporting -1.
                NativeRecorder.release(hd);
                initNative();
                if (sourceSet) {
                    NativeRecorder.source(hd, sourceHandle);
                }
                if (rotation != null) {
                    NativeRecorder.set_param(hd, NativeEncoderParam.QuRecorderKey.VideoRotateKey.getValue(), rotation);
                }
                if (recordCallback != null) {
                    recordCallback.onError(-1);
                }
            }else{
                // Audio capture starts only after the native start returned 0.
                audioRecorder.startRecord();
            }
        }

    }

    public void stop() {
        // The native recorder is stopped only from the AudioRecorder's stop callback, after audio
        // capture has ended.
        audioRecorder.stopRecord(new AudioRecorder.AudioStopCallback() {
            @Override
            public void onStop() {
                NativeRecorder.stop(hd);
            }
        });
    }

    public void finish(){
        // Paths follow clip order, which is the order segments were completed.
        String[] paths = new String[quClipManager.getClipList().size()];
        for(int i = 0; i < quClipManager.getClipList().size(); i++){
            paths[i] = quClipManager.getClipList().get(i).getPath();
        }
        stitchVideo(paths, outputPath);
    }

    public int stitchVideo(String[] pathList, String outputFile) {
        int result = -1;
        // A null or empty list returns -1 without calling the native stitcher or onFinish.
        if (pathList != null && pathList.length != 0) {
            result = NativeVideoStitch.stitchVideo(pathList, outputFile);
            // onFinish is called only when stitching returns 0.
            if (result == 0 && recordCallback != null) {
                recordCallback.onFinish(outputFile);
            }
        }
        return result;
    }

    public void setRotation(int rotation){
        // Kept so a rebuilt native recorder can have the rotation applied again.
        this.rotation = rotation;
        NativeRecorder.set_param(hd, NativeEncoderParam.QuRecorderKey.VideoRotateKey.getValue(), rotation);
    }

    public QUClipManager getClipManager(){
        return quClipManager;
    }

    /**
     * 资源释放
     */
    public void release() {
        // Frees the native recorder; hd still holds the released value afterwards.
        NativeRecorder.release(hd);
    }
}
