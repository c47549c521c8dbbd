/*
 * Shows a baby's vaccination schedule as one flat, non-paged list and keeps it current. onCreate
 * reads the current baby id, registers for events and asks the RecyclerPageLoader to refresh. The
 * loader's request uses that id, and its callback either shows an empty or error state or hands
 * the result to showList, which flattens schedule groups into section headers, vaccine rows and
 * dividers for VaccineAdapter. A VaccineChosenEvent reloads the whole list, while a
 * TripleValueEvent changes only one vaccine's done state in place; the menu's add item opens
 * AddVaccineActivity.
 */
package com.obterel.yuerbao.tool.vaccine;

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
import com.obterel.yuerbao.tool.event.VaccineChosenEvent;
import com.obterel.yuerbao.tool.event.TripleValueEvent;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.obterel.yuerbao.tool.vaccine.adapter.VaccineAdapter;
import com.obterel.yuerbao.tool.vaccine.model.UiTypeItem;
import com.obterel.yuerbao.tool.vaccine.model.Vaccine;
import com.obterel.yuerbao.tool.vaccine.model.VaccineDividerItem;
import com.obterel.yuerbao.tool.vaccine.model.VaccineListReqResult;
import com.obterel.yuerbao.tool.vaccine.model.VaccineSectionItem;
import com.obterel.yuerbao.tool.vaccine.request.VaccineChosenListRequest;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 疫苗接种列表
 */
@Router(bundleName = "Tool", value = {"bb/forum/vaccine_list"})
@AnalysePage(pageName = "全部疫苗页")
public class VaccineListActivity extends SwipeBackActivity {

    // Set when the loader builds its adapter, so showList and both event handlers work on that
    // same instance.
    private VaccineAdapter mAdapter;
    // Created on the first load error and reused by later errors; a click on it repeats the whole
    // load.
    private View.OnClickListener retryListener;
    // Read in onCreate before the first refresh; it goes into the list request and, through
    // setBabyId, into the adapter's mark and choose requests.
    private long babyId;

    private RecyclerPageLoader<VaccineListReqResult, UiTypeItem> dataLoader = new RecyclerPageLoader<VaccineListReqResult, UiTypeItem>() {

        @Override
        public LoadMoreRecyclerAdapter<UiTypeItem> createAdapter() {
            mAdapter = new VaccineAdapter(VaccineListActivity.this);
            // Mode 1 makes each vaccine's check icon toggle the done mark and lets a selected
            // section header show the baby avatar.
            mAdapter.setDisplayMode(1);
            recyclerView.setBackgroundResource(ToolResources.color.white);
            return mAdapter;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            LinearLayoutManager layoutManager = new LinearLayoutManager(VaccineListActivity.this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            return layoutManager;
        }

        @Override
        public PageRequest<VaccineListReqResult> createRequest() {
            return VaccineChosenListRequest.listChosenAll(babyId);
        }

        @Override
        protected boolean hasMoreData() {
            // Returning false reports that there is never more data after the first response,
            // since the request lists every group at once.
            return false;
        }

        @Override
        public ResultCallback<VaccineListReqResult> createCallback() {
            ResultCallback<VaccineListReqResult> callback = new ResultCallback<VaccineListReqResult>() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(VaccineListReqResult result) {
                    // A response can arrive without a network error and still not succeed; its
                    // message is then shown as a toast and the current list is left as it is.
                    if (result.isSuccess()) {
                        List<VaccineListReqResult.ScheduleGroup> scheduleGroups = result.getList();
                        if (CollectionUtils.isEmpty(scheduleGroups)) {
                            // A successful response with no groups shows the empty text instead of
                            // a list.
                            emptyView.showEmptyText(ToolResources.StringRes.load_empty, -1);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            showList(result);
                        }
                    } else {
                        ToastUtils.showShortToast(result.mMessage);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (retryListener == null) {
                        initRetryListener();
                    }
                    emptyView.showError(retryListener);
                }
            };
            return callback;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is attached before the refresh below, and babyId is read before it too, so
        // createRequest sends the current baby's id.
        dataLoader.attachToActivity(this);
        babyId = ToolUtils.getCurrentBabyId(this);
        // Registering here and unregistering in onDestroy ties both event handlers to this
        // screen's lifetime.
        EventBus.getDefault().register(this);

        dataLoader.refresh();
    }

    // Rebuilds the whole list after clearing the adapter. Each group becomes a section item, then
    // its vaccines with a thin divider between neighbours, then a taller gap before the next
    // group; a spacer closes the list. For example, groups of 3 and 2 vaccines give 12 items:
    // section, v, d, v, d, v, gap, section, v, d, v, spacer.
    private void showList(VaccineListReqResult data) {
        mAdapter.setBabyId(babyId);
        mAdapter.clearItems();

        List<UiTypeItem> list = new ArrayList<>();
        List<VaccineListReqResult.ScheduleGroup> scheduleGroups = data.getList();
        int groupCount = scheduleGroups.size();
        for (int i = 0; i < groupCount; i++) {
            VaccineListReqResult.ScheduleGroup scheduleGroup = scheduleGroups.get(i);
            // showBaby equal to 1 marks the section that the adapter highlights with the avatar in
            // mode 1.
            VaccineSectionItem sectionItem = new VaccineSectionItem(scheduleGroup.scheduleDesc,scheduleGroup.showBaby==1);
            list.add(sectionItem);

            List<Vaccine> vaccines = scheduleGroup.vaccines;
            int vaccineCount = vaccines.size();
            for (int j = 0; j < vaccineCount; j++) {
                list.add(vaccines.get(j));
                // No divider follows the last vaccine of a group, because the group gap or the
                // final spacer comes next.
                if (j < vaccineCount - 1) {
                    VaccineDividerItem dividerItem = new VaccineDividerItem(Color.parseColor("#e4e4e4"), 1);
                    dividerItem.setLeftMargin(AndroidUtils.dp2px(15.0F));
                    dividerItem.setRightMargin(AndroidUtils.dp2px(6.0F));
                    list.add(dividerItem);
                }

            }

            if(i<groupCount-1) {
                list.add(new VaccineDividerItem(Color.parseColor("#f2f2f2"), AndroidUtils.dp2px(8.0F)));
            }
        }

        VaccineDividerItem dividerItem = new VaccineDividerItem(Color.parseColor("#ffffff"), AndroidUtils.dp2px(3.0F));
        list.add(dividerItem);

        mAdapter.addItems(list);
    }

    private void initRetryListener() {
        retryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataLoader.refresh();
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated menu creation from adding the add item twice.
        menu.clear();
        menu.add(Menu.NONE, 2, 0, ToolResources.StringRes.add)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 2 is the id given to the add item above; every item still reaches the base class
        // afterwards.
        if (item.getItemId() == 2) {
            Intent intent = new Intent(VaccineListActivity.this, AddVaccineActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VaccineChosenEvent event) {
        dataLoader.refresh();
    }


    /**
     * 通过事件总线修改疫苗状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TripleValueEvent event) {
        mAdapter.updateVaccineStatus(event);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
