/*
 * Background service that watches the external images MediaStore URI and asks its SyncBinder to
 * start a sync on every change, as long as READ_EXTERNAL_STORAGE is granted. Binding also starts
 * the service with the bind intent's extras. onStartCommand then copies the batch limit and sync
 * interval into the binder and marks the service started. onDestroy shuts down the binder's worker
 * and unregisters the observer.
 */
package com.valsaro.android.image.service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;

import permissions.dispatcher.PermissionUtils;

/**
 * 检测媒体目录下图片的变化时启动的服务
 */
public class ImageSyncService extends Service {

	private ContentObserver syncObserver;
	private SyncBinder syncBinder;

	/**
	 * Set once a start command carrying an intent has been handled; onBind starts the service
	 * itself only while this is false.
	 */
	private boolean syncStarted;

	@Override
	public void onCreate() {
		super.onCreate();
		syncBinder = new SyncBinder(this);
		registerObserver();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Starting as well as binding keeps the service running after clients unbind, and forwards
		// the extras that onStartCommand reads.
		if (!syncStarted) {
			try {
				Intent starter = new Intent(this, ImageSyncService.class);
				if (intent.getExtras() != null) {
					starter.putExtras(intent.getExtras());
				}
				startService(starter);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		return syncBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent arrives when the system restarts a sticky service; then no settings are
		// applied and START_STICKY_COMPATIBILITY is returned.
		boolean todo = false;
		if (intent != null) {
			// Defaults are 200 images per batch and a sync interval of 1800000 ms, which is 30
			// minutes.
			int maxSyncCount = intent.getIntExtra("com.valsaro.android.image.MaxSyncCount", 200);
			long interval = intent.getLongExtra("com.valsaro.android.image.SyncInterval", 1800000L);
			syncBinder.setMaxSyncCount(maxSyncCount);
			syncBinder.setSyncInterval(interval);
			syncStarted = true;
			todo = true;
		}
		return todo ? START_STICKY : START_STICKY_COMPATIBILITY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		syncBinder.shutdown();
		syncStarted = false;
		try {
			getContentResolver().unregisterContentObserver(syncObserver);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册媒体目录的图片变动监听
	 */
	private void registerObserver() {
		// The observer has no Handler, so onChange runs on the thread that delivers the
		// notification; startSync only queues a message for the worker thread.
		syncObserver = new ContentObserver(null) {

			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				if (null != syncBinder) {
					try {
						// The permission is checked on every change, because it can be revoked
						// while the service runs.
						if (PermissionUtils.hasSelfPermissions(ImageSyncService.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
							syncBinder.startSync();
						}
				    }catch (RemoteException e){
                        e.printStackTrace();
                    }
				}
			}
		};
		try {
			getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, syncObserver);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
