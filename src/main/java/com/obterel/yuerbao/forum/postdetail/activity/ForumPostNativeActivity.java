/*
 * Shows a list of operation reasons fetched from the server and returns the chosen one to the
 * calling activity. onCreate reads the type extra, builds the list, then loadReasons turns the
 * type into a request key and sends ForumOperateRequest. reasonCallback either fills the adapter
 * or shows a retry error in the empty view. The adapter holds the selection state
 * (selectedReasonId, customReason) that row clicks and the custom text field update. The complete
 * button reads that state, validates it and finishes with RESULT_OK carrying the id and the custom
 * text.
 */
package com.obterel.yuerbao.forum.postdetail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obterel.yuerbao.forum.R;
import com.obterel.yuerbao.forum.base.ForumRequestCallback;
import com.obterel.yuerbao.forum.util.ForumMapUtils;
import com.obterel.yuerbao.forum.util.ViewFinder;
import com.obterel.yuerbao.forum.postdetail.model.ForumOperateReasonReqResult;
import com.obterel.yuerbao.forum.postdetail.model.OperationReason;
import com.obterel.yuerbao.forum.postdetail.request.ForumOperateRequest;
import com.valsaro.android.adapter.BaseListAdapter;
import com.obterel.yuerbao.forum.postdetail.activity.BasePostDetailActivity;
import com.valsaro.android.netlibrary.callback.RequestCallback;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.views.EmptyView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子、评论、用户禁言
 */
public class ForumPostNativeActivity extends BasePostDetailActivity {
    /**
     * Read from the "key_type" intent extra; a missing extra gives 0, which loadReasons treats as
     * mute. Every retry reuses this value.
     */
    private int reasonType; // 1: del_post, 2: del_post_comment, otherwise mute
    private EmptyView emptyView;
    private ListView listView;
    private ReasonAdapter adapter;
    private Button completeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBase();
        setContentView(R.layout.forum_activity_choose_negative_reason);
        setTitleText((CharSequence) "选择理由");
        reasonType = getIntent().getIntExtra("key_type", 0);
        // initViews must run before loadReasons, because loadReasons calls emptyView.showLoading
        // and the callback fills the adapter created here.
        initViews();
        loadReasons(reasonType);
    }

    private void initViews() {
        completeButton = (Button) findViewById(R.id.btn_complete);
        listView = (ListView) findViewById(R.id.listview);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        adapter = new ReasonAdapter(this, new ArrayList<OperationReason>());
        listView.setAdapter(adapter);

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // The result carries "result_id" and "key_custom_reason"; customReason is still
                // null if nothing was ever typed. onBackPressed then closes the screen so the
                // caller receives the result.
                if (isSelectionValid()) {
                    Intent intent = new Intent();
                    intent.putExtra("result_id", adapter.selectedReasonId);
                    intent.putExtra("key_custom_reason", adapter.customReason);
                    setResult(Activity.RESULT_OK, intent);
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Returns true only when a reason is chosen (-1 means none), and for id 255 only when
     * customReason is also non-empty (TextUtils.isEmpty treats both null and "" as empty). Each
     * failing case shows a toast and returns false; a null adapter returns false without a toast.
     */
    private boolean isSelectionValid() {
        if (adapter != null) {
            if (adapter.selectedReasonId == -1) {
                ToastUtils.show("请选择原因");
            } else if (adapter.selectedReasonId == 255 && TextUtils.isEmpty(adapter.customReason)) {
                ToastUtils.show("请输入原因");
            } else {
                return true;
            }
        }
        return false;

    }
    private class ReasonAdapter extends BaseListAdapter<OperationReason> {
        /**
         * Holds at most one id, so the list acts as a single-choice group.
         */
        private int selectedReasonId = -1;
        private String customReason;

        /**
         * One watcher instance is shared by all rows. It is removed before being added so a
         * recycled EditText never holds it twice, and it is removed from non-custom rows so their
         * fields stop writing customReason.
         */
        private TextWatcher customTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                customReason = editable.toString();
            }
        };

        public ReasonAdapter(Activity context, List<OperationReason> items) {
            super(context, items);
        }

        /**
         * Appends without clearing, so callers clear first; if mItems is null the topics are
         * dropped.
         */
        public void addItems(List<OperationReason> topics) {
            if (this.mItems != null) {
                this.mItems.addAll(topics);
            }
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled and only inflated when convertView is null, so the check state,
            // visibility and listeners below are reset on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.forum_layout_item_negative_reason, null);
            }
            TextView tvReason = (TextView) ViewFinder.find(convertView, R.id.tv_reason);
            final CheckBox checkBox = (CheckBox) ViewFinder.find(convertView, R.id.cb_check);
            EditText edtReason = (EditText) ViewFinder.find(convertView, R.id.edt_report_content);
            final OperationReason reason = mItems.get(position);
            if (reason != null) {
                ForumMapUtils.setText(reason.text, tvReason);
                // Check state comes from selectedReasonId rather than being stored per row, so
                // after notifyDataSetChanged only the matching row shows as checked.
                checkBox.setChecked(reason.id == selectedReasonId);
                if (reason.isCustom()) {
                    edtReason.removeTextChangedListener(customTextWatcher);
                    edtReason.addTextChangedListener(customTextWatcher);
                    tvReason.setVisibility(View.GONE);
                    edtReason.setVisibility(View.VISIBLE);
                } else {
                    edtReason.removeTextChangedListener(customTextWatcher);
                    edtReason.setVisibility(View.GONE);
                    tvReason.setVisibility(View.VISIBLE);
                }

                // Tapping the text field on an unchecked row selects that row; on an already
                // checked row the tap does nothing, so the row stays selected while the user
                // types.
                edtReason.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        if (!checkBox.isChecked()) {
                            onReasonClicked(checkBox, reason);
                        }
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        onReasonClicked(checkBox, reason);
                    }
                });
            }
            return convertView;
        }

        /**
         * Toggles the selection and rebinds every row to refresh the checkboxes. Example: with 3
         * selected, clicking the row with id 5 sets 5; clicking that row again sets -1.
         */
        private void onReasonClicked(CheckBox checkBox, OperationReason reason) {
            if (checkBox.isChecked()) {
                selectedReasonId = -1;
            } else {
                selectedReasonId = reason.id;
            }
            notifyDataSetChanged();
        }

    }

    private RequestCallback<ForumOperateReasonReqResult> reasonCallback = new ForumRequestCallback<ForumOperateReasonReqResult>() {
        @Override
        public void onSuccess(ForumOperateReasonReqResult result) {
            // A non-empty list replaces the adapter contents; an empty or missing list is treated
            // as a server error and offers a retry.
            if (ForumMapUtils.isNotEmpty(result.mReasonList)) {
                emptyView.setVisibility(View.GONE);
                adapter.clear();
                adapter.addItems(result.mReasonList);
                adapter.notifyDataSetChanged();
            } else {
                ToastUtils.show("服务器异常");
                emptyView.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        // The retry sends the same request key again because it reuses reasonType.
                        loadReasons(reasonType);
                    }
                });
            }
        }

        @Override
        public void onError(Exception e) {
            // Errors and failures show the same retry view as an empty result, but without a
            // toast.
            emptyView.showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    loadReasons(reasonType);
                }
            });
        }

        @Override
        public void onFailure(String errMsg) {
            emptyView.showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    loadReasons(reasonType);
                }
            });
        }
    };

    /**
     * Maps the type: 1 gives "del_post", 2 gives "del_post_comment", and any other value gives
     * "mute". showLoading runs first so the empty view covers the list until the callback arrives.
     */
    private void loadReasons(int mType) {
        emptyView.showLoading();
        String type;
        switch (mType) {
            case 1:
                type = "del_post";
                break;
            case 2:
                type = "del_post_comment";
                break;
            default:
                type = "mute";
                break;
        }
        new ForumOperateRequest(type).execute(reasonCallback);
    }

}
