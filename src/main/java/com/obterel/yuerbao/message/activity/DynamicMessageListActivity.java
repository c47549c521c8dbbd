/*
 * Shows a vertical, paged list of messages for the account id passed in the intent. An anonymous
 * RecyclerPageLoader supplies the adapter, layout manager, request and empty-state settings.
 * onCreate reads the intent extras, attaches the loader to the activity and starts the first load
 * with refresh, and the loader then calls back into createRequest for each page.
 */
package com.obterel.yuerbao.message.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.message.R;
import com.obterel.yuerbao.message.adapter.DynamicMessageAdapter;
import com.obterel.yuerbao.message.model.DynamicMessageItem;
import com.obterel.yuerbao.message.model.DynamicMessageItems;
import com.obterel.yuerbao.message.request.DynamicMessageRequest;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.utils.AndroidUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 动态信息列表
 */
@Router(bundleName = "Message", isPublic = false, value = {""})
@AnalysePage(pageName = "")
public class DynamicMessageListActivity extends SwipeBackActivity {

    // Parsed from the "account_id" string extra in onCreate and read by createRequest each time it
    // builds a request, so it is set before listLoader.refresh is called.
    private int accountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("title");
        accountId = AndroidUtils.parseInt(getIntent().getStringExtra("account_id"));
        listLoader.attachToActivity(this);
        setCenterTitle(title);
        listLoader.refresh();
    }

    // Built by the field initializer when the activity is constructed, so it already exists when
    // onCreate attaches it.
    private RecyclerPageLoader<DynamicMessageItems, DynamicMessageItem> listLoader = new RecyclerPageLoader<DynamicMessageItems, DynamicMessageItem>() {
        @Override
        public LoadMoreRecyclerAdapter<DynamicMessageItem> createAdapter() {
            return new DynamicMessageAdapter(mContext);
        }


        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            return new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        }

        @Override
        public PageRequest<DynamicMessageItems> createRequest() {
            DynamicMessageRequest request = new DynamicMessageRequest(
                    accountId
            );
            // Each page asks for five items.
            request.setPageSize(5);
            return request;
        }

        // Empty-state settings for the loader: "imageResource" and "text" hold the resource ids of
        // the image and message shown when no items come back.
        @Override
        protected Map<String, Object> getEmptyConfig() {
            Map<String, Object> config = new HashMap<String, Object>();
            config.put("imageResource", R.drawable.img_message);
            config.put("text", R.string.load_no_messages);
            return config;
        }
    };

}
