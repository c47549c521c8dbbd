/*
 * Row model for the picker grid, one class for three row kinds told apart by type. Each
 * constructor fixes type by what it is given: only a date makes a header, no arguments make the
 * camera row, and a path makes a media row. Media rows may also carry a formatted duration, an md5
 * and an upload tag. Headers use selectAll to remember the state of their select-all toggle.
 */
package com.valsaro.android.image.pick;

class MediaModel {

    private static final String[] MIME_TYPES = new String[]{
            "video/mp4"
    };

    // 0:日期栏，1:照片，2:摄像机按钮
    public int type;

    public String path;

    public String date;

    /**
     * No-argument form is the camera button row; path and date stay null.
     */
    public MediaModel() {
        type = 2;
    }

    /**
     * 照片日期时间
     */
    public MediaModel(String date) {
        this.date = date;
        type = 0;
    }

    /**
     * 照片model
     */
    public MediaModel(String path, String date, String duration) {
        this.path = path;
        this.date = date;
        this.duration = duration;
        type = 1;
    }

    public MediaModel(String path, String date, String duration, int uploadTag) {
        this.path = path;
        this.date = date;
        this.duration = duration;
        this.uploadTag = uploadTag;
        type = 1;
    }

    /**
     * 照片model
     */
    public MediaModel(String path, String date, String duration, String md5, int uploadTag) {
        this.path = path;
        this.date = date;
        this.duration = duration;
        this.uploadTag = uploadTag;
        this.md5 = md5;
        type = 1;
    }

    /**
     * Only the value 1 counts as uploaded; 0 or any other number reads as not uploaded.
     */
    public boolean hasUploadTag() {
        return uploadTag == 1;
    }

    public String duration;

    public String md5;
    public int uploadTag;
    /**
     * Meaningful on date headers only, where it flips each time select all is toggled.
     */
    public boolean selectAll = false;


    @Override
    public String toString() {
        return "MediaModel{" +
                "type=" + type +
                ", path='" + path + '\'' +
                ", date='" + date + '\'' +
                ", duration='" + duration + '\'' +
                ", md5='" + md5 + '\'' +
                ", uploadTag=" + uploadTag +
                ", isSelectAll=" + selectAll +
                '}';
    }
}
