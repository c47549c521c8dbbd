/*
 * Screen listing reminder entries fetched from the server. onCreate wires a vertical RecyclerView
 * to the adapter, shows a loading state and calls loadReminders. The response fills an optional
 * notice line and the list, and the empty view switches among loading, empty and error with retry.
 * Tapping an item opens the vaccine or physical list depending on its type.
 */
package com.obterel.yuerbao.tool.remind.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.physical.PhysicalListActivity;
import com.obterel.yuerbao.tool.remind.adapter.RemindManageAdapter;
import com.obterel.yuerbao.tool.remind.model.RemindManageItem;
import com.obterel.yuerbao.tool.remind.model.RemindManageItems;
import com.obterel.yuerbao.tool.remind.request.RemindListRequest;
import com.obterel.yuerbao.tool.vaccine.VaccineListActivity;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.widget.AdapterDividerItemDecoration;
import com.valsaro.android.widget.EmptyView;

@Router(bundleName = "Tool", value = {"bb/forum/child_care_reminders_manage"})
@AnalysePage(pageName = "提醒管理")
public class RemindManagerActivity extends SwipeBackActivity {
    // These fields are assigned in onCreate and then used by the request callbacks and onDestroy.
    private RemindManageAdapter adapter;
    private RecyclerView recyclerView;
    private EmptyView emptyView;
    private TextView tipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolResources.LayoutRes.tool_home_activity_manager);
        setCenterTitle("提醒管理");
        recyclerView = (RecyclerView)findViewById(ToolResources.IdRes.rv_list);

        adapter = new RemindManageAdapter(this);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                RemindManageItem item = adapter.getItemAt(position);
                // Type 1 opens VaccineListActivity and type 2 opens PhysicalListActivity, each
                // logging an analytics event after starting; any other type does nothing.
                switch (item.mType)
                {
                    case 1:
                        Intent intent = new Intent(RemindManagerActivity.this, VaccineListActivity.class);
                        startActivity(intent);
                        analyse("提醒管理页_疫苗提醒点击");//疫苗
                        break;
                    case 2:
                        Intent pintent = new Intent(RemindManagerActivity.this, PhysicalListActivity.class);
                        startActivity(pintent);
                        analyse("提醒管理页_体检提醒点击");//体检
                        break;
                }
            }
        });
        recyclerView.addItemDecoration(new AdapterDividerItemDecoration(this, ToolResources.Drawable2.divider_horizontal));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        emptyView = (EmptyView)findViewById(ToolResources.IdRes.ev_empty);
        tipView = (TextView)findViewById(ToolResources.IdRes.tv_tip);

        // The loading state is shown before the first request so the list area is not blank while
        // waiting.
        emptyView.showLoading();
        loadReminders();
    }



    // Builds a list request whose callback updates the views, then queues it; the error view's
    // retry calls this again.
    private void loadReminders() {
        RemindListRequest request = new RemindListRequest();
        request.setCallback(new ResultCallback<RemindManageItems>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(RemindManageItems result) {
                // The tip line hides when mNoticeText is null or empty and otherwise shows that
                // text.
                if (TextUtils.isEmpty(result.mNoticeText)) {
                    tipView.setVisibility(View.GONE);
                } else {
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(result.mNoticeText);
                }

                // Items are appended, not replaced; a retry only follows an error, which adds
                // nothing, so a reload does not duplicate rows.
                adapter.addItems(result.mRemindList);
                // The count after appending decides between hiding the empty view and showing the
                // load_empty message in it.
                if (adapter.getDataCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.showEmptyText(ToolResources.StringRes.load_empty, -1);
                }
            }

            @Override
            public void onError(Exception e) {
                // The retry click restores the loading state and repeats the whole request.
                emptyView.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        emptyView.showLoading();
                        loadReminders();
                    }
                });
            }
        });
        // The callback is attached before this point because the request is handed off here.
        addRequestToQueue(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the adapter when it exists; the check covers a destroy before onCreate assigned
        // it.
        if (adapter != null) {
            adapter.reset();
        }
    }
}
