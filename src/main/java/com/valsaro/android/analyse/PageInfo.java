/*
 * Holds one page's name, extra params, router, parent link, depth and seven metric slots. Params
 * are built by walking up the parents: each level starts from its parent's full map and writes its
 * own extraParams, page and router over it, so a child's values override an ancestor's. toModel
 * turns a page and its children into a PageModel tree, zeroing metrics and clearing children as it
 * reads them.
 */
package com.valsaro.android.analyse;

import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class PageInfo {

	@Deprecated
	public static final String[] pageLevelKeys = new String[]{"page", "tab", "subtab"};

	/**
	 * 页面的信息
	 */
	public String pageName;

	/**
	 * 构造本身的所有参数
	 */
	public Map<String, Object> extraParams;

	/**
	 * 页面层级关系
	 */
	public PageInfo parent;

	/**
	 * 页面的深度
	 */
	public int depth;

	public int visitCount;

	/**
	 *0=tp，1=td，2=rd，3=ls，4=hs, 5=ec, 6=fc
	 */
	public long[] metrics;

	/**
	 * 0=tp，1=td，2=rd，3=ls，4=hs
	 */
	public long[] startSnapshots;

	public boolean reportEnabled;

	public String router;

	/**
	 * 页面的层级关系
	 */
	public HashSet<PageInfo> children;

	public PageInfo() {
		init();
		initMetrics();
	}

	public PageInfo(PageInfo parent) {
		init();
		this.parent = parent;
		depth = parent.depth + 1;
		initMetrics();
	}

	private void init() {
		depth = 0;
		extraParams = new HashMap<>();
		children = new HashSet<>();
	}

	private void initMetrics() {
		metrics = new long[7];
		Arrays.fill(metrics, 0);
		startSnapshots = new long[7];
		Arrays.fill(startSnapshots, 0);
		visitCount = 0;
	}

	public void incrementVisitCount() {
		visitCount++;
	}

	public Map<String, Object> getAllParams() {
		return collectParams(true);
	}

	/**
	 * 收集页面参数实现，包含上层页面的参数
	 *
	 * @param nested 为false时去掉上层页面的router参数
	 * @return 收集到的页面参数字典
	 */
	protected Map<String, Object> collectParams(boolean nested) {
		// Root here means no parent, or itself as parent, while isRoot uses depth instead.
		// Example: a parent holding {page=home, router=r1} and a child tab1 with no router, read
		// with nested false, give {page=tab1}.
		boolean isRoot = parent == null || parent == this;
		Map<String, Object> params = isRoot ? new HashMap<String, Object>() : parent.getAllParams();
		if (!isRoot && !nested) {
			params.remove("router");
		}

		if (!extraParams.isEmpty()) {
			for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
				params.put(entry.getKey(), entry.getValue());
			}
		}

		params.put("page", pageName);
		if(!TextUtils.isEmpty(router)) {
			params.put("router", router);
		}

		return params;
	}

	public String findPageName() {
		if (isRoot()) {
			return pageName;
		} else if (parent != null) {
			return parent.findPageName();
		}

		return null;
	}

	public boolean isRoot() {
		return depth == 0;
	}

	// Locked on this page: the model is built on the analyse thread while the main thread adds
	// children and metrics under the same lock.
	public synchronized PageModel toModel() {
		return new PageModel(this);
	}

	@Keep
	public static class PageModel {
		public Map id;
		public long[] analyse;
		public List<PageModel> children;

		/**
		 * Children are modelled recursively, each under its own lock, before this page's metrics
		 * are zeroed and its children cleared, so each model holds only what accrued since the
		 * previous one.
		 */
		public PageModel(PageInfo info) {
			analyse = new long[7];
			for (int i = 0; i < 7; i++) {
				analyse[i] = info.metrics[i];
			}

			id = info.getAllParams();
			children = new ArrayList<>();
			for (PageInfo pageInfo : info.children) {
				children.add(pageInfo.toModel());
			}

			Arrays.fill(info.metrics, 0);
			info.children.clear();
		}
	}
}
