/*
 * Mutable record of one download: the request, an ErrorCode value, a DownloadState value, progress
 * and a cache path. A new response starts as OK and STATE_STARTED, and callers update it through
 * the setters.
 */
package fm.qingting.sdk.player.download;

import core.DownloadRequest;

public class DownloadResponse {
    /**
     * Error codes run from 600 to 608, a range separate from the DownloadState values 0–5.
     */
    public class ErrorCode {
		public static final int OK = 600;
		public static final int TIME_OUT = 601; // 连接超时
		public static final int UNKONW_HOST = 602;
		public static final int UNKONW_ERROR = 603; // 其他异常
		public static final int NOCONTENT = 604;
		public static final int IO_ERROR = 605;
		public static final int NO_SDCARD = 606;
		public static final int NO_SPACE = 607; // 没有足够空间
        public static final int CANCELLED = 608;
	}

	private DownloadRequest downloadRequest;
	/**
	 * Holds one of the ErrorCode constants.
	 */
	private int stateCode; // 错误码

	/**
	 * Holds one of the DownloadHelper.DownloadState constants.
	 */
	private int downloadState; // 下载状态
	private int downloadProgress; // 下载进度
	/**
	 * Stays null until setCachePath is called.
	 */
	private String cachePath;

	public DownloadResponse(DownloadRequest downloadRequest) {
		this.downloadRequest = downloadRequest;
		this.stateCode = ErrorCode.OK;
		this.downloadState = DownloadHelper.DownloadState.STATE_STARTED;
	}

    public String getCachePath() {
        return cachePath;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public DownloadRequest getDownloadRequest() {
        return downloadRequest;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }
}
