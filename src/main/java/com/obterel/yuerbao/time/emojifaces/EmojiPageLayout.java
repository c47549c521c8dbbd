/*
 * Shows the emoji set as swipeable pages of grids, with a circle indicator on the pager.
 * bindEmojis wraps each string from EmojiUtils.getAllEmojis in an EmojiItem, stores the column and
 * per-page counts, then attaches a new EmojiPagerAdapter, so nothing shows until it is called. The
 * pager adapter slices the shared emojis list into pages and gives each page an EmojiGridAdapter.
 * A tap on a cell goes to the listener set with setmEmojiClickListener, and both adapters read the
 * outer fields whenever they run.
 */
package com.obterel.yuerbao.time.emojifaces;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.widget.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情分页显示的布局
 */
public class EmojiPageLayout extends FrameLayout {

    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    /**
     * Shared by both adapters; stays null until bindEmojis or setEmojis assigns it.
     */
    private List<EmojiItem> emojis;
    private EmojiClickListener clickListener;

    public static final int emojiIconSize = AndroidUtils.dp2px(45.0F);


    private int pageSpanCount;//每页的列数
    private int pageEmojiCount;//每页的表情数量


    public EmojiPageLayout(Context context) {
        super(context);
        initViews();
    }

    public EmojiPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EmojiPageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the page layout into this view itself; every constructor calls it, so viewPager and
     * indicator are set before any bind.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(ToolResources.LayoutRes.time_layout_emoji_child_page, this);
        viewPager = (ViewPager) findViewById(ToolResources.IdRes.vp_emoji_child);
        indicator = (CirclePageIndicator) findViewById(ToolResources.IdRes.indicator);
    }

    /**
     * spanCount is the number of columns and pageEmojiCount the number of cells per page, which
     * must be above zero or getCount divides by zero; each call rebuilds the list and the adapter.
     */
    public void bindEmojis(int spanCount, int pageEmojiCount) {
        List<EmojiItem> emojiItemList;
        List<String> emojis = EmojiUtils.getAllEmojis();
        emojiItemList = new ArrayList<>();
        for (String emoji : emojis) {
            EmojiItem item = new EmojiItem();
            item.setText(emoji);
            emojiItemList.add(item);
        }
        this.emojis = emojiItemList;
        this.pageSpanCount = spanCount;
        this.pageEmojiCount = pageEmojiCount;
        initPager();
    }

    private void initPager() {
        EmojiPagerAdapter adapter = new EmojiPagerAdapter();
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
    }

    public void setmEmojiClickListener(EmojiClickListener clickListener) {
        this.clickListener = clickListener;
    }


    private class EmojiPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Ceiling division: 76 emojis at 20 per page gives 76 % 20 = 16, so 3 + 1 = 4 pages,
            // while 80 would give exactly 4; a zero pageEmojiCount throws ArithmeticException.
            int emojiCount = emojis.size();

            return emojiCount % pageEmojiCount == 0 ? emojiCount / pageEmojiCount : emojiCount / pageEmojiCount +1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new RecyclerView with a vertical grid of pageSpanCount columns.
            RecyclerView recyclerView = new RecyclerView(getContext());
            final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), pageSpanCount);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            List<EmojiItem> items;
            // Every page but the last takes a full slice and the last runs to the end, so with 76
            // emojis at 20 per page, page 3 gets subList(60, 76), which is 16 items; subList is a
            // view on the shared list, not a copy.
            if (position < getCount() - 1) {
                items = emojis.subList(pageEmojiCount * position, pageEmojiCount * (position + 1));
            } else
                items = emojis.subList(pageEmojiCount * position, emojis.size());

            recyclerView.setAdapter(new EmojiGridAdapter(getContext(), items));

            final RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            recyclerView.setPadding(20, 20, 20, 20);
            container.addView(recyclerView, params);
            // The RecyclerView itself is the page key that isViewFromObject and destroyItem
            // compare against.
            return recyclerView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Grid adapter for one page's slice; context and items come from LoadMoreRecyclerAdapter.
     */
    private class EmojiGridAdapter extends LoadMoreRecyclerAdapter<EmojiItem> {

        public EmojiGridAdapter(Context context, List<EmojiItem> items) {
            super(context, items);
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new EmojiViewHolder(LayoutInflater.from(context).inflate(ToolResources.LayoutRes.time_native_emoji, parent, false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            final EmojiItem item = items.get(position);
            EmojiViewHolder emojiHolder = (EmojiViewHolder) holder;
            // A null item leaves the cell with no text and no click listener.
            if (item != null) {
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // clickListener is read at tap time, so a listener set after binding still
                        // receives taps.
                        if (clickListener != null)
                            clickListener.onEmojiClick(item);
                    }
                });
                emojiHolder.emojiText.setText(item.getText());
            }

        }

        @Override
        public int getViewType(int position) {
            return 0;
        }

        @Override
        public int getDataCount() {
            return items == null ? 0 : items.size();
        }

        private class EmojiViewHolder extends RecyclerView.ViewHolder {
            TextView emojiText;

            public EmojiViewHolder(View itemView) {
                super(itemView);
                emojiText = (TextView) itemView.findViewById(ToolResources.IdRes.tv_emj_content);
            }
        }
    }

    public List<EmojiItem> getEmojis() {
        return emojis;
    }

    /**
     * Only swaps the field; pages already built keep the slices taken from the old list.
     */
    public void setEmojis(List<EmojiItem> emojis) {
        this.emojis = emojis;
    }

    public int getPageEmojiCount() {
        return pageEmojiCount;
    }

    public void setPageEmojiCount(int pageEmojiCount) {
        this.pageEmojiCount = pageEmojiCount;
    }

    public int getmPageSpanCount() {
        return pageSpanCount;
    }

    public void setmPageSpanCount(int pageSpanCount) {
        this.pageSpanCount = pageSpanCount;
    }
}
