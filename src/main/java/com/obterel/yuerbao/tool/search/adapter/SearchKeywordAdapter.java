/*
 * Feeds a vertical list of up to four rows: a recent-search header, one flow row holding every
 * history keyword, a hot-word header and one flow row holding every hot keyword. History rows come
 * first and appear only when the history list is non-empty. When there is no history, the hot rows
 * move up to positions 0 and 1. Tapping any keyword posts a KeywordClickEvent on the default
 * EventBus, and the delete icon in the history header wipes stored history and drops the history
 * rows.
 */
package com.obterel.yuerbao.tool.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.search.SearchActivity;
import com.obterel.yuerbao.tool.search.event.KeywordClickEvent;
import com.obterel.yuerbao.tool.search.widget.SearchKeywordLabelLayout;
import com.obterel.yuerbao.tool.utils.SearchHistory;
import com.obterel.yuerbao.widget.FlowLayout;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.minebex.automation.ViewBindHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 搜索关键
 */
public class SearchKeywordAdapter extends RecyclerView.Adapter {
    /**
     * Hot keywords set by setHotWords; the whole list is shown in a single flow row, not one row
     * per word.
     */
    private List<String> hotWords;
    /**
     * History keywords; null or empty hides both history rows. The delete icon sets it to null.
     */
    private List<String> historyWords;

    /**
     * Replaces the list reference and redraws every row, since the item count and row positions
     * may both change.
     */
    public void setHotWords(List<String> hotWords) {
        this.hotWords = hotWords;
        notifyDataSetChanged();
    }

    public void setHistoryWords(List<String> historyWords) {
        this.historyWords = historyWords;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ViewType.TEARDROP_HISTORY_HEADER:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tool_search_history_header, parent, false);
                // sharedSearchConfig is a static on SearchActivity and may not be loaded yet, so
                // binding its JSON entry to the delete icon is skipped unless both it and its
                // NeZha object exist.
                if (SearchActivity.sharedSearchConfig != null && SearchActivity.sharedSearchConfig.getNeZha() != null) {
                    ViewBindHelper.bindItemData(view.findViewById(R.id.iv_delete), SearchActivity.sharedSearchConfig.getNeZha().getAsJsonObject("删除最近搜索"));
                }

                // Clears persisted history first, then nulls the field so hasHistoryWords turns
                // false and getItemCount drops the two history rows on the refresh.
                view.findViewById(R.id.iv_delete).setOnClickListener(v -> {
                    SearchHistory.getInstance(v.getContext()).clearHistory();
                    historyWords = null;
                    notifyDataSetChanged();
                });
                // Header rows have nothing to bind, so a plain anonymous holder is enough.
                viewHolder = new RecyclerView.ViewHolder(view) {
                };
                break;
            case ViewType.TEARDROP_HOT_HEADER:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tool_search_hot_word_header, parent, false);
                viewHolder = new RecyclerView.ViewHolder(headerView) {
                };
                break;
            case ViewType.TEARDROP_HISTORY_KEYWORD:
                SearchKeywordLabelLayout historyKeywordView = (SearchKeywordLabelLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.tool_search_hot_word_item, parent, false);
                historyKeywordView.setOnItemClickListener(new FlowLayout.OnItemClickListener<String>() {
                    @Override
                    public void onItemClick(View view, String item, int position) {
                        // History taps only post the event; unlike hot keywords they do not report
                        // a click through ViewBindHelper.
                        EventBus.getDefault().post(new KeywordClickEvent(item));
                    }
                });
                viewHolder = new RecyclerView.ViewHolder(historyKeywordView) {
                };
                break;

            case ViewType.TEARDROP_HOT_KEYWORD:
                SearchKeywordLabelLayout hotKeywordView = (SearchKeywordLabelLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.tool_search_hot_word_item, parent, false);
                if (SearchActivity.sharedSearchConfig != null && SearchActivity.sharedSearchConfig.getNeZha() != null) {
                    ViewBindHelper.bindItemData(hotKeywordView, SearchActivity.sharedSearchConfig.getNeZha().getAsJsonObject("搜索关键词"));
                }
                hotKeywordView.setOnItemClickListener(new FlowLayout.OnItemClickListener<String>() {
                    @Override
                    public void onItemClick(View view, String item, int position) {
                        // Reports the click on the row view through ViewBindHelper before the
                        // keyword is posted.
                        ViewBindHelper.click(hotKeywordView);
                        EventBus.getDefault().post(new KeywordClickEvent(item));
                    }
                });
                viewHolder = new RecyclerView.ViewHolder(hotKeywordView) {
                };
                break;
        }

        // Stays null for a viewType outside the four constants.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Headers need no binding; each keyword row receives its whole list and rebuilds its child
        // views with populateViews.
        int viewType = getItemViewType(position);
        if (viewType == ViewType.TEARDROP_HOT_KEYWORD) {
            SearchKeywordLabelLayout layout = (SearchKeywordLabelLayout) holder.itemView;
            layout.setItems(hotWords);
            layout.populateViews();
        } else if (viewType == ViewType.TEARDROP_HISTORY_KEYWORD) {
            SearchKeywordLabelLayout layout = (SearchKeywordLabelLayout) holder.itemView;
            layout.setItems(historyWords);
            layout.populateViews();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run history-first, and a position matching none of them keeps the history header
        // type. Example: with history and hot words, positions 0, 1, 2, 3 map to history header,
        // history keywords, hot header, hot keywords; with no history, 0 and 1 map to hot header
        // and hot keywords.
        int viewType = ViewType.TEARDROP_HISTORY_HEADER;
        if (isHistoryHeader(position)) {
            viewType = ViewType.TEARDROP_HISTORY_HEADER;
        } else if (isHistoryItem(position)) {
            viewType = ViewType.TEARDROP_HISTORY_KEYWORD;
        } else if (isHotHeader(position)) {
            viewType = ViewType.TEARDROP_HOT_HEADER;
        } else if (isHotItem(position)) {
            viewType = ViewType.TEARDROP_HOT_KEYWORD;
        }

        return viewType;
    }

    @Override
    public int getItemCount() {
        // Two rows per section: hot rows are counted once hotWords is non-null, even if empty,
        // while history rows need a non-empty list.
        return (hotWords != null ? 2 : 0) + (hasHistoryWords() ? 2 : 0);
    }

    private boolean isHistoryHeader(int position) {
        return hasHistoryWords() && position == 0;
    }

    private boolean isHistoryItem(int position) {
        return hasHistoryWords() && position == 1;
    }

    private boolean isHotHeader(int position) {
        // The hot header sits at 2 after the two history rows, otherwise at 0.
        return position == (hasHistoryWords() ? 2 : 0) && hasHotWords();
    }

    /**
     * Public so the hot-word fragment's item decoration can add bottom spacing under this row.
     */
    public boolean isHotItem(int position) {
        return position == (hasHistoryWords() ? 3 : 1) && hasHotWords();
    }

    private boolean hasHotWords() {
        return !CollectionUtils.isEmpty(hotWords);
    }

    private boolean hasHistoryWords() {
        return !CollectionUtils.isEmpty(historyWords);
    }

    /**
     * viewType codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static class ViewType {
        private static final int TEARDROP_HISTORY_HEADER = 0;
        private static final int TEARDROP_HISTORY_KEYWORD = 1;
        private static final int TEARDROP_HOT_HEADER = 2;
        private static final int TEARDROP_HOT_KEYWORD = 3;
    }
}
