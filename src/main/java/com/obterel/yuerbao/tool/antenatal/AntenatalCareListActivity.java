/*
 * Shows the antenatal-care schedule for the baby id passed in the "bid" extra, loaded as one page
 * by a RecyclerPageLoader, then scrolls to the first entry that has week text. The loader's
 * factory methods supply the adapter, the layout manager and the request. createAdapter also keeps
 * the adapter in a field so the EventBus handler can reach it. While the activity lives,
 * MessageEvent posts keep the list in step with the detail screen. An event with count 2 toggles
 * one item's done state in place, and any other event reloads the whole list.
 */
package com.obterel.yuerbao.tool.antenatal;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.tool.antenatal.adapter.AntenatalCareAdapter;
import com.obterel.yuerbao.tool.antenatal.model.AntenatalCareList;
import com.obterel.yuerbao.tool.antenatal.request.CareListRequest;
import com.obterel.yuerbao.tool.event.MessageEvent;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.CollectionUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@AnalysePage(pageName = "产检时间表")
@Router(value = "bb/antenatal/care_list", bundleName = "Tool")
public class AntenatalCareListActivity extends SwipeBackActivity {
    /**
     * Filled in onCreate before the first refresh, because createRequest reads it each time the
     * loader builds a request.
     */
    private String babyId;
    private AntenatalCareAdapter adapter;
    private RecyclerPageLoader<AntenatalCareList, AntenatalCareList.CareItem> listLoader =
            new RecyclerPageLoader<AntenatalCareList, AntenatalCareList.CareItem>() {

        @Override
        public LoadMoreRecyclerAdapter<AntenatalCareList.CareItem> createAdapter() {
            // Kept in a field so onEventMainThread can toggle a single item; that handler relies
            // on the loader having created the adapter before a count-2 event arrives.
            adapter = new AntenatalCareAdapter(AntenatalCareListActivity.this);
            return adapter;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            return new LinearLayoutManager(AntenatalCareListActivity.this);
        }

        @Override
        public PageRequest<AntenatalCareList> createRequest() {
            return new CareListRequest(babyId);
        }

        @Override
        protected boolean hasMoreData() {
            // The whole schedule comes back in one response, so the loader never asks for a second
            // page.
            return false;
        }

        @Override
        public ResultCallback<AntenatalCareList> createCallback() {
            return new ResultCallback<AntenatalCareList>() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(AntenatalCareList result) {
                    // Runs when the result succeeded and the list is non-empty.
                    if (result.isSuccess() && !CollectionUtils.isEmpty(result.getList())) {
                        List<AntenatalCareList.CareItem> list = result.getList();
                        int size = list.size();
                        // Finds the first item with non-empty weekText and stops at it. For
                        // example, if items 0 to 2 have empty text and item 3 has text, the list
                        // scrolls to position 3, and the break keeps later items from moving it
                        // again.
                        for (int i = 0; i < size; i++) {
                            if(!TextUtils.isEmpty(list.get(i).weekText)){
                                listLoader.getRecyclerView().scrollToPosition(i);
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            };
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before refresh() so that createRequest gets the id rather than null.
        babyId = getIntent().getStringExtra("bid");
        listLoader.attachToActivity(this);
        setCenterTitle("产检时间表");
        listLoader.refresh();
        // Registered for as long as the activity exists, so changes made on the detail screen
        // reach this list while it sits in the back stack.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        // The detail screen posts count 2 with the careNum after a visit is marked done, so only
        // that item changes. Its date-change event uses count 1 and falls through to a full
        // reload.
        if (event.count == 2) {
            adapter.toggleDone(event.message);
        } else {
            listLoader.refresh();
        }
    }
}
