/*
 * Lists every physical-exam item from one PhysicalListRequest and keeps the list in step with
 * edits made on PhysicalDetailActivity. Two EventBus subscriptions do this. A date change reloads
 * the whole list through loadData, while a done-mark change goes to the adapter to patch rows in
 * place. The adapter created by the strategy is also kept in a field so those handlers and
 * onDestroy can reach it. Registration in onCreate is paired with unregistration in onDestroy.
 */
package com.obterel.yuerbao.tool.tool.physical;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.tool.tool.event.PhysicalMarkEvent;
import com.obterel.yuerbao.tool.tool.physical.adapter.PhysicalListAdapter;
import com.obterel.yuerbao.tool.tool.physical.event.PhysicalDateChangedEvent;
import com.obterel.yuerbao.tool.tool.physical.model.PhysicalDetail;
import com.obterel.yuerbao.tool.tool.physical.model.PhysicalListResult;
import com.obterel.yuerbao.tool.tool.physical.request.PhysicalListRequest;
import com.obterel.yuerbao.tool.utils.ActivityUtils;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.adapter.BaseListAdapter;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.frame.FrameActivity;
import com.valsaro.android.frame.viewstrategy.ListViewStrategy;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Router(bundleName = "Tool", value = "bb/forum/physical_list")
@PageName(value = "全部体检页")
public class PhysicalListActivity extends FrameActivity {
    // Robust hotfix hook: when set, a patch may replace the body of a method
    public static ChangeQuickRedirect patchRedirect;
    /**
     * Set inside createAdapter and then used by forwardMarkEvent and onDestroy. Only onDestroy
     * checks it for null before use.
     */
    private PhysicalListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, patchRedirect, false, 4058)) {
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, patchRedirect, false, 4058);
            return;
        }
        super.onCreate(savedInstanceState);
        ActivityUtils.setup(this);
        // While registered, date and done changes made on the detail screen reach this list.
        // onDestroy removes the registration.
        EventBus.getDefault().register(this);
        loadData();
    }

    @Override
    protected ViewStrategy createViewStrategy() {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4059)) {
            return (ViewStrategy) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 4059);
        }
        return new ListViewStrategy<PhysicalDetail, PhysicalListResult>() {
            public static ChangeQuickRedirect patchRedirect;

            @Override
            protected BaseApiRequest<PhysicalListResult> createRequest(int page) {
                if (patchRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(page)}, this, patchRedirect, false, 4055)) {
                    return (BaseApiRequest) PatchProxy.accessDispatch(new Object[]{new Integer(page)}, this, patchRedirect, false, 4055);
                }
                // The same request without parameters is built for any page number. Because
                // updateHasMore always clears hasMore, the list stays a single page.
                return new PhysicalListRequest();
            }

            @Override
            protected BaseListAdapter<PhysicalDetail> createAdapter() {
                if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4056)) {
                    return (BaseListAdapter) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 4056);
                }
                // The adapter is stored in the field as well as returned, so the event handlers
                // can update rows directly.
                adapter = new PhysicalListAdapter(PhysicalListActivity.this, new ArrayList());
                return adapter;
            }

            @Override
            protected void updateHasMore(PhysicalListResult physicalListResult) {
                this.hasMore = false;
            }

            @Override
            protected RecyclerView.LayoutManager createLayoutManager() {
                if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4057)) {
                    return (RecyclerView.LayoutManager) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 4057);
                }
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PhysicalListActivity.this);
                // Orientation 1 is LinearLayoutManager.VERTICAL.
                linearLayoutManager.setOrientation(1);
                return linearLayoutManager;
            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhysicalDateChangedEvent event) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{event}, this, patchRedirect, false, 4060)) {
            PatchProxy.accessDispatchVoid(new Object[]{event}, this, patchRedirect, false, 4060);
        } else {
            // Instead of editing one row, a date change triggers a full reload, so the list
            // reflects server data for every item.
            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhysicalMarkEvent event) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{event}, this, patchRedirect, false, 4061)) {
            PatchProxy.accessDispatchVoid(new Object[]{event}, this, patchRedirect, false, 4061);
        } else {
            forwardMarkEvent(event);
        }
    }

    private void forwardMarkEvent(PhysicalMarkEvent event) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{event}, this, patchRedirect, false, 4062)) {
            PatchProxy.accessDispatchVoid(new Object[]{event}, this, patchRedirect, false, 4062);
        } else {
            // Hands the event to the adapter so rows change in place without a network request.
            this.adapter.updateMark(event);
        }
    }

    @Override
    protected void onDestroy() {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4063)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 4063);
            return;
        }
        // Unregistering comes first, so no mark event can reach the adapter after it is released
        // below.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (this.adapter != null) {
            this.adapter.release();
        }
    }
}
