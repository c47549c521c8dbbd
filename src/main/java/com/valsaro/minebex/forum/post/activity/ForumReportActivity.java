/*
 * Reports content with a fixed local list of reasons, using the same layout as the reason picker
 * but hiding its empty view because nothing is fetched. The correlationID and reportType extras
 * identify what is reported. Submit validates the choice, then queues a ReportAddRequest. A
 * successful reply shows a toast and closes the screen; a failed one shows the server message and
 * keeps the form open.
 */
package com.valsaro.minebex.forum.post.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.AdapterDividerItemDecoration;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.adapter.ForumReasonAdapter;
import com.valsaro.minebex.forum.post.model.OperationReason;
import com.valsaro.minebex.forum.post.request.ReportAddRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 举报
 */
@AnalysePage(pageName = "帖子举报")
@Router(bundleName = "Forum", value = {"bb/forum/complain"}, login = true)
public class ForumReportActivity extends SwipeBackActivity implements View.OnClickListener {
    private String correlationId;
    private ForumReasonAdapter reasonAdapter;
    private RecyclerView recyclerView;
    private Button submitButton;
    private List<OperationReason> reasons = new ArrayList<>();
    private ReportAddRequest complainRequest;
    private int reportType;

    private ResultCallback<ApiError> complainListener = new ResultCallback<ApiError>() {
        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess(ApiError result) {
            if (result.mSuccess) {
                ToastUtils.showShortToast("举报成功");
                finish();
            } else {
                ToastUtils.showShortToast(result.mMessage);
            }
        }

        @Override
        public void onError(Exception e) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_choose_negative_reason);
        setCenterTitle("请选择理由");
        correlationId = getIntent().getStringExtra("correlationID");
        // reportType defaults to 2 when the extra is absent; correlationId is null if its extra is
        // missing.
        reportType = HBRouter.getInt(getIntent().getExtras(), "reportType", 2);
        initReasons();
        initViews();
    }

    // Ids 1 to 5 and 7 are preset reasons; the final entry, id 255 with empty text, is the
    // free-text option that validation and submit treat specially.
    private void initReasons() {
        reasons.add(new OperationReason(1, "垃圾广告"));
        reasons.add(new OperationReason(2, "疑似诈骗"));
        reasons.add(new OperationReason(3, "恶意骚扰"));
        reasons.add(new OperationReason(4, "色情信息"));
        reasons.add(new OperationReason(5, "抄袭内容"));
        reasons.add(new OperationReason(7, "反动信息"));

        reasons.add(new OperationReason(255, ""));
    }

    public void initViews() {
        findViewById(R.id.tv_subtip).setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new AdapterDividerItemDecoration(this, R.drawable.divider_horizontal));
        EmptyView emptyView = (EmptyView) findViewById(R.id.empty_view);
        // Hidden because the list is built locally and never loads.
        emptyView.setVisibility(View.GONE);

        reasonAdapter = new ForumReasonAdapter(this, reasons);
        recyclerView.setAdapter(reasonAdapter);
        submitButton = (Button) findViewById(R.id.btn_complete);
        submitButton.setOnClickListener(this);
    }

    private boolean validateInput() {
        boolean pass = false;
        if (reasonAdapter.getSelectedId() == 255 && TextUtils.isEmpty(reasonAdapter.getCustomReason())) {
            ToastUtils.showShortToast("请输入举报内容");
        } else if (reasonAdapter.getSelectedId() < 0) {
            ToastUtils.showShortToast("请选择举报内容");
        } else {
            pass = true;
        }
        return pass;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_complete) {
            if (validateInput()) {
                // Any non-empty custom text is sent as reason 255 with that text, whatever id is
                // selected. Otherwise the selected id is sent with empty text. The last argument
                // is always 0.
                if (!TextUtils.isEmpty(reasonAdapter.getCustomReason())) {
                    complainRequest = new ReportAddRequest(255, reasonAdapter.getCustomReason(), correlationId, reportType, 0);
                } else {
                    complainRequest = new ReportAddRequest(reasonAdapter.getSelectedId(), "", correlationId, reportType, 0);
                }
                complainRequest.setCallback(complainListener);
                addRequestToQueue(complainRequest);
            }
        }
    }
}
