/*
 * Shows a single-choice list of negative-feedback reasons, each row with a check icon and a text.
 * A click stores that row's id as the one selection and redraws every row. When the selected id is
 * 255, a text-input dialog opens, and its result becomes the custom reason shown on custom rows.
 * Callers read getSelectedId and getCustomReason once the user has chosen.
 */
package com.valsaro.minebex.forum.post.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.model.OperationReason;

import java.util.List;

/**
 * 负反馈原因的适配器
 */
public class ForumReasonAdapter extends BaseRecyclerAdapter<OperationReason> {

    /**
     * Id of the chosen reason. It is -1 until the first click, and because it is a single value,
     * at most one row matching it shows the selected box.
     */
    private int selectedId = -1;
    /**
     * Text typed in the dialog. It is null until entered and is reset to null whenever the
     * selection moves to another id.
     */
    private String customReason;

    public ForumReasonAdapter(Activity activity, List<OperationReason> list) {
        super(activity, list);
    }

    public int getSelectedId() {
        return selectedId;
    }

    // 自行填写
    public String getCustomReason() {
        return customReason;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ReasonViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.forum_layout_item_negative_reason, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final OperationReason reason = items.get(position);
        ReasonViewHolder viewHolder = (ReasonViewHolder) holder;
        // A row is checked only when its id equals the stored selection.
        viewHolder.check.setImageResource(reason.id == selectedId
                ? R.drawable.img_shequ_check_box_selected : R.drawable.img_shequ_check_box);
        // Custom rows show the typed text instead of the model's text, so they stay blank while
        // customReason is null.
        if (reason.isCustom()) {
            viewHolder.text.setText(customReason);
        } else {
            viewHolder.text.setText(reason.text);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving to a different id drops the old custom text. Clicking the row that is
                // already selected keeps it, so the dialog reopens prefilled.
                if (selectedId != reason.id) {
                    selectedId = reason.id;
                    customReason = null;
                }
                // Runs on every click while id 255 is selected, including repeat clicks, so the
                // user can edit the text again.
                if (selectedId == 255) {
                    showCustomReasonDialog();
                }
                // A whole-list refresh is used so the previously selected row loses its check as
                // well.
                notifyDataSetChanged();
            }
        });
    }

    private void showCustomReasonDialog() {
        // The dialog is built only while AndroidUtils reports the activity as not destroyed;
        // otherwise the click just selects the row.
        if (!AndroidUtils.isActivityDestroyed(context)) {
            // Input must be 4 to 100 characters and may not be empty. The field starts with the
            // current custom text.
            new MaterialDialog.Builder(context)
                    .content("请输入内容")
                    .inputRange(4, 100)
                    .positiveText("确认")
                    .input(null, customReason, false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                            // Stores the confirmed text and redraws, so the custom row displays
                            // it.
                            customReason = charSequence.toString();
                            notifyDataSetChanged();
                        }
                    }).show();
        }
    }

    class ReasonViewHolder extends RecyclerView.ViewHolder {

        TextView text;
        ImageView check;

        public ReasonViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.tv_reason);
            check = (ImageView) itemView.findViewById(R.id.cb_check);
        }
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }
}
