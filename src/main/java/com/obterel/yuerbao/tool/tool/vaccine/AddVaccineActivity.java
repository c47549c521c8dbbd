/*
 * Shows the list of other vaccines a user can add, grouped by vaccination schedule, on a list
 * screen driven by ListViewStrategy. The strategy built in createViewStrategy supplies the
 * request, adapter, layout manager and callback. The callback's onSuccess flattens the response
 * through showVaccineList into one adapter list, and its onFailure attaches a retry action that
 * calls loadVaccineList again. The baby's birth time is read once in onCreate and shared by the
 * request and the adapter.
 */
package com.obterel.yuerbao.tool.tool.vaccine;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.tool.vaccine.adapter.VaccineAdapter;
import com.obterel.yuerbao.tool.tool.vaccine.model.DividerItem;
import com.obterel.yuerbao.tool.tool.vaccine.model.VaccineHeaderItem;
import com.obterel.yuerbao.tool.tool.vaccine.model.VaccineItem;
import com.obterel.yuerbao.tool.tool.vaccine.model.VaccineListReqResult;
import com.obterel.yuerbao.tool.tool.vaccine.request.VaccineListRequest;
import com.obterel.yuerbao.tool.utils.ActivityUtils;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.adapter.BaseListAdapter;
import com.valsaro.android.frame.BaseActivity;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.frame.viewstrategy.ListViewStrategy;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.utils.UiUtils;
import com.valsaro.android.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 疫苗接种
 */
@PageName(value = "疫苗添加页")
@Router(bundleName = "Tool", value = "bb/forum/add_vaccine")
public class AddVaccineActivity extends BaseActivity {
    /**
     * Set in onCreate and read by createRequest and showVaccineList, so it holds the same value
     * for the request and for the rows.
     */
    private long babyBirthTime;

    /**
     * Assigned only in createAdapter; showVaccineList uses it without a null check, so that method
     * relies on createAdapter having run first.
     */
    private VaccineAdapter vaccineAdapter;
    /**
     * Created lazily by createCallback, so every request made by the strategy shares this single
     * instance.
     */
    private NetCallback<VaccineListReqResult> requestCallback;
    private EmptyView emptyView;
    /**
     * Created on the first failure and reused, so repeated failures attach the same listener.
     */
    private View.OnClickListener retryListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("添加其他疫苗");

        // Read before the list is loaded, because both the request and the adapter take this
        // field.
        babyBirthTime = ActivityUtils.getBabyBirthTime();
        loadVaccineList();

        emptyView = createEmptyView();
    }

    private void initRequestCallback() {
        requestCallback = new NetCallback<VaccineListReqResult>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(VaccineListReqResult result) {
                // A non-success result only shows its message as a toast and leaves the current
                // rows unchanged. A successful but empty list shows the empty state without
                // clearing the adapter.
                if (result.isSuccess()) {
                    if (CollectionUtils.isEmpty(result.getList())) {
                        emptyView.showEmpty("暂无数据", -1, null);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        showVaccineList(result);
                    }
                } else {
                    ToastUtils.show(result.mMessage);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if(null == retryListener) {
                    initRetryListener();
                }
                // The retry action calls loadVaccineList again, and the result comes back through
                // this same callback.
                emptyView.setRetryAction(retryListener);
            }
        };
    }

    /**
     * Flattens the groups into one row list: a header per group, its vaccines with thin dividers
     * between them, a thick divider between groups, and a white footer. For example, groups of 2
     * and 1 vaccines give header, vaccine, thin, vaccine, thick, header, vaccine, footer, which is
     * 8 rows.
     */
    private void showVaccineList(VaccineListReqResult result) {
        vaccineAdapter.clear();
        vaccineAdapter.setBabyBirthTime(babyBirthTime);
        List<VaccineItem> items = new ArrayList<>();
        List<VaccineListReqResult.ScheduleGroup> list = result.getList();
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            VaccineListReqResult.ScheduleGroup scheduleGroup = list.get(i);
            VaccineHeaderItem header = new VaccineHeaderItem(scheduleGroup.scheduleDesc,
                    scheduleGroup.showBaby == 1);
            items.add(header);
            final List<VaccineItem> scheduleVaccines = scheduleGroup.vaccines;
            final int vaccineSize = scheduleVaccines.size();
            for (int j = 0; j < vaccineSize; j++) {
                items.add(scheduleVaccines.get(j));
                // There is no thin divider after a group's last vaccine, so the thick group
                // divider or the footer follows it directly.
                if (j < vaccineSize - 1) {
                    DividerItem vaccineDividerItem = new DividerItem(Color.parseColor("#e4e4e4"), 1);
                    vaccineDividerItem.setLeftMargin(UiUtils.dp2px(15));
                    vaccineDividerItem.setTopMargin(UiUtils.dp2px(3));
                    items.add(vaccineDividerItem);
                }
            }
            // The thick divider goes only between groups, never after the last one.
            if (i < size - 1) {
                DividerItem dividerItem = new DividerItem(Color.parseColor("#f2f2f2"), UiUtils.dp2px(8));
                items.add(dividerItem);
            }
        }
        DividerItem footer = new DividerItem(Color.parseColor("#ffffff"), UiUtils.dp2px(3));
        items.add(footer);

        vaccineAdapter.setData(items);
    }

    private void initRetryListener() {
        retryListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadVaccineList();
            }
        };
    }

    @Override
    protected ViewStrategy createViewStrategy() {
        return new ListViewStrategy<VaccineItem, VaccineListReqResult>() {
            @Override
            protected BaseApiRequest<VaccineListReqResult> createRequest(int i) {
                // The page index i is ignored, so every load sends the same request built from the
                // birth time.
                isLoading = false;
                return VaccineListRequest.createChosenRequest(babyBirthTime);
            }

            @Override
            protected BaseListAdapter<VaccineItem> createAdapter() {
                // Stored in the field so that showVaccineList can later clear and refill this same
                // adapter.
                vaccineAdapter = new VaccineAdapter(AddVaccineActivity.this);
                vaccineAdapter.setLayoutType(2);
                contentView.setBackgroundResource(ToolResources.Color2.white);
                return vaccineAdapter;
            }

            @Override
            protected RecyclerView.LayoutManager createLayoutManager() {
                LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(AddVaccineActivity.this);
                mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                return mLinearLayoutManager;
            }

            @Override
            protected void onDataLoaded(VaccineListReqResult result) {
                isLoading = false;
            }

            @Override
            protected NetCallback<VaccineListReqResult> createCallback() {
                // The callback is built on the first call only, so the same instance is returned
                // on every later call.
                if (requestCallback == null) {
                    initRequestCallback();
                }
                return requestCallback;
            }
        };
    }

}
