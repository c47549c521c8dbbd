/*
 * Shows a list of visibility choices fetched from the server and returns the one the user taps to
 * the calling screen. onCreate reads the caller's current choice from the "permission_select_type"
 * extra, builds the list and its adapter, and only then sends the request, because the response
 * callback fills that adapter. Tapping a row puts the row's name and value into the result intent,
 * sets RESULT_OK and closes. An unsuccessful response shows a network error toast and closes
 * without setting a result.
 */
package com.obterel.yuerbao.tool.time.edit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.time.edit.adapter.VisiblePermissionAdapter;
import com.obterel.yuerbao.tool.time.edit.model.MomentVisiblePermissionList;
import com.obterel.yuerbao.tool.time.post.request.VisiblePermissionRequest;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.adapter.BaseRecyclerViewAdapter;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.utils.ToastUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class MomentSetVisiblePermissionActivity extends BaseActivity {
    /**
     * Robust hot-fix hook. When a patch is installed and PatchProxy reports that it supports a
     * method, that method's guard passes the arguments to PatchProxy and skips its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Current choice passed in by the caller, or 0 when the extra is missing. It is only handed to
     * the adapter so the adapter can mark the matching row.
     */
    private int selectType;
    private VisiblePermissionAdapter permissionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 2736)) {
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 2736);
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_activity_moment_set_visiable);
        setCenterTitle("可见范围");
        this.selectType = getIntent().getIntExtra("permission_select_type", 0);
        // initRecyclerView must run before loadPermissionList, because onSuccess writes into
        // permissionAdapter and would find it null otherwise.
        initRecyclerView();
        loadPermissionList();
    }

    private void initRecyclerView() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2737)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2737);
            return;
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.permissionAdapter = new VisiblePermissionAdapter(this);
        recyclerView.setAdapter(this.permissionAdapter);
        this.permissionAdapter.setSelectType(this.selectType);
        this.permissionAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onItemClick(View view, int position) {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{view, new Integer(position)}, this, changeQuickRedirect, false, 2734)) {
                    PatchProxy.accessDispatchVoid(new Object[]{view, new Integer(position)}, this, changeQuickRedirect, false, 2734);
                    return;
                }
                // The row's permission value is returned under the same "permission_select_type"
                // key this screen reads on entry, so the caller can send it straight back the next
                // time it opens this screen.
                MomentVisiblePermissionList.VisiblePermission visiblePermission = (MomentVisiblePermissionList.VisiblePermission) MomentSetVisiblePermissionActivity.this.permissionAdapter.getItem(position);
                MomentSetVisiblePermissionActivity.this.finishWithSelection(visiblePermission.permissionName, visiblePermission.permission);
            }
        });
    }

    private void finishWithSelection(String permissionName, int permissionIndex) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{permissionName, new Integer(permissionIndex)}, this, changeQuickRedirect, false, 2738)) {
            PatchProxy.accessDispatchVoid(new Object[]{permissionName, new Integer(permissionIndex)}, this, changeQuickRedirect, false, 2738);
            return;
        }
        Intent data = new Intent();
        data.putExtra("permission_select_type", permissionIndex);
        data.putExtra("permission_select_name", permissionName);
        // -1 is Activity.RESULT_OK. The caller gets both the numeric choice and its display name.
        setResult(-1, data);
        finish();
    }

    public void loadPermissionList() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2739)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2739);
        } else {
            addRequestToQueue(new VisiblePermissionRequest(), new NetCallback<MomentVisiblePermissionList>() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onSuccess(MomentVisiblePermissionList momentPermissionList) {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{momentPermissionList}, this, changeQuickRedirect, false, 2735)) {
                        PatchProxy.accessDispatchVoid(new Object[]{momentPermissionList}, this, changeQuickRedirect, false, 2735);
                    } else if (momentPermissionList.isSuccess()) {
                        MomentSetVisiblePermissionActivity.this.permissionAdapter.addAll(momentPermissionList.mVisiblePermissionList);
                    } else {
                        ToastUtils.showToast(R.string.err_net);
                        MomentSetVisiblePermissionActivity.this.finish();
                    }
                }

                // An exception only reaches this empty handler. The screen stays open with an
                // empty list and no toast, unlike the unsuccessful-response path.
                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onComplete() {
                }
            });
        }
    }
}
