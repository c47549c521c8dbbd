/*
 * Binds an Activity to the image sync service and hands the resulting ISyncImage to a listener.
 * connect reuses a cached binder when there is one; otherwise it stores a wrapping listener and
 * binds. The ServiceConnection then caches the binder and notifies that listener. The Activity is
 * held through a SoftReference, and disconnect unbinds and nulls activityRef, so disconnect has to
 * be the last call on an instance.
 */
package com.valsaro.android.image.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.valsaro.android.image.service.aidl.ISyncImage;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 图片同步服务连接
 */
public class SyncConnector {

	public interface ServiceListener {
		void onConnected(ISyncImage binder);
	}

	private ServiceListener listener;
	private ISyncImage syncService;
	private SoftReference<Activity> activityRef;
	/**
	 * True once any bindService call has succeeded; disconnect unbinds only when it is set.
	 */
	private boolean bound;

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				// asInterface returns the stub itself when the service runs in this process, and a
				// proxy otherwise.
				syncService = ISyncImage.Stub.asInterface(service);
				if (null != listener && syncService != null) {
					listener.onConnected(syncService);
				}
		    }catch (ClassCastException e){
                e.printStackTrace();
            }
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
		}
	};

	public SyncConnector(Activity activity) {
		activityRef = new SoftReference<>(activity);
	}

	private void bindSyncService(Activity activity) {
		// The service is addressed by action; the extras carry the batch limit 200 and interval
		// 1800000 ms, which ImageSyncService.onBind forwards when it starts itself.
		Intent intent = new Intent("com.valsaro.android.image.SyncImage");
		intent.putExtra("com.valsaro.android.image.MaxSyncCount", 200);
		intent.putExtra("com.valsaro.android.image.SyncInterval", 1800000L);
		// Newer Android versions refuse implicit intents for binding services, so the action is
		// first resolved to this app's component; if nothing resolves, no bind is attempted.
		Intent serviceIntent = resolveServiceIntent(activity, intent);
		if (serviceIntent != null) {
			// OR-ing with the previous value keeps bound true when an earlier bind succeeded and
			// this one fails.
			bound = activity.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE) || bound;
		}
	}

	/**
	 * 解除回调并注销其在服务中的注册
	 */
	public void submitTask(SyncCallbackStub stub) {
		// Detaches the stub and removes its registration from the service; does nothing before a
		// connection exists or for a null stub.
		if (syncService != null && stub != null) {
			stub.detach();
			try {
				syncService.unregisterCallback(stub);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void disconnect() {
		if (activityRef != null && activityRef.get() != null) {
			// Unbinding happens whenever a bind was made; activityRef is cleared in every
			// case.
			if (bound) {
				activityRef.get().unbindService(connection);
				bound = false;
				activityRef.clear();
				syncService = null;
			}
		}
		activityRef = null;
	}

	/**
	 * 与图片同步服务建立连接
	 */
	public void connect(final ServiceListener listener) {
		Activity activity = activityRef.get();
		if (activity != null && !activity.isFinishing()) {
			// Without a cached binder, the caller's listener is wrapped and called later from
			// onServiceConnected; with one, it is called at once.
			ISyncImage service = getSyncService();
			if (service == null) {
				setListener(new ServiceListener() {

					@Override
					public void onConnected(ISyncImage binder) {
						if (listener != null) {
							listener.onConnected(binder);
						}
					}
				});
				bindSyncService(activity);
			} else {
				listener.onConnected(service);
			}
		}
	}

	public ISyncImage getSyncService() {
		return syncService;
	}

	public void setListener(ServiceListener listener) {
		this.listener = listener;
	}

	/**
	 * 将隐式intent解析为本应用内服务的显式intent
	 */
	public static Intent resolveServiceIntent(Context context, Intent intent) {
		PackageManager pm = context.getPackageManager();
		// Only a service from this app's own package is accepted; the first such match wins, and
		// the copied intent keeps the action and extras.
		List<ResolveInfo> results = pm.queryIntentServices(intent, 0);
		if (results != null) {
			for (ResolveInfo resolve : results) {
				String packageName = resolve.serviceInfo.packageName;
				if (context.getPackageName().equals(packageName)) {
					String className = resolve.serviceInfo.name;
					ComponentName component = new ComponentName(packageName, className);
					Intent resolved = new Intent(intent);
					resolved.setComponent(component);
					return resolved;
				}
			}
		}
		// Null when no service in this package handles the intent.
		return null;
	}
}
