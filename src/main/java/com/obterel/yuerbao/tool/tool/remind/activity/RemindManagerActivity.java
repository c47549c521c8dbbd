/*
 * Runs the reminder management page. onCreate sets up a vertical list with dividers and then
 * queues a reminder list request. On success, the annotated handler shows or hides the bottom tip
 * from the notice text and passes the rows to the adapter. Tapping a row opens the vaccine or
 * checkup list by its type and logs an event. The base activity gets the empty view and a retry
 * listener that queues a new request, and the adapter is released on destroy.
 */
package com.obterel.yuerbao.tool.tool.remind.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.tool.physical.PhysicalListActivity;
import com.obterel.yuerbao.tool.tool.remind.adapter.RemindManageAdapter;
import com.obterel.yuerbao.tool.tool.remind.model.RemindManageItem;
import com.obterel.yuerbao.tool.tool.remind.model.RemindManageItems;
import com.obterel.yuerbao.tool.tool.remind.request.RemindListRequest;
import com.obterel.yuerbao.tool.tool.vaccine.VaccineListActivity;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter.OnItemClickListener;
import com.valsaro.android.frame.BaseActivity;
import com.valsaro.android.frame.reflect.RequestSuccess;
import com.valsaro.android.widget.DividerDecoration;
import com.valsaro.android.widget.EmptyView;

@PageName("提醒管理")
@Router(bundleName = "Tool", value = {"bb/forum/child_care_reminders_manage"})
public class RemindManagerActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private RemindManageAdapter adapter;
    private EmptyView emptyView;
    private TextView tipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_home_activity_manager);
        setCenterTitle("提醒管理");
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        adapter = new RemindManageAdapter(this);
        // A type other than 1 or 2 matches no case, so the tap opens nothing and logs no event.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                RemindManageItem item = adapter.getItem(position);
                // biz_type 1：疫苗 2：体检
                switch (item.mType) {
                    case 1:
                        Intent self = new Intent(RemindManagerActivity.this, VaccineListActivity.class);
                        startActivity(self);
                        analyseEvent("提醒管理页_疫苗提醒点击");
                        break;
                    case 2:
                        Intent physical = new Intent(RemindManagerActivity.this, PhysicalListActivity.class);
                        startActivity(physical);
                        analyseEvent("提醒管理页_体检提醒点击");
                        break;
                }
            }
        });
        recyclerView.addItemDecoration(new DividerDecoration(this, R.drawable.divider_horizontal));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        emptyView = (EmptyView) findViewById(R.id.ev_empty);
        tipView = (TextView) findViewById(R.id.tv_tip);

        // The first load sets request mode 3, while the request built by the retry listener sets
        // no mode.
        RemindListRequest request = new RemindListRequest();
        request.setRequestMode(3);
        addRequestToQueue(request);
    }

    // Called through the annotation when the request named RemindListRequest succeeds, and given
    // its parsed result.
    @RequestSuccess("RemindListRequest")
    public void onRequestSuccess(RemindManageItems result) {
        // 显示底部提示
        if (TextUtils.isEmpty(result.mNoticeText)) {
            // A null or empty notice text hides the tip instead of showing a blank line.
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(result.mNoticeText);
        }
        // Rows go straight from the response, so a missing "reminder_lists" key reaches the
        // adapter as null.
        adapter.setData(result.mRemindList);
    }

    @Override
    public EmptyView getEmptyView() {
        // Hands the base activity the empty-state view that onCreate looked up.
        return emptyView;
    }

    @Override
    public View.OnClickListener getRetryListener() {
        // Each click builds and queues a new request, so a successful retry runs the success
        // handler again and refreshes both the tip and the list.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemindListRequest request = new RemindListRequest();
                addRequestToQueue(request);
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that comes before onCreate has assigned the adapter.
        if (adapter != null)
            adapter.release();
    }
}
