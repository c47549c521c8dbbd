/*
 * Fragment base that tracks the requests it enqueues and cancels unfinished ones in onDestroyView.
 * It passes loading-dialog show and hide calls to a hosting BaseActivity and finishes the activity
 * on the home item. On detach it clears the support child fragment manager by reflection.
 */
package com.valsaro.android.base.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.share.BaseShareFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends BaseShareFragment {

	private List<BaseApiRequest> requests = new ArrayList<BaseApiRequest>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item finishes the activity, yet the call still falls through to super, so the
		// return value comes from the parent class.
		if (item.getItemId() == android.R.id.home) {
			getActivity().finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 显示默认的等待对话框.
	 */
	protected void showDefaultLoading() {
		showLoading("加载中...");
	}

	/**
	 * 显示默认的等待对话框.
	 * 
	 * @param tips
	 *            显示的文字信息
	 */
	protected void showLoading(String tips) {
		showLoadingDialog(tips, true);
	}

	protected void showLoadingDialog(String tips, boolean cancelable) {
		// Returns silently when detached, when the host is not a BaseActivity, or when it is
		// finishing, so no dialog is shown on a dying window.
		if (getActivity() == null || !(getActivity() instanceof BaseActivity) || getActivity().isFinishing()) {
			return;
		}
		((BaseActivity)getActivity()).showLoadingDialog(tips, cancelable);
	}

	/**
	 * Reports a click event of this page (AnalyseFragment.analyse).
	 */
	protected void trackEvent(String event) {
		analyse(event);
	}

	protected void hideLoadingDialog() {
		// instanceof is false for a null activity, so this check also covers the detached case.
		if (getActivity() instanceof BaseActivity && !getActivity().isFinishing()) {
			((BaseActivity) getActivity()).dismissLoadingDialog();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels in-flight requests whenever the view goes, not only on final destroy, so a
		// fragment moved to the back stack also stops its network work.
		cancelRequests();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 通过反射清空Fragment的mChildFragmentManager
		try {
			// This reflectively nulls mChildFragmentManager once the fragment is detached, after
			// its child fragments were destroyed. If the field is missing or inaccessible, a
			// RuntimeException is thrown from onDetach.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void addRequest(BaseApiRequest request) {
		requests.add(request);
		request.enqueue();
	}

	private void cancelRequests() {
		for (BaseApiRequest request : requests) {
			if (request != null && !request.isFinished() && !request.isCanceled()) {
				request.cancel();
			}
		}
	}
}
