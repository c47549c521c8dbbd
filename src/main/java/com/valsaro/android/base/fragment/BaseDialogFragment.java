/*
 * Dialog fragment base that keeps the network requests started through it and cancels any still
 * running when its view is destroyed. Show and dismiss switch to their state-loss-tolerant forms
 * when the normal call throws IllegalStateException.
 */
package com.valsaro.android.base.fragment;

import android.content.pm.ApplicationInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 内部fragment,方便统一取消request.
 * 
 */
public class BaseDialogFragment extends DialogFragment {
	private List<BaseApiRequest> requests = new ArrayList<BaseApiRequest>();

	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			super.show(manager, tag);
		} catch (IllegalStateException e) {
			ThrowableExtension.printStackTrace(e);
			// Falls back to a commit that tolerates state loss, so the dialog still shows but may
			// not survive a state restore.
			manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
		}
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (IllegalStateException e) {
			ThrowableExtension.printStackTrace(e);
			super.dismissAllowingStateLoss();
		}
	}

	/**
	 * Records the request before enqueuing it so cancelRequests can reach it later.
	 */
	public void addRequest(BaseApiRequest request) {
		requests.add(request);
		request.enqueue();
	}

	private void cancelRequests() {
		for (BaseApiRequest request : requests) {
			// Null, finished and already-canceled requests are skipped, so cancel runs only on
			// ones still in flight.
			if (request != null && !request.isFinished() && !request.isCanceled()) {
				request.cancel();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if ((AndroidUtils.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
			EventBus.getDefault().unregister(this);
		}
		cancelRequests();
	}

}
