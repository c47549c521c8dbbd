/*
 * Tracks running downloads in a process-wide singleton whose map goes from a task key to its
 * DownloadTask. startDownload builds a task, registers it only if no task with the same key is
 * present, and then runs it as an AsyncTask. cancelDownload finds a task by file name or by
 * request and cancels it. removeTask drops a key so that the same key can be downloaded again.
 */
package fm.qingting.sdk.player.download;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;

import java.io.File;
import java.util.HashMap;

import core.DownloadExecutors;
import core.DownloadRequest;

public class DownloadHelper {
	/**
	 * Built once at class load from the external storage root, followed by a QTRadioDownload
	 * folder.
	 */
	public static final String DOWNLOAD_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "QTRadioDownload";
	private static DownloadHelper instance = new DownloadHelper();

	public static DownloadHelper getInstance() {
		return instance;
	}
    /**
     * Raw map from key string to DownloadTask; removeTask and startDownload touch it only while
     * holding this helper's monitor.
     */
    private HashMap tasks = new HashMap();

	/**
	 * Integer state codes 0–5, stored in DownloadResponse.downloadState; a new response starts at
	 * STATE_STARTED.
	 */
	public class DownloadState {
		public static final int STATE_PENDING = 0;
		public static final int STATE_STARTED = 1;
		public static final int STATE_COMPLETED = 2;
		public static final int STATE_FAILED = 3;
		public static final int STATE_PROGRESS = 4;
		public static final int STATE_CANCELLED = 5;
	}

    final void removeTask(String key) {
        synchronized (DownloadHelper.this) {
            tasks.remove(key);
        }
    }

	/**
	 * 开始下载，相同 key 的任务已存在时忽略
	 */
	public final void startDownload(DownloadRequest downloadRequest) {
        DownloadTask currDownTask = new DownloadTask(downloadRequest);
        String key = currDownTask.getKey();
        boolean added;
        // Check and put happen in one locked block, so two concurrent calls with the same key
        // cannot both register and run a task.
        synchronized (DownloadHelper.this) {
            added = !tasks.containsKey(key);
            if (added) {
                tasks.put(key, currDownTask);
            }
        }
        // The task is executed outside the lock, and only by the call that added it; a duplicate
        // request is silently dropped.
        if (added) {

            // 执行当前任务
            if (Build.VERSION.SDK_INT >= 11) {
                DownloadExecutors executor = DownloadExecutors.getInstance();
                NBSAsyncTaskInstrumentation.executeOnExecutor(currDownTask, executor, new Void[0]);
            }else{
                NBSAsyncTaskInstrumentation.execute(currDownTask, new Void[0]);
            }
        }
	}

	public final void cancelDownload(String key) {
        // The caller passes a bare file name, which is turned into a full path under
        // DEFAULT_FOLDER, for example "a.mp3" becomes storageRoot/DEFAULT_FOLDER/a.mp3, and that
        // path is used as the map key.
        key = FileHelper.getDownloadPath(key);
        DownloadTask currDownTask = (DownloadTask) tasks.get(key);
        // cancel(true) may interrupt the running thread; tasks that are already finished or
        // cancelled are left alone.
        if (currDownTask != null && currDownTask.getStatus() != AsyncTask.Status.FINISHED && !currDownTask.isCancelled()) {
            currDownTask.cancel(true);
        }
	}

    public final void cancelDownload(DownloadRequest downloadRequest) {
        // The key comes from DownloadTask.keyFor on the request rather than from the file-name
        // path form.
        String key = DownloadTask.keyFor(downloadRequest);
        DownloadTask currDownTask = (DownloadTask) tasks.get(key);
        if (currDownTask != null && currDownTask.getStatus() != AsyncTask.Status.FINISHED && !currDownTask.isCancelled()) {
            currDownTask.cancel(true);
        }
    }

	public static interface IOnProgressListener {
		void onProgress(int progress);
	}

    public static interface IOnDownloadListener {
        void onDownload(DownloadResponse response);
    }
}
