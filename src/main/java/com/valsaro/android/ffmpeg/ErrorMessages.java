/*
 * Turns the numeric error codes reported through EditCallback.onError into user-facing Chinese
 * text, with one fixed message for each known code.
 */
package com.valsaro.android.ffmpeg;

public class ErrorMessages {
    /**
     * Codes 10010 through 10021 each map to a fixed message. Any other value, including 0 or -1,
     * falls to the generic message with the code appended, so -1 gives the generic text ending in
     * -1.
     */
    public static String getErrorMessage(int errCode) {
        String errMessage;
        if (errCode == 10010) {
            errMessage = "缺少文件读写权限，请设置-应用管理中设置";
        } else if (errCode == 10011) {
            errMessage = "手机存储空间不足，无法进行视频处理，请退出检查";
        } else if (errCode == 10012) {
            errMessage = "待处理的视频路径存在错误，请退出检查";
        } else if (errCode == 10013) {
            errMessage = "待处理的视频文件不存在，请退出检查";
        } else if (errCode == 10014) {
            errMessage = "音乐文件不存在，请退出检查";
        } else if (errCode == 10015) {
            errMessage = "视频文件中缺少视频信息，请退出检查";
        } else if (errCode == 10016) {
            errMessage = "视频文件信息错误，请退出检查";
        } else if (errCode == 10017) {
            errMessage = "视频文件信息获取失败，请退出重试";
        } else if (errCode == 10018) {
            // 10018 is also the code VideoEditor and VideoMerger return when an exception escapes
            // their background work.
            errMessage = "视频文件处理过程中出现异常，请退出重试";
        } else if (errCode == 10019) {
            errMessage = "视频文件复制失败，请退出重试";
        } else if (errCode == 10020) {
            errMessage = "不支持的处理类型，请退出检查";
        } else if (errCode == 10021) {
            errMessage = "视频文件存在问题，视频长度过低，请重试";
        } else {
            errMessage = "视频文件处理过程中出现异常，请退出重试 errcode ：" + errCode;
        }
        return errMessage;
    }
}
