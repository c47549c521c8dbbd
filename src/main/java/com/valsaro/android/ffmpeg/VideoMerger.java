/*
 * Joins several clips into one new MP4 under MediaUtils.getShortVideoOutputDir, named record_ plus
 * the current millisecond time. merge stores the inputs and the callback, then runs an AsyncTask
 * that checks storage and calls concatAll. concatAll copies a single clip, or joins several with
 * mp4parser, or with ffmpeg when useFfmpegConcat is set. Once the join returns, whatever its
 * result, each input file and its .ts sibling are deleted, so the merger owns the inputs once they
 * are passed in. clearCallback drops the callback, and every callback use checks for null.
 */
package com.valsaro.android.ffmpeg;

import android.os.AsyncTask;

import com.coremedia.iso.boxes.Container;
import com.ffmpeg.utils.FFmpegCMD;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.videosdk.utils.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 视频合成
 */
public class VideoMerger {

    private List<String> inputPaths;
    private String outputPath;
    private EditCallback callback;


    /**
     * 是否使用ffmpeg 进行合成，
     * false，采用mp4parser进行拼接
     * true ，采用ffmpeg 进行转码拼接
     */
    boolean useFfmpegConcat = false;

    /**
     * The output path is generated here, before the task runs, and it is the path later passed to
     * onSuccess.
     */
    public final void merge(List<String> inputPaths, EditCallback callback) {

        this.inputPaths = inputPaths;
        this.callback = callback;

        outputPath = new File(MediaUtils.getShortVideoOutputDir(), "record_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();

        AsyncTask task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (VideoMerger.this.callback != null) VideoMerger.this.callback.onStart();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    int code = checkStorage();
                    // A storage failure returns before the join, so the input files are kept in
                    // that case.
                    if (code != 0) return code;

                    code = concatAll();
                    if (code != 0) {
                        FileUtils.deleteRecursively(new File(outputPath));
                    }

                    //删除中间文件
                    for (String path : inputPaths) {
                        // Cleanup runs after both success and failure of the join. The .ts files
                        // come only from the ffmpeg route.
                        FileUtils.deleteRecursively(new File(path + ".ts"));
                        FileUtils.deleteRecursively(new File(path));
                    }

                    return code;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including non-IO ones from mp4parser, becomes 10018, and
                    // cleanup is skipped.
                    return 10018;
                }
            }

            @Override
            protected void onPostExecute(Integer errCode) {
                super.onPostExecute(errCode);
                if (VideoMerger.this.callback != null) {
                    if (errCode == 0) {
                        VideoMerger.this.callback.onSuccess(outputPath);
                    } else {
                        VideoMerger.this.callback.onError(errCode);
                    }
                }
            }
        };
        AndroidUtils.executeAsync(task, new Void[0]);
    }

    private int checkStorage() {
        //2 空间检查
        if (!FileUtils.hasEnoughSpace(50)) {
            return 10011;
        }
        return 0;
    }

    /**
     * 合并
     */
    private int concatAll() {

        // A single clip is copied as it is, and a failed copy gives 10019.
        if (inputPaths.size() == 1) {
            boolean success = FileUtils.copyFile(inputPaths.get(0), outputPath, true);
            return success ? 0 : 10019;
        } else {
            return useFfmpegConcat ? concatWithFfmpeg() : concatWithMp4Parser();
        }
    }

    /**
     * 合并
     */
    private int concatWithFfmpeg() {
        FFmpegCMD ffmpegCMD = new FFmpegCMD();
        // Builds an ffmpeg concat: protocol input by joining the .ts paths with |, for example
        // concat:a.mp4.ts|b.mp4.ts.
        String concatFiles = "concat:";
        int errCode = -1;
        final String spaceReplacement = " ";
        final String speacesReplacement = "[yeb-spacing-yeb]";
        for (int i = 0; i < inputPaths.size(); i++) {
            String path = inputPaths.get(i);

            //输入文件不存在
            if (!new File(path).exists()) {
                return 10013;
            }

            //如果路径中存在空格，进行处理
            if (path.contains(spaceReplacement)) {
                path = path.replace(spaceReplacement, speacesReplacement);

            }

            //1 文件转码
            String command = "ffmpeg -i " + path + " -c copy -y " + path + ".ts";
            // Each clip is remuxed to MPEG-TS with -c copy next to the original. A failure stops
            // the loop with 10018, and any .ts files already made are left for the cleanup in
            // merge.
            errCode = ffmpegCMD.runFFmpegCmd(command,null);
            if (errCode != 0) {
                return 10018;
            }

            //2 合并
            concatFiles += path + ".ts";
            if (i < inputPaths.size() - 1) {
                concatFiles += "|";
            }

        }

        String command = "ffmpeg -i " + concatFiles + " -c copy " + " -movflags +faststart -y " + outputPath.replace(spaceReplacement, speacesReplacement);
        errCode = ffmpegCMD.runFFmpegCmd(command,null);

        // The final ffmpeg result is returned unchanged, so a nonzero ffmpeg code reaches onError
        // as it is.
        return errCode;
    }
    private int concatWithMp4Parser() {

        try {
            List<Movie> videos = new ArrayList<Movie>();
            for (String video : inputPaths) {
                videos.add(MovieCreator.build(video));
            }
            List<Track> videoTracks = new LinkedList<Track>();
            List<Track> audioTracks = new LinkedList<Track>();

            // Tracks are grouped by handler type, soun for audio and vide for video, and tracks
            // with any other handler are dropped.
            for (Movie m : videos) {
                for (Track t : m.getTracks()) {
                    if (t.getHandler().equals("soun")) {
                        audioTracks.add(t);
                    }
                    if (t.getHandler().equals("vide")) {
                        videoTracks.add(t);
                    }
                }
            }

            Movie result = new Movie();

            // AppendTrack joins each group in list order, so list order becomes playback order. A
            // group with no tracks is left out of the result.
            if (audioTracks.size() > 0) {
                Track[] tracks = audioTracks.toArray(new Track[audioTracks.size()]);
                result.addTrack(new AppendTrack(tracks));
            }

            if (videoTracks.size() > 0) {
                Track[] tracks = videoTracks.toArray(new Track[videoTracks.size()]);
                result.addTrack(new AppendTrack(tracks));
            }

            Container out = new DefaultMp4Builder().build(result);

            // Opening in rw mode creates the file when it is absent, and try-with-resources closes
            // it after writing.
            try (RandomAccessFile raf = new RandomAccessFile(outputPath, "rw")) {
                out.writeContainer(raf.getChannel());
            }

            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * After this call, onStart, onSuccess and onError are skipped for any merge still running.
     */
    public void clearCallback() {
        this.callback = null;
    }

}
