/*
 * Shows the list of vaccines that can be added for the current id, grouped under schedule section
 * headers. onCreate attaches the page loader, stores the id and calls refresh; the loader builds
 * the adapter and the request, and its callback either shows the empty view or passes the result
 * to bindVaccineList. bindVaccineList flattens the groups into one list of section items, vaccines
 * and divider items for the adapter. Only one page is ever loaded, and a failed load offers a
 * retry that refreshes again.
 */
package com.obterel.yuerbao.tool.vaccine;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.tool.ToolResources;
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
import com.valsaro.android.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * 疫苗添加活动页
 */

@AnalysePage(pageName = "疫苗添加页")
@Router(bundleName = "Tool", value = {"bb/forum/add_vaccine"})
public class AddVaccineActivity extends SwipeBackActivity {
    // Created inside the loader's createAdapter, so it is only non-null after attachToActivity;
    // bindVaccineList relies on that.
    private VaccineAdapter mAdapter;
    private View.OnClickListener mRetryClickListener;
    private EmptyView mEmptyView;
    // Filled from ToolUtils.getCurrentId(), sent with the list request and handed to the adapter
    // as the baby id.
    private long mCurrentTime;
    private RecyclerPageLoader<VaccineListReqResult, UiTypeItem> mLoader = new RecyclerPageLoader<VaccineListReqResult, UiTypeItem>() {
        @Override
        public LoadMoreRecyclerAdapter<UiTypeItem> createAdapter() {
            mAdapter = new VaccineAdapter(AddVaccineActivity.this);
            mAdapter.setDisplayMode(2);
            recyclerView.setBackgroundResource(ToolResources.color.white);
            return mAdapter;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            LinearLayoutManager layoutManager = new LinearLayoutManager(AddVaccineActivity.this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            return layoutManager;
        }

        @Override
        public PageRequest<VaccineListReqResult> createRequest() {
            // Reads mCurrentTime when the request is built, which is why onCreate sets it before
            // calling refresh.
            return VaccineChosenListRequest.listChosen(mCurrentTime);
        }

        @Override
        protected boolean hasMoreData() {
            // Returning false keeps the loader to a single page, so the whole list arrives in one
            // response.
            return false;
        }

        @Override
        public ResultCallback<VaccineListReqResult> createCallback() {
            return new ResultCallback<VaccineListReqResult>() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(VaccineListReqResult vaccineListReqResult) {
                    // A response that is not successful shows the server message and leaves the
                    // current items and empty view unchanged.
                    if (vaccineListReqResult.isSuccess()) {
                        if(CollectionUtils.isEmpty(vaccineListReqResult.getList())){
                            // An empty or missing group list shows the empty text instead of
                            // binding anything.
                            emptyView.showEmptyText(ToolResources.StringRes.load_empty,-1);
                        }else{
                            emptyView.setVisibility(View.GONE);
                            bindVaccineList(vaccineListReqResult);
                        }
                    } else {
                        ToastUtils.showShortToast(vaccineListReqResult.mMessage);
                    }
                }

                @Override
                public void onError(Exception e) {
                    // The retry listener is built once, on the first error, and reused for later
                    // errors.
                    if (mRetryClickListener == null) {
                        initRetryClickListener();
                    }
                    emptyView.showError(mRetryClickListener);
                }
            };
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaching first creates the recycler, adapter and empty view that the later steps and
        // the callback use.
        mLoader.attachToActivity(this);
        setCenterTitle("添加其他疫苗");
        mCurrentTime = ToolUtils.getCurrentId();
        mEmptyView = mLoader.getEmptyView();
        // Must come after mCurrentTime is set, since the request reads it.
        mLoader.refresh();
    }

    // Rebuilds the whole adapter content. Example with group A holding two vaccines and group B
    // one: section A, vaccine 1, thin grey divider, vaccine 2, 8dp group gap, section B, vaccine
    // 3, then the closing 3dp white divider, eight items in all.
    private void bindVaccineList(VaccineListReqResult vaccineListReqResult) {
        // Clears old rows so a refresh or retry does not append a second copy of the list.
        mAdapter.clearItems();
        mAdapter.setBabyId(mCurrentTime);
        List<UiTypeItem> items = new ArrayList<>();
        List<VaccineListReqResult.ScheduleGroup> scheduleGroupList = vaccineListReqResult.getList();
        int groupSize = scheduleGroupList.size();
        for (int groupIndex = 0; groupIndex < groupSize; groupIndex++) {
            VaccineListReqResult.ScheduleGroup scheduleGroup = scheduleGroupList.get(groupIndex);
            // The section's second argument is true only when showBaby equals 1.
            items.add(new VaccineSectionItem(scheduleGroup.scheduleDesc, scheduleGroup.showBaby == 1));
            List<Vaccine> vaccineList = scheduleGroup.vaccines;
            int vaccineSize = vaccineList.size();
            for (int vaccineIndex = 0; vaccineIndex < vaccineSize; vaccineIndex++) {
                items.add(vaccineList.get(vaccineIndex));
                // Thin dividers go only between vaccines of one group, so no divider is added
                // after the last vaccine.
                if (vaccineIndex < vaccineSize - 1) {
                    VaccineDividerItem dividerItem = new VaccineDividerItem(Color.parseColor("#e4e4e4"), 1);
                    dividerItem.setLeftMargin(AndroidUtils.dp2px(15.0F));
                    dividerItem.setRightMargin(AndroidUtils.dp2px(3.0F));
                    items.add(dividerItem);
                }
            }
            // The 8dp gap separates groups and is skipped after the last group.
            if (groupIndex < groupSize - 1) {
                items.add(new VaccineDividerItem(Color.parseColor("#f2f2f2"), AndroidUtils.dp2px(8.0F)));
            }
        }
        // This trailing divider is added even when every group has no vaccines.
        items.add(new VaccineDividerItem(Color.parseColor("#ffffff"), AndroidUtils.dp2px(3.0F)));
        mAdapter.addItems(items);
    }

    // Retry reloads the list through the same loader refresh used at start-up.
    private void initRetryClickListener() {
        mRetryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoader.refresh();
            }
        };
    }

}
