/*
 * Defers data loading until the fragment is both visible and has a view, calling lazyLoad at most
 * once per view and clearing that mark when the view is destroyed.
 */
package com.valsaro.android.base.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * 实现懒加载，当fragment可见时才加载数据
 */
public class LazyLooadFragment extends BaseFragment {

	//是否已加载
	private boolean hasLoaded = false;

	protected void lazyLoad(){};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Loads once when visible and the view exists.
		if (getUserVisibleHint() && !hasLoaded && getView() != null) {
			lazyLoad();
			hasLoaded = true;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Covers the case where the visibility hint arrived before the view existed.
		if (getUserVisibleHint() && !hasLoaded) {
			lazyLoad();
			hasLoaded = true;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		hasLoaded = false;
	}
}
