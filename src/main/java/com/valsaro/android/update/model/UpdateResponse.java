/*
 * Holds the result of an update check as public, serializable fields. `update` is compared against
 * UPDATE_NO and UPDATE_NEED, `force` against FORCE_YES and FORCE_NO, and `autodownload` against
 * AUTO_DOWNLOAD_YES. The full-package fields (path, size, md5) sit beside the patch fields (delta,
 * patch_path, patch_size, patch_md5), which describe a delta package.
 */
package com.valsaro.android.update.model;

import java.io.Serializable;

/**
 * 升级的响应结果
 */
public class UpdateResponse implements Serializable {
    public static final int UPDATE_NO = 0;
    public static final int UPDATE_NEED = 1;


    /**
     * 强制升级
     */
    public static final int FORCE_YES = 1;
    public static final int FORCE_NO = 0;

    /**
     * 自动下载
     */
    public static final int AUTO_DOWNLOAD_YES = 1;

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * an InvalidClassException.
     */
    private static final long serialVersionUID = 2L;
    /**
     * 是否需要更新
     */
    public int update;

    public String version;
    public int version_code;
    public String path;
    public String source_path;
    public long size;
    public String md5;
    public String update_log;

    public long patch_size;
    // support patch
    public boolean delta;
    // md5 of the patch file
    public String patch_md5;
    // 补丁文件地址
    public String patch_path;

    public String star;
    public String update_title, update_sub_title;

    public String md5_4k;
    public String patch_md5_4k;

    // 确认升级文案
    public String confirm_desc;
    // 取消升级文案
    public String cancel_desc;
    // 是否强制升级
    public int force;

    // 是否自动下载
    public int autodownload;


    @Override
    public String toString() {
        // Only update, version, version_code, path and source_path are printed, so the md5 values,
        // patch data, texts and flags never show up in logs that use this string.
        return "UpdateResponse{" +
            "update=" + update +
            ", version='" + version + '\'' +
            ", version_code=" + version_code +
            ", path='" + path + '\'' +
            ", source_path='" + source_path + '\'' +
            '}';
    }

}
