package com.valsaro.android.base.fragment;

/**
 * 实现懒加载，当fragment可见时才加载数据
 */
public class LazyLooadFragment extends BaseFragment {

	//是否已加载
	private boolean hasLoaded = false;

	protected void getRecyclerView(){};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Loads once on the first visible hint.
		if (getUserVisibleHint() && !hasLoaded) {
			getRecyclerView();
			hasLoaded = true;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After the reset, the next visible hint loads again.
		hasLoaded = false;
	}
}
