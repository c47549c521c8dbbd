/*
 * Creates one shared instance on the first getInstance call and declares the states a download can
 * be in.
 */
package fm.qingting.sdk.model.download.v6;

public class DownloadHelper {
	private static DownloadHelper instance;

	public static DownloadHelper getInstance() {
		if (instance == null)
			instance = new DownloadHelper();
		return instance;
	}

	public enum DownloadState {
		UNDOWNLOAD, PREPARED, DOWNLOADING, DOWNLOADED, PAUSED, FAILED,
	}
}
