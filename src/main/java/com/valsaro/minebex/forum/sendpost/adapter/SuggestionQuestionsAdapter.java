/*
 * Shows a list of similar questions, each row holding a title and an answer count, using a single
 * view type. It starts from a null list handed to LoadMoreRecyclerAdapter, which is bound to a
 * Fragment. Rows are bound only when the holder is a SuggestionQuestionViewHolder and getItemAt
 * returns a non-null item, so other holders and empty positions stay unchanged.
 */
package com.valsaro.minebex.forum.sendpost.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.sendpost.model.ForumSuggestionQuestionsItem;

/**
 * 相似问题adapter
 */
public class SuggestionQuestionsAdapter extends LoadMoreRecyclerAdapter<ForumSuggestionQuestionsItem> {

    public SuggestionQuestionsAdapter(Fragment fragment) {
        super(fragment, null);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        // Uses the parent's context because the adapter was built from a Fragment, not a Context.
        return new SuggestionQuestionViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.forum_layout_suggestion_questions_item, viewGroup, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Skips holders of any other class, such as ones the base class may create for its own
        // rows.
        if (viewHolder instanceof SuggestionQuestionViewHolder) {
            ForumSuggestionQuestionsItem question = getItemAt(i);
            SuggestionQuestionViewHolder suggestionQuestionViewHolder
                    = (SuggestionQuestionViewHolder) viewHolder;
            // On a null item the holder keeps whatever text it last showed.
            if (question != null) {
                suggestionQuestionViewHolder.titleView.setText(question.mTitle);
                suggestionQuestionViewHolder.answerCountView.setText(question.mAnswerCount);
            }
        }

    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        // Reads items without a null check, unlike getItemAt's result above, so items must be set
        // before counting.
        return items.size();
    }

    /**
     * 相似问题的ViewHolder
     */
    public class SuggestionQuestionViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView answerCountView;

        public SuggestionQuestionViewHolder(View viewItem) {
            super(viewItem);
            titleView = (TextView) viewItem.findViewById(R.id.tv_title);
            answerCountView = (TextView) viewItem.findViewById(R.id.tv_answer_count);
        }
    }
}
