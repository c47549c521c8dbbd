/*
 * AIDL stub exposed by ImageSyncService that turns client calls into work for an ImageSyncHandler
 * running on a background HandlerThread. Start requests and tag updates are posted as messages 1
 * and 2, and each replaces any still-queued message of the same kind. The other calls read or set
 * handler state directly. shutdown releases the callbacks and ends the thread, so it belongs at
 * service destruction.
 */
package com.valsaro.android.image.service;

import android.content.Context;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.valsaro.android.image.service.aidl.ImageTag;
import com.valsaro.android.image.service.aidl.ISyncImage;
import com.valsaro.android.image.service.aidl.ISyncImageCallback;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 图片同步服务客户端接口
 */
public class SyncBinder extends ISyncImage.Stub {

	private ImageSyncHandler handler;
	private Context context;
	private HandlerThread thread;

	public SyncBinder(Context context) {
		this.context = context;
		// The thread must be started before its looper is taken for the handler; background
		// priority keeps sync work below UI threads.
		thread = new HandlerThread("SyncImage", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		RemoteCallbackList<ISyncImageCallback> callbacks = new RemoteCallbackList<>();
		handler = new ImageSyncHandler(thread.getLooper(), callbacks);
	}

	public void shutdown() {
		handler.killCallbacks();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// quitSafely, from API 18, lets messages that are already due run before the looper
			// stops; older versions drop every pending message.
			thread.quitSafely();
		} else {
			thread.quit();
		}
	}

	public void setMaxSyncCount(int count) {
		handler.setBatchLimit(count);
	}

	public void setSyncInterval(long interval) {
		handler.setSyncInterval(interval);
	}

	@Override
	public int getPendingCount() {
		return handler.getPendingCount();
	}

	@Override
	public void startSync() throws RemoteException {
		// message 1: start upload
		handler.removeMessages(1);
		// Removing first means a burst of media changes collapses into a single queued start.
		handler.sendEmptyMessage(1);
	}

	@Override
	public void updateTags(List<ImageTag> tags) {
		// message 2: sync tags
		handler.removeMessages(2);
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = tags;
		// The tag list travels as msg.obj; an earlier list that was not yet processed is dropped
		// with its message.
		handler.sendMessage(msg);
	}

	@Override
	public void stopSync() {
		handler.removeMessages(1);
		handler.cancelSync();
	}

	@Override
	public void registerCallback(ISyncImageCallback callback) {
		// Each callback is passed to the handler wrapped in a SoftReference.
		handler.registerCallback(new SoftReference<ISyncImageCallback>(callback));
	}

	@Override
	public void unregisterCallback(ISyncImageCallback callback) {
		handler.unregisterCallback(callback);
	}

	@Override
	public boolean isSyncing() {
		return handler.isSyncing();
	}

}
