/*
 * Shows every vaccine for the current baby as one vertical list, grouped by schedule. onCreate
 * reads the baby id, subscribes to EventBus and starts a load. The list view strategy supplies the
 * request, adapter and callback, and the callback flattens the response groups into header,
 * vaccine and divider rows. A RefreshEvent reloads the whole list, a VaccineStatusEvent updates
 * rows in place, and the add menu item opens AddVaccineActivity.
 */
package com.obterel.yuerbao.tool.tool.vaccine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.tool.event.RefreshEvent;
import com.obterel.yuerbao.tool.tool.event.VaccineStatusEvent;
import com.obterel.yuerbao.tool.tool.vaccine.adapter.VaccineAdapter;
import com.obterel.yuerbao.tool.tool.vaccine.model.DividerItem;
import com.obterel.yuerbao.tool.tool.vaccine.model.Vaccine;
import com.obterel.yuerbao.tool.tool.vaccine.model.VaccineHeaderItem;
import com.obterel.yuerbao.tool.tool.vaccine.model.VaccineItem;
import com.obterel.yuerbao.tool.tool.vaccine.model.VaccineListReqResult;
import com.obterel.yuerbao.tool.tool.vaccine.request.VaccineListRequest;
import com.obterel.yuerbao.tool.utils.ActivityUtils;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.adapter.BaseListAdapter;
import com.valsaro.android.frame.BaseActivity;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.utils.UiUtils;
import com.valsaro.android.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 疫苗全部列表Activity
 */
@Router(bundleName = "Tool", value = "bb/forum/vaccine_list")
@PageName("全部疫苗页")
public class VaccineListActivity extends BaseActivity {

	/**
	 * Read once in onCreate; every request and the adapter use this same id.
	 */
	private long babyId;
	private VaccineAdapter adapter;
	private EmptyView emptyView;
	/**
	 * Both are created on first use and then reused for every later load and retry.
	 */
	private NetCallback<VaccineListReqResult> requestCallback;
	private View.OnClickListener retryListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be set before loading starts, because createRequest reads babyId.
		babyId = ActivityUtils.getBabyId(this);
		// Paired with the unregister in onDestroy, so this activity gets no events after it is
		// destroyed.
		EventBus.getDefault().register(this);
		loadVaccineList();
		emptyView = createEmptyView();
	}

	/**
	 * Builds the single callback that the view strategy uses; it picks between the list, an empty
	 * state, an error view with retry, or a toast.
	 */
	private void createRequestCallback() {
		requestCallback = new NetCallback<VaccineListReqResult>() {

			@Override
			public void onSuccess(VaccineListReqResult result) {
				// A response that arrives but reports failure only shows its message as a toast
				// and leaves the current rows and empty view unchanged.
				if (result.isSuccess()) {
					if (CollectionUtils.isEmpty(result.getList())) {
						// 接口完成，数据为空时
						emptyView.showEmpty("暂无数据", -1, null);
					} else {
						emptyView.setVisibility(View.GONE);
						showVaccineList(result);
					}
				} else
					ToastUtils.show(result.mMessage);
			}

			@Override
			public void onComplete() {

			}

			@Override
			public void onError(Exception exception) {
				// The retry listener calls loadVaccineList again, so a failed load can be repeated
				// from the error view.
				if (retryListener == null) {
					createRetryListener();
				}
				emptyView.showError(retryListener);
			}
		};
	}

	/**
	 * Turns the schedule groups into one flat row list, replacing what the adapter held before.
	 */
	private void showVaccineList(VaccineListReqResult result) {
		// 当前宝宝
		adapter.setBabyId(babyId);
		// Clearing before addAll keeps a reload from appending a second copy of every row.
		adapter.clear();
		ArrayList list = new ArrayList();
		List<VaccineListReqResult.ScheduleGroup> groups = result.getList();
		int countGroup = groups.size();
		for (int i = 0; i < countGroup; i++) {
			VaccineListReqResult.ScheduleGroup group = groups.get(i);
			// The header shows the baby only when showBaby is exactly 1.
			list.add(new VaccineHeaderItem(group.scheduleDesc,
					group.showBaby == 1));
			List<Vaccine> vaccines = group.vaccines;
			int countVaccine = vaccines.size();
			for (int j = 0; j < countVaccine; j++) {
				Vaccine v = vaccines.get(j);
				list.add(v);
				// Dividers go only between vaccines of the same group: a group of 3 gives header,
				// v1, line, v2, line, v3, with no line after v3.
				if (j < countVaccine - 1) {
					DividerItem divider = new DividerItem(
							Color.parseColor("#e4e4e4"), 1);
					divider.setMarginLeft(UiUtils.dp2px(15f));
					divider.setMarginRight(UiUtils.dp2px(6f));
					list.add(divider);
				}
			}
			// An 8dp grey gap separates groups; there is none after the last group.
			if (i < countGroup - 1) {
				list.add(new DividerItem(Color.parseColor("#f2f2f2"), UiUtils
						.dp2px(8f)));
			}
		}
		// A 3dp white strip always ends the list.
		list.add(new DividerItem(Color.parseColor("#ffffff"), UiUtils.dp2px(3f)));
		adapter.addAll(list);
	}

	private void createRetryListener() {
		retryListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadVaccineList();
			}
		};
	}

	@Override
	protected ViewStrategy createViewStrategy() {
		return new com.valsaro.android.frame.viewstrategy.ListViewStrategy<VaccineItem, VaccineListReqResult>() {
			@Override
			protected BaseApiRequest<VaccineListReqResult> createRequest(int currentMinId) {
				// currentMinId is not used, so each request fetches the full list for babyId
				// rather than a page.
				isLoading = false;
				return VaccineListRequest.createAllRequest(babyId);
			}

			@Override
			protected BaseListAdapter<VaccineItem> createAdapter() {
				// Sets the activity's adapter field, which showVaccineList and the status handler
				// depend on, so those calls need this to have run first.
				adapter = new VaccineAdapter(VaccineListActivity.this);
				adapter.setMode(1);
				recyclerView
						.setBackgroundResource(ToolResources.Color2.white);
				return adapter;
			}

			@Override
			protected RecyclerView.LayoutManager createLayoutManager() {
				LinearLayoutManager layoutManager = new LinearLayoutManager(
						VaccineListActivity.this);
				layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
				return layoutManager;
			}

			@Override
			protected void onDataLoaded(VaccineListReqResult result) {
				isLoading = false;
			}

			@Override
			protected NetCallback<VaccineListReqResult> getRequestCallback() {
				if(requestCallback==null) {
					createRequestCallback();
				}
				return requestCallback;
			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		// Item id 2 is the same id that onOptionsItemSelected checks to open AddVaccineActivity.
		menu.add(0, 2, 0, ToolResources.Strings.add).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 2) {
			startActivity(new Intent(this, AddVaccineActivity.class));
		}
		return super.onOptionsItemSelected(item);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(RefreshEvent event) {
		// Runs on the main thread and reloads the whole list whenever a RefreshEvent is posted.
		loadVaccineList();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(VaccineStatusEvent statusEvent) {
		// Applies a status change to the rows already shown, without a reload.
		adapter.updateStatus(statusEvent);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
