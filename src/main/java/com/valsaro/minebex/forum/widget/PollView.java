/*
 * Compact poll summary showing the title, a single- or multiple-choice label and at most the first
 * two options, numbered, plus an ellipsis row when more exist. setPoll rebuilds the option rows on
 * each call from inflated PollOptionView rows, then adjusts the divider of the last row.
 */
package com.valsaro.minebex.forum.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.model.Poll;

import java.util.List;

public class PollView extends LinearLayout {

    private TextView titleView;
    private TextView selectionView;
    private LinearLayout optionContainer;

    public PollView(Context context) {
        super(context);
        initView();
    }

    public PollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.forum_layout_poll_view, this);
        titleView = (TextView) findViewById(R.id.tvPollTitle);
        selectionView = (TextView) findViewById(R.id.tvPollSelection);
        optionContainer = (LinearLayout) findViewById(R.id.ll_poll_container);
    }

    /**
     * poll must not be null. An empty title leaves whatever text the title view already had.
     */
    public void setPoll(Poll poll) {
        if (!TextUtils.isEmpty(poll.mTitle)) {
            titleView.setText(poll.mTitle);
        }
        // Any mMultiple value other than SINGLE_SELECT gets the multiple-choice label.
        if (poll.mMultiple == Poll.SINGLE_SELECT) {
            selectionView.setText("(单选)");
        } else {
            selectionView.setText("(多选)");
        }
        List<Poll.Option> optionList = poll.optionList;
        // Old rows are removed first so that repeated calls do not stack options.
        optionContainer.removeAllViews();
        if (optionList == null || optionList.isEmpty()) {
            //TODO 数据异常
        } else {
            int size = optionList.size();
            Poll.Option option;
            PollOptionView optionView;
            for (int i = 0; i < size; i++) {
                option = optionList.get(i);
                optionView = new PollOptionView(getContext());
                // Example with five options: rows "1. …" and "2. …" are added, then at i=2 a row
                // with only the ellipsis icon is added and the loop breaks, giving three rows. Two
                // options give two rows and no ellipsis.
                if (i < 2) { // 最多只显示前两个选项
                    optionView.setOptionText(i + 1 + ". " + option.text);
                    optionContainer.addView(optionView);
                } else {
                    if (optionList.size() > 2) {
                        optionView.showMoreIcon();
                        optionContainer.addView(optionView);
                    }
                    break;
                }
            }
        }
        // With no options the container is empty, and getChildAt(-1) returns null, which the check
        // below handles.
        PollOptionView lastView = (PollOptionView) optionContainer.getChildAt(optionContainer.getChildCount() - 1);
        if (lastView != null) {
            lastView.setDividerVisible(false);
        }
    }

    /**
     * One option row inflated from its item layout, holding the option text and a divider view.
     */
    private class PollOptionView extends LinearLayout {
        private TextView optionName;
        private View divider;

        public PollOptionView(Context context) {
            super(context);
            initViews();
        }

        private void initViews() {
            LayoutInflater.from(getContext()).inflate(R.layout.forum_item_poll, this);
            optionName = (TextView) findViewById(R.id.tvOptionName);
            divider = findViewById(R.id.line);
        }

        public void setDividerVisible(boolean visible) {
            if (visible) {
                divider.setVisibility(GONE);
            } else {
                divider.setVisibility(GONE);
            }
        }

        /**
         * Places the ellipsis drawable at the left of the option text at its intrinsic size.
         */
        public void showMoreIcon() {
            optionName.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.shequ_img_vote_ellipsis), null, null, null);
        }

        public void setOptionText(String text) {
            optionName.setText(text);
        }

    }

}
