/*
 * Shows the visibility options for a moment, fetched from the server, and returns the tapped one
 * to the caller. onCreate reads the current type, sets up the list with that type marked as
 * selected, and then queues a VisiblePermissionListRequest. A successful reply fills the adapter,
 * and tapping a row returns its type and name as the activity result and closes the screen.
 */
package com.obterel.yuerbao.time.edit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obterel.yuerbao.time.edit.adapter.PermissionAdapter;
import com.obterel.yuerbao.time.edit.model.MomentVisiblePermissionList;
import com.obterel.yuerbao.time.post.request.VisiblePermissionListRequest;
import com.obterel.yuerbao.tool.ToolResources.IdRes;
import com.obterel.yuerbao.tool.ToolResources.LayoutRes;
import com.obterel.yuerbao.tool.ToolResources.StringRes;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.ToastUtils;

public class MomentSetVisiblePermissionActivity extends SwipeBackActivity {

    /**
     * Type passed in by the caller, 0 when absent; it is used only to mark the selected row.
     */
    private int selectType;
    private PermissionAdapter permissionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.time_activity_moment_set_visiable);
        setCenterTitle("可见范围");

        selectType = getIntent().getIntExtra("permission_select_type", 0);
        initRecyclerView();
        loadPermissions();
    }

    private void initRecyclerView() {
        RecyclerView visiblePermissionRv = (RecyclerView) findViewById(IdRes.recyclerview);
        visiblePermissionRv.setLayoutManager(new LinearLayoutManager(this));
        permissionAdapter = new PermissionAdapter(this);

        visiblePermissionRv.setAdapter(permissionAdapter);

        // Set before any rows exist, since the rows come later from the request.
        permissionAdapter.setSelectedType(selectType);
        permissionAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MomentVisiblePermissionList.VisiblePermission visiblePermission = permissionAdapter.getItemAt(position);
                // Each row supplies both values, and the type goes back under the same
                // "permission_select_type" key that onCreate reads.
                returnResult(visiblePermission.permissionName, visiblePermission.permission);
            }
        });
    }

    private void returnResult(String select, int permissionType) {
        Intent intent = new Intent();
        intent.putExtra("permission_select_type", permissionType);
        intent.putExtra("permission_select_name", select);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Fetches the option list; the adapter stays empty until onSuccess adds the rows.
     */
    public void loadPermissions() {
        VisiblePermissionListRequest request = new VisiblePermissionListRequest();
        request.setCallback(new ResultCallback<MomentVisiblePermissionList>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(MomentVisiblePermissionList data) {
                // A reply that is not successful shows the network error toast and finishes with
                // no result set, so the caller gets no choice.
                if (!data.isSuccess()) {
                    ToastUtils.showToastById(StringRes.err_net);
                    finish();
                } else {
                    permissionAdapter.addItems(data.mVisiblePermissionList);
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });

        // Queued only after the callback is attached.
        addRequestToQueue(request);
    }
}
