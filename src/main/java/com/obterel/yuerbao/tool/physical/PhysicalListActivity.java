/*
 * Shows every checkup in a single non-paged list and keeps it in step with changes made elsewhere
 * through EventBus. A PhysicalEvent from a schedule change reloads the whole list, while a
 * TripleValueEvent from a done toggle is handed to the adapter without reloading. The adapter
 * reference is captured when the loader creates it, and it is released when the activity is
 * destroyed.
 */
package com.obterel.yuerbao.tool.physical;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.tool.event.TripleValueEvent;
import com.obterel.yuerbao.tool.physical.adapter.PhysicalDetailAdapter;
import com.obterel.yuerbao.tool.physical.event.PhysicalEvent;
import com.obterel.yuerbao.tool.physical.model.PhysicalDetail;
import com.obterel.yuerbao.tool.physical.model.PhysicalListResult;
import com.obterel.yuerbao.tool.physical.request.PhysicalListRequest;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 全部体检
 */
@AnalysePage(pageName = "全部体检页")
@Router(bundleName = "Tool", value = {"bb/forum/physical_list"})
public class PhysicalListActivity extends SwipeBackActivity {

    // Set only inside createAdapter; event handling dereferences it without a null check.
    private PhysicalDetailAdapter adapter;

    private RecyclerPageLoader<PhysicalListResult, PhysicalDetail> listLoader = new RecyclerPageLoader<PhysicalListResult, PhysicalDetail>() {
        @Override
        public LoadMoreRecyclerAdapter<PhysicalDetail> createAdapter() {
            adapter = new PhysicalDetailAdapter(PhysicalListActivity.this, new ArrayList<PhysicalDetail>());
            return adapter;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PhysicalListActivity.this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            return linearLayoutManager;
        }

        @Override
        public PageRequest<PhysicalListResult> createRequest() {
            return new PhysicalListRequest();
        }

        @Override
        protected boolean hasMoreData() {
            // Returning false keeps the list to one request with no load-more.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listLoader.attachToActivity(this);
        setCenterTitle("全部体检");
        EventBus.getDefault().register(this);
        listLoader.refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhysicalEvent event) {
        // A schedule change can alter the contents, so the whole list is reloaded rather than
        // patched.
        listLoader.refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TripleValueEvent event) {
        handleMarkEvent(event);
    }

    private void handleMarkEvent(TripleValueEvent e) {
        // Passes the raw event to the adapter, which decides which row, if any, it affects.
        adapter.setItemBindListener(e);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // The null check covers the case where the loader never created an adapter.
        if (adapter != null) {
            adapter.release();
        }
    }
}
