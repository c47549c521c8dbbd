/*
 * Trims a video, changes its speed, or mixes a music track into it, by building an ffmpeg command
 * from the values set through the setters. startEdit needs a callback and an edit type, then runs
 * an AsyncTask. The task calls onStart on the UI thread, runs validateInput and processVideo in
 * the background, and then reports onSuccess or onError with the resulting code. validateInput
 * reads metadata into the instance fields and decides needsReencode, hasFirstFrame and canCopy;
 * processVideo and buildCommand then read these fields. Progress from ffmpeg is posted to the main
 * looper.
 */
package com.valsaro.android.ffmpeg;

import android.Manifest;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ffmpeg.utils.FFmpegCMD;
import com.ffmpeg.utils.FFmpegCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.videosdk.utils.MediaUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import permissions.dispatcher.PermissionUtils;

public final class VideoEditor {

    protected int videoWidth, videoHeight;

    private String inputPath, outputPath, audioPath;
    private boolean needsReencode;//是否需要转码
    private boolean canCopy;//是否可以直接拷贝，不用转码
    /**
     * These are milliseconds. An end of 0 means the whole video, because validateInput replaces 0
     * with the duration.
     */
    private long trimStartTime, trimEndTime;//裁剪的起始时间,末尾时间
    private long durationMs;//视频时长
    /**
     * Set to true when MediaUtils.isSolidColor returns true for the frame at 0 ms. It blocks
     * direct copying and makes the commands start 20 ms in for a trim or 10 ms in for a music
     * edit.
     */
    private boolean hasFirstFrame;
    private EditCallback callback;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private int progress;
    private boolean hasAudio;

    private float volume = 1f, bgmVolume = 1f, speed = 1f;
    /**
     * Only 0 and 1 build a command. Any other value apart from -1 passes startEdit but ends with
     * error 10020.
     */
    private int editType = -1;//编辑类型，0 视频截取，1 混合音乐

    private int lastProgress = 0;

    public VideoEditor() {

    }

    /**
     * 设置需要进行混合音乐的音频路径
     */
    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * 设置视频的声音音量
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * 设置混音的音乐声音音量
     */
    public void setBgmVolume(float volume) {
        this.bgmVolume = volume;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * 设置视频截取的时间，如果不设置，则不截取
     */
    public void setTrimRange(long start, long end) {
        this.trimStartTime = start;
        this.trimEndTime = end;
    }

    /**
     * 设置视频的处理类型
     */
    public void setEditType(int type){
        this.editType = type;
    }

    /**
     * Throws on a null callback or an unset edit type. The log directory under the external cache
     * is created before the edit type is checked.
     */
    public void startEdit(EditCallback callback) {
        if (callback == null) {
            throw new IllegalStateException("VideoEditCallback should be not null");
        }

        File logFile = new File(AndroidUtils.getAppContext().getExternalCacheDir(), "ffmpeg_log");
        if (!logFile.exists()) {
            logFile.mkdirs();
        }

        if(editType == -1){
            throw new IllegalStateException("u must set edit type for video edit,such as VIDEO_BMG_MIX");
        }

        this.callback = callback;
        // onPreExecute and onPostExecute run on the UI thread, so onStart, onSuccess and onError
        // reach the callback there. Only validateInput and processVideo run in the background.
        AsyncTask task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                VideoEditor.this.callback.onStart();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    int result = validateInput();
                    if (result != 0)
                        return result;

                    result = processVideo();
                    // A failed process deletes any partial output. A validation failure returns
                    // earlier, so nothing is deleted in that case.
                    if (result != 0 && !TextUtils.isEmpty(outputPath))
                        FileUtils.deleteRecursively(new File(outputPath));
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including unchecked ones from metadata or file calls, is
                    // reported as 10018.
                    return 10018;
                }
            }

            @Override
            protected void onPostExecute(Integer errCode) {
                super.onPostExecute(errCode);
                if (errCode == 0) {
                    callback.onSuccess(outputPath);
                } else {
                    callback.onError(errCode);
                }
            }
        };
        AndroidUtils.executeAsync(task, new Void[0]);
    }

    /**
     * The checks run in a fixed order and the first failure wins: permissions give 10010, space
     * 10011, empty paths 10012, a missing input 10013 and missing music 10014, followed by the
     * metadata checks. On success this also fills durationMs, the size fields, hasAudio, the trim
     * bounds and the copy and re-encode flags.
     */
    private int validateInput() {
        int code = 0;
        //1 权限检查
        if (!PermissionUtils.hasSelfPermissions(AndroidUtils.getAppContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                || !PermissionUtils.hasSelfPermissions(AndroidUtils.getAppContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            code = 10010;
        } else if (!FileUtils.hasEnoughSpace(50)) {//2 空间检查
            code = 10011;
        } else if (TextUtils.isEmpty(inputPath) || TextUtils.isEmpty(outputPath)) {//3 输入输出检查(视频，音乐）
            code = 10012;
        } else {
            File input = new File(inputPath);
            if (input == null || !input.exists()) {
                code = 10013;
            } else {
                //检查输出文件路径
                File output = new File(outputPath);
                // The output's parent folder is created here so that ffmpeg or the copy can write
                // the file.
                if (!output.getParentFile().exists()) {
                    output.getParentFile().mkdirs();
                }

                if (!TextUtils.isEmpty(audioPath) && !new File(audioPath).exists()) {
                    code = 10014;
                } else {
                    MediaMetadataRetriever retr = new MediaMetadataRetriever();
                    try {
                        retr.setDataSource(inputPath);
                        hasAudio = !TextUtils.isEmpty(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
                        boolean haveVideo = !TextUtils.isEmpty(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
                        durationMs = AndroidUtils.parseLong(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        videoWidth = AndroidUtils.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        videoHeight = AndroidUtils.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        String rotationString = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                        if(TextUtils.equals(rotationString,"270") || TextUtils.equals(rotationString,"90")){
                            //竖屏
                            int temp = videoWidth;
                            videoWidth = videoHeight;
                            videoHeight = temp;
                        }
                        // The retriever is released before the early returns below, because those
                        // return straight out of the try block.
                        retr.release();
                        if (!haveVideo) {
                            return 10015;//没有视频轨道，错误
                        }
                        if (videoWidth == 0 || videoHeight == 0 || durationMs == 0) {
                            return 10016;//视频信息错误
                        }
                        // Clips shorter than 4500 ms are refused, so a 4000 ms video returns
                        // 10021.
                        if (durationMs < 4500) {
                            return 10021;//视频太短
                        }
                    } catch (Exception e) {
                        try {
                            retr.release();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        e.printStackTrace();
                        return 10017; //视频信息获取失败
                    }

                    // An end past the duration, or one left at 0, is clamped to durationMs. With
                    // no trim range set, the span is therefore the whole video.
                    if (trimEndTime > durationMs) {
                        trimEndTime = durationMs;
                    }
                    if (trimEndTime == 0) {
                        trimEndTime = durationMs;
                    }

                    // The bitrate term is bytes times 8000, divided by milliseconds, divided by
                    // 1024. A 20971520-byte file lasting 10000 ms gives 16384, which is above
                    // 8000, so it is re-encoded. A 1920x1080 frame also qualifies on its own,
                    // since 2073600 exceeds 921600.
                    needsReencode = videoWidth * videoHeight > 921600 || (new File(inputPath).length()*1000*8f / durationMs / 1024f > 8000f) || inputPath.toLowerCase().endsWith(".3gp");
                    try {
                        // extractBitmap is given 1 µs, which becomes 0 ms, at size 100. An
                        // OutOfMemoryError leaves hasFirstFrame at its earlier value.
                        hasFirstFrame = MediaUtils.isSolidColor(FrameExtractor.extractBitmap(inputPath, 1, 100));
                    }catch (OutOfMemoryError e){
                        e.printStackTrace();
                    }

                    //判断是否可以copy 直接生成结果
                    canCopy = !hasFirstFrame && ((editType == 0 && !needsReencode && speed == 1f && Math.abs(trimEndTime - trimStartTime - durationMs) < 200) || (editType == 1 && TextUtils.isEmpty(audioPath)));
                }
            }
        }
        return code;
    }

    private int processVideo() {
        if (canCopy) {
            // A false result from copyFile maps to 10019.
            boolean success = FileUtils.copyFile(inputPath, outputPath, true);
            return success ? 0 : 10019;
        }

        String command = buildCommand();
        if(TextUtils.isEmpty(command)){
            return 10020;
        }
        return executeCommand(command);
    }

    private int executeCommand(String command) {
        FFmpegCMD ffmpegCMD = new FFmpegCMD();
        int result = ffmpegCMD.runFFmpegCmd(command,new FFmpegCallback() {
            @Override
            public void onProgress(int time) {
                Log.e("VideoEditor","time : " + time + " mTrimEndTime ：" + trimEndTime + " mTrimStartTime ： " + trimStartTime);
                // Progress is time scaled by 1000 and by speed, over the millisecond trim span.
                // Time 3 at speed 1 over 0 to 10000 gives 30, and at speed 2 it gives 60, because
                // the output covers the source span faster.
                progress = (int) ((time * 1000 * 100 * speed) / (trimEndTime - trimStartTime));
                // Only a changed value is posted. Because progress is read again when the Runnable
                // runs on the main thread, onProgress may receive a later value.
                if (progress != lastProgress) {
                    lastProgress = progress;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(progress);
                        }
                    });
                }
            }
        });
        ffmpegCMD.release();
        return result;
    }

    /**
     * 构造剪辑指令
     */
    private String buildCommand() {
        // Returns null for any edit type other than 0 and 1. It rewrites inputPath, audioPath,
        // volume, bgmVolume and trimStartTime in place, so after it runs these fields no longer
        // hold what the setters stored.
        String command = null;

        final String spaceReplacement = " ";
        final String speacesReplacement = "[yeb-spacing-yeb]";
        // Spaces are swapped for the spacing token so that each path stays one token in the
        // space-separated command.
        final String outputPath = this.outputPath.replace(spaceReplacement, speacesReplacement);

        if (inputPath.contains(spaceReplacement)) {
            inputPath = inputPath.replace(spaceReplacement, speacesReplacement);
        }
        if(!TextUtils.isEmpty(audioPath) && audioPath.contains(spaceReplacement)){
            audioPath = audioPath.replace(spaceReplacement,speacesReplacement);
        }

        if (editType == 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            // With hasFirstFrame set, a start of 0 moves to 20 ms, so the first 20 ms are skipped.
            if (trimStartTime == 0 && hasFirstFrame) {
                trimStartTime = 20;
            }

            // Starts above 1000 ms split the seek into an input -ss one second early, then an
            // output -ss 00:00:01. A start of 5000 gives -ss 00:00:04.000 before -i, while a start
            // of 800 gives a single -ss 00:00:00.800 after -i.
            boolean seekTwice = (trimStartTime - 1000) > 0;

            String seek = " -ss " + simpleDateFormat.format(seekTwice ? trimStartTime - 1000 : trimStartTime);
            // The output duration is the source span divided by speed, so 2000 to 10000 at speed 2
            // gives -t 00:00:04.000.
            String duration = " -t " + simpleDateFormat.format((trimEndTime - trimStartTime) / speed);
            String vfStr = "";
            // setpts scales the timestamps by 1/speed and atempo changes the audio tempo by speed,
            // so speed 2 gives setpts=0.5*PTS and atempo=2.0. The audio chain and the explicit
            // -map pair are added only when the source has audio.
            if (speed != 1f) {
                if (hasAudio) {
                    vfStr = " -filter_complex [0:v]setpts=" + 1f / speed + "*PTS[v];[0:a]atempo=" + speed + "[a] -map [v] -map [a] ";
                } else {
                    vfStr = " -filter:v setpts=" + 1f / speed + "*PTS ";
                }
            }
            if (needsReencode) {//转码
                int w2, h2;
                // The shorter side becomes 540 and the longer side scales in proportion, rounded
                // up to an even number because libx264 with 4:2:0 chroma needs even sizes. For
                // 700x1000, 1000*540/700 gives 771, which is raised to 772, so the result is -s
                // 540x772.
                if (videoWidth > videoHeight) {
                    final int maxWidth = 540;
                    h2 = maxWidth;
                    w2 = videoWidth * maxWidth / videoHeight;
                    if (w2 % 2 != 0) {
                        w2 += 1;
                    }
                } else {
                    final int maxWidth = 540;
                    w2 = maxWidth;
                    h2 = videoHeight * maxWidth / videoWidth;
                    if (h2 % 2 != 0) {
                        h2 += 1;
                    }
                }
                String resolution = " -s " + w2 + "x" + h2 + " ";


                // -c:a aac is added only at speed 1. With a speed change, audio goes through the
                // filter graph instead.
                command = "ffmpeg " + (seekTwice ? seek : "")
                        + " -i " + inputPath +
                        (seekTwice ? " -ss 00:00:01" : seek) + duration + resolution + vfStr
                        + ((speed != 1f) ? " " : "  -c:a aac ")
                        + "-c:v libx264 -x264opts keyint=30:min-keyint=30:scenecut=-1 -crf 22 -preset ultrafast -max_muxing_queue_size 9999  -movflags +faststart -r 30 -y " + outputPath;
            } else {
                // -c copy is used only at speed 1, because stream copying cannot be combined with
                // the setpts and atempo filters.
                command = "ffmpeg " + (seekTwice ? seek : "")
                        + " -i " + inputPath +
                        (seekTwice ? " -ss 00:00:01" : seek)
                        + duration + vfStr
                        + ((speed != 1f) ? "" : " -c copy ")
                        + " -movflags +faststart -r 30 -y " + outputPath;
            }
        } else if (editType == 1) {
            // This branch is reached with no music only when hasFirstFrame is set, since otherwise
            // canCopy was true. The clip is then remuxed from 10 ms in.
            if(hasFirstFrame && TextUtils.isEmpty(audioPath)){
                command = "ffmpeg -ss 00:00:00.010" + " -i " + inputPath + " -c copy -y " + outputPath ;
            }else{
                //音量不超过0.5时放大2倍使用
                volume = (volume*2 <= 1f) ? volume*2 : volume;
                bgmVolume = (bgmVolume*2 <= 1f) ? bgmVolume*2 : bgmVolume;
                // The concat: input plays the music four times in a row. With source audio, both
                // tracks are converted to 44100 Hz stereo float, scaled, and mixed by amix, which
                // ends with the video's audio. Without source audio, the music becomes the audio
                // track, -vol gets bgmVolume times 100 (0.8 gives 80), and -shortest ends at the
                // shorter stream.
                command = hasAudio ? "ffmpeg " + (hasFirstFrame ? "-ss 00:00:00.010" : "")
                        + " -i " + inputPath +
                        " -i concat:"+audioPath+"|"+audioPath+"|"+audioPath+"|"+audioPath +

                        "  -filter_complex [0:a]aformat=sample_fmts=fltp:sample_rates=" + 44100 + ":channel_layouts=stereo," +
                        "volume=" + volume + "[a0];"
                        + "[1:a]aformat=sample_fmts=fltp:sample_rates=" + 44100 + ":channel_layouts=stereo," +
                        "volume=" + bgmVolume + "[a1];[a0][a1]amix=inputs=2:duration=first[aout]" +
                        " -map [aout] -ac 2 -c:v copy -map 0:v:0 -max_muxing_queue_size 9999 -movflags +faststart -r 30 -y " + outputPath :

                        "ffmpeg " + (hasFirstFrame ? "-ss 00:00:00.010" : "")
                                + " -i " + inputPath +
                                " -i concat:"+audioPath+"|"+audioPath+"|"+audioPath+"|"+audioPath +
                                " -c:v copy -c:a aac -map 0:v:0 -map 1:a:0 -vol " + ((int) (bgmVolume * 100)) + " -shortest -max_muxing_queue_size 9999 -movflags +faststart -y " + outputPath ;
            }
        }
        return command;
    }

}
