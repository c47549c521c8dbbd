/*
 * Maps an upload status code to a Chinese label: 4 and 8 to waiting to upload, 16 to uploading, 0
 * to succeeded and 2 to failed.
 */
package com.obterel.yuerbao.time.post.model;

public class UploadStatus {

    public static String getStatusText(int uploadStatus) {
        String statusText = "";
        switch (uploadStatus) {
            case 4:
            case 8:
                statusText = "等待上传";
                break;
            case 16:
                statusText = "上传中";
                break;
            case 0:
                statusText = "上传成功";
                break;
            case 2:
                statusText = "上传失败";
                break;
            // Any other code returns the empty string.
            default:
                break;
        }
        return statusText;
    }

}
