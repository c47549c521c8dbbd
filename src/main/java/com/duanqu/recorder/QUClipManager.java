/*
 * Keeps the ordered list of recorded clips and derives the total duration and path list from it.
 * Minimum and maximum durations are only stored and returned here. Each delete removes the Clip
 * from the list at once and deletes its file later on the AsyncTask thread pool, so the file can
 * still exist when the call returns. The CopyOnWriteArrayList lets the list be read while
 * QUMediaRecorder adds clips from its native completion callback.
 */
package com.duanqu.recorder;

import android.os.AsyncTask;

import com.duanqu.recorder.supply.QUIClipManager;
import com.duanqu.struct.project.Clip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 分段管理类
 */

class QUClipManager implements QUIClipManager{

    private CopyOnWriteArrayList<Clip> clipList = new CopyOnWriteArrayList<>(); // 分段列表
    /**
     * Stored and returned only; no check in these methods uses either limit.
     */
    private int maxDuration; // 最大时长
    private int minDuration; // 最小时长

    /**
     * 设置最大拍摄时长
     */
    public void setMaxDuration(int duration) {
        this.maxDuration = duration;
    }

    /**
     * 设置最小拍摄时长
     */
    public void setMinDuration(int duration) {
        this.minDuration = duration;
    }

    /**
     * 获取总时长
     */
    public int getDuration() {
        // Clip durations are in nanoseconds, summed in a long and divided by a million to give
        // milliseconds; clips of 1,500,000,000 and 2,500,000,000 ns give 4000.
        long duration = 0;
        for (Clip clip : clipList) {
            duration += clip.getDurationNano();
        }
        return (int) (duration/1000/1000);
    }

    /**
     * 获取分段个数
     */
    public int getPartCount() {
        return clipList.size();
    }

    /**
     * 删除最后一段
     */
    public void deletePart() {
        // Removes the most recent clip; on an empty list remove(-1) throws
        // IndexOutOfBoundsException.
        Clip last = clipList.remove(clipList.size() - 1);
        deleteFiles(new String[] { last.getPath()} );
    }

    /**
     * 删除指定段
     */
    public void deletePart(int index) {
        // An index at or past the end is ignored; a negative index still reaches remove and
        // throws.
        if (index < clipList.size()) {
            Clip clip = clipList.remove(index);
            deleteFiles(new String[] { clip.getPath()} );
        }
    }

    /**
     * 删除所有分段
     */
    public void deleteAllPart() {
        // Iterates over a snapshot, starting one background deletion per clip, then empties the
        // list.
        for (Clip clip : clipList) {
            deleteFiles(new String[] { clip.getPath()} );
        }
        clipList.clear();
    }

    /**
     * 获取最大时长
     */
    public int getMaxDuration() {
        return maxDuration;
    }

    /**
     * 获取最小时长
     */
    public int getMinDuration() {
        return minDuration;
    }

    /**
     * 获取所有分段视频路径
     */
    public List<String> getVideoPathList() {
        // Returns a new list with the paths in recording order.
        List<String> list = new ArrayList<>();
        for (Clip clip : clipList) {
            list.add(clip.getPath());
        }
        return list;
    }

    /**
     * 删除临时文件
     */
    private void deleteFiles(final String[] filePaths){
       new AsyncTask(){

           @Override
           protected Object doInBackground(Object[] objects) {
               for (String filePath : filePaths) {
                   File file = new File(filePath);
                   if (file.exists()) {
                       // The result of delete is not checked.
                       file.delete();
                   }
               }
               return null;
           }
       }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void addClip(Clip clip) {
        clipList.add(clip);
    }

    /**
     * Returns the live list itself, so changes made by the caller show up here.
     */
    public CopyOnWriteArrayList<Clip> getClipList() {
        return clipList;
    }
}
