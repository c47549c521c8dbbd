/*
 * Lets the user pick a reason for an operation and returns the choice to the caller. The key_type
 * extra selects which reason list is requested from the server. A successful reply fills the
 * adapter, and failures offer a retry through the empty view. The confirm button validates the
 * selection, puts result_id and key_custom_reason into the result intent with RESULT_OK, and goes
 * back.
 */
package com.valsaro.minebex.forum.post.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.AdapterDividerItemDecoration;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.adapter.ForumReasonAdapter;
import com.valsaro.minebex.forum.post.model.ForumOperateReasonReqResult;
import com.valsaro.minebex.forum.post.model.OperationReason;
import com.valsaro.minebex.forum.post.request.OperateReasonRequest;

import java.util.ArrayList;

public class ForumPostNativeActivity extends SwipeBackActivity {
    private Button confirmButton;
    private RecyclerView recyclerView;
    private ForumReasonAdapter adapter;
    private EmptyView emptyView;
    private int reasonType;
    /**
     * Success with a good result replaces the list, and every failure path retries with the same
     * reasonType; onFinish does nothing.
     */
    private ResultCallback<ForumOperateReasonReqResult> requestListener = new ResultCallback<ForumOperateReasonReqResult>() {
        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess(ForumOperateReasonReqResult result) {
            // A successful result replaces the whole list. A failed result shows the server
            // message and offers a retry.
            if (result.isSuccess()) {
                emptyView.setVisibility(View.GONE);
                adapter.clearItems();
                adapter.addItems(result.mReasonList);
                adapter.notifyDataSetChanged();
            } else {
                ToastUtils.showShortToast(result.mMessage);
                emptyView.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitRequest(reasonType);
                    }
                });
            }
        }

        @Override
        public void onError(Exception e) {
            emptyView.showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitRequest(reasonType);
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_choose_negative_reason);
        setCenterTitle("选择理由");

        // A missing extra gives 0, which submitRequest maps to "mute".
        reasonType = getIntent().getIntExtra("key_type", 0);
        initViews();
        submitRequest(reasonType);
    }

    private void initViews() {
        confirmButton = (Button) findViewById(R.id.btn_complete);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new AdapterDividerItemDecoration(this, R.drawable.divider_horizontal));
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        // Starts empty and is filled only when the reason request succeeds.
        adapter = new ForumReasonAdapter(this, new ArrayList<OperationReason>());
        recyclerView.setAdapter(adapter);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateReason()) {
                    Intent intent = new Intent();
                    intent.putExtra("result_id", adapter.getSelectedId());
                    intent.putExtra("key_custom_reason", adapter.getCustomReason());
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Id 255 is the free-text reason and needs non-empty text. A negative id means nothing is
     * selected. For example, choosing 255 with no text asks for input; choosing id 3 passes.
     */
    private boolean validateReason() {
        boolean pass = false;
        if (adapter.getSelectedId() == 255 && TextUtils.isEmpty(adapter.getCustomReason())) {
            ToastUtils.showShortToast("请输入原因");
        } else if (adapter.getSelectedId() < 0) {
            ToastUtils.showShortToast("请选择原因");
        } else {
            pass = true;
        }
        return pass;
    }

    /**
     * Types 1, 2 and 3 map to their operation names, and any other value maps to "mute". The
     * loading state is shown on each call, retries included.
     */
    private void submitRequest(int reportType) {
        emptyView.showLoading();
        String type;
        switch (reportType) {
            case 1:
                type = "del_post";
                break;
            case 2:
                type = "del_post_comment";
                break;
            case 3:
                type = "set_down";
                break;
            default:
                type = "mute";
                break;
        }
        OperateReasonRequest request = new OperateReasonRequest(type);
        request.setCallback(requestListener);
        addRequestToQueue(request);
    }
}
