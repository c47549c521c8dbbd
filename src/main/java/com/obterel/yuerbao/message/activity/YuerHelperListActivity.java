/*
 * Shows helper messages as a vertical paged list through an anonymous RecyclerPageLoader. onCreate
 * attaches the loader, sets the title from the intent's "title" extra and starts the first load
 * with refresh. The request takes no parameter apart from page size.
 */
package com.obterel.yuerbao.message.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.message.R;
import com.obterel.yuerbao.message.adapter.YuerHelperAdapter;
import com.obterel.yuerbao.message.model.YuerHelperItem;
import com.obterel.yuerbao.message.model.YuerHelperItems;
import com.obterel.yuerbao.message.request.YuerHelperRequest;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 育儿小助手信息列表
 */
@Router(bundleName = "Message", isPublic = false, value = {"yb/message/yuer_helper"})
@AnalysePage(pageName = "")
public class YuerHelperListActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("title");
        listLoader.attachToActivity(this);
        setCenterTitle(title);
        listLoader.refresh();
    }


    // Built by the field initializer at construction, so it exists before onCreate attaches it.
    // Its callbacks use the loader's mContext.
    private RecyclerPageLoader<YuerHelperItems, YuerHelperItem> listLoader = new RecyclerPageLoader<YuerHelperItems, YuerHelperItem>() {
        @Override
        public LoadMoreRecyclerAdapter<YuerHelperItem> createAdapter() {
            return new YuerHelperAdapter(mContext);
        }


        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            return new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        }

        @Override
        public PageRequest<YuerHelperItems> createRequest() {
            YuerHelperRequest request = new YuerHelperRequest();
            // Five items per page.
            request.setPageSize(5);
            return request;
        }

        // Empty state shows the message image and the no-messages text, given as resource ids
        // under the keys "imageResource" and "text".
        @Override
        protected Map<String, Object> getEmptyConfig() {
            Map<String, Object> config = new HashMap<String, Object>();
            config.put("imageResource", R.drawable.img_message);
            config.put("text", R.string.load_no_messages);
            return config;
        }
    };

}
