/*
 * Shows system notices as a paged list that moves forward with a cursor. Each successful page
 * stores the id of its last notice in lastNoticeId, and createRequest sends that id for the next
 * page, while pull-to-refresh sends 0. The callback from createCallback is where the cursor is
 * updated.
 */
package com.obterel.yuerbao.message.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.message.R;
import com.obterel.yuerbao.message.adapter.SystemNoticeAdapter;
import com.obterel.yuerbao.message.model.SystemNotice;
import com.obterel.yuerbao.message.model.SystemNotices;
import com.obterel.yuerbao.message.request.SystemNoticesRequest;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Router(bundleName = "Message", value = {"yb/system/message"})
@AnalysePage(pageName = "")
public class SystemMessageActivity extends SwipeBackActivity {

    private SystemNoticeAdapter noticeAdapter;
    // Paging cursor, 0 at first. An empty page leaves it unchanged, so the next load sends the
    // same cursor again.
    private int lastNoticeId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listLoader.attachToActivity(this);
        listLoader.refresh();


        setCenterTitle("");
    }

    private RecyclerPageLoader<SystemNotices, SystemNotice> listLoader = new RecyclerPageLoader<SystemNotices, SystemNotice>() {
        @Override
        public LoadMoreRecyclerAdapter<SystemNotice> createAdapter() {
            noticeAdapter = new SystemNoticeAdapter(SystemMessageActivity.this);
            return noticeAdapter;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            // Besides returning the layout manager, this also sets the list's background colour
            // when the loader calls it.
            recyclerView.setBackgroundColor(Color.parseColor("#f4f4f4"));
            return new LinearLayoutManager(SystemMessageActivity.this, LinearLayoutManager.VERTICAL, false);
        }

        @Override
        public PageRequest<SystemNotices> createRequest() {
            SystemNoticesRequest request = new SystemNoticesRequest();
            // 下拉刷新时从头加载，否则从最后一条通知之后继续
            request.setLastId(pullToRefreshView.isRefreshing() ? 0 : lastNoticeId);
            // Twenty notices per page.
            request.setPageSize(20);
            return request;
        }

        @Override
        protected Map<String, Object> getEmptyConfig() {
            Map<String,Object> config = new HashMap<String,Object>();
            config.put("imageResource", R.drawable.img_message);
            config.put("text", R.string.load_no_messages);
            return config;
        }

        @Override
        public ResultCallback<SystemNotices> createCallback() {
            return new ResultCallback<SystemNotices>() {
                @Override
                public void onSuccess(final SystemNotices result) {
                    if (AndroidUtils.isActivityDestroyed(SystemMessageActivity.this)) {
                        return;
                    }
                    if (result.isSuccess()) {
                        // Assumes getList returns an ArrayList. For example, a page whose last
                        // notice has mId 310 makes the next non-refresh request send lastId 310.
                        ArrayList<SystemNotice> notices = (ArrayList<SystemNotice>) result.getList();
                        if (notices.size() > 0) {
                            lastNoticeId = notices.get(notices.size()-1).mId;
                        }
                    } else {
                        // A failed response shows the server message as a short toast and keeps
                        // the cursor.
                        ToastUtils.showShortToast(result.mMessage);
                    }
                }

                // Network errors are ignored here, and the cursor is not changed.
                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onFinish() {

                }
            };
        }
    };

}
