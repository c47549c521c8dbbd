/*
 * Lets the user pick one forum group to post in and returns the choice to the caller. onCreate
 * sets up a list through GroupSelectAdapter, preselecting the id from the key_group_id extra, and
 * loads the groups. The confirm menu item returns the selected id as a string, together with its
 * name and join flag, as RESULT_OK. If nothing is selected, it shows a hint instead.
 */
package com.valsaro.minebex.forum.group.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.group.adapter.GroupSelectAdapter;
import com.valsaro.minebex.forum.post.model.ForumGroupData;
import com.valsaro.minebex.forum.post.model.ForumPostGroupReqResult;
import com.valsaro.minebex.forum.post.request.PostGroupListRequest;

import java.util.List;

public class ForumPostGroupActivity extends SwipeBackActivity {

    private RecyclerView recyclerView;
    private EmptyView emptyView;
    private GroupSelectAdapter adapter;

    /**
     * Menu item id for the confirm action. Because it is a final int with a constant initializer,
     * it can serve as a switch case label.
     */
    private final int defaultFlag = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_post_group);
        setCenterTitle("选择群组");
        // An absent extra gives -1, which this activity treats as no selection.
        int groupId = getIntent().getIntExtra("key_group_id", -1);

        recyclerView = (RecyclerView) findViewById(R.id.ptr_recyclerview);
        adapter = new GroupSelectAdapter(mContext, groupId);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        // The loading state stays until the loadGroups callback replaces it with the list, the
        // empty text or the error view.
        emptyView.showLoading();
        loadGroups();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, defaultFlag, Menu.NONE, "确定")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and the confirm item count as handled; any other id is passed to the superclass.
        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case defaultFlag:
                // A selected id of -1 means nothing is chosen, so the activity stays open with a
                // hint.
                if (adapter.getSelectedId() != -1) {
                    Intent intent = new Intent();
                    // The id is read as an int but returned as a String, so the caller must read
                    // it with getStringExtra.
                    intent.putExtra("key_group_id", String.valueOf(adapter.getSelectedId()));
                    intent.putExtra("key_group_name", adapter.getSelectedName());
                    intent.putExtra("key_group_join", adapter.isSelectedJoined());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.showShortToast("请选择一个群组");
                }
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    /**
     * Builds and queues a new request on every call, including retries from the error view.
     */
    private void loadGroups() {
        PostGroupListRequest request = new PostGroupListRequest();
        request.setCallback(new ResultCallback<ForumPostGroupReqResult>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(ForumPostGroupReqResult result) {
                // An unsuccessful result shows the error state with a retry, like onError.
                if (result.isSuccess()) {
                    List<ForumGroupData> data = result.getList();
                    // An empty result shows the empty text and leaves the adapter untouched.
                    if (CollectionUtils.isEmpty(data)) {
                        emptyView.showEmptyText(R.string.load_empty, -1);
                    } else {
                        // Clearing first makes a successful retry replace the items rather than
                        // append to them.
                        adapter.clearItems();
                        adapter.addItems(data);
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    emptyView.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadGroups();
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                emptyView.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadGroups();
                    }
                });
            }
        });
        addRequestToQueue(request);
    }
}
