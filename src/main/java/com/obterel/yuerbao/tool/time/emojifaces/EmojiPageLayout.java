/*
 * Horizontally paged emoji picker. setup builds Emoji objects from EmojiData, stores the columns
 * per row and emojis per page, and binds a ViewPager with a dot indicator. Each page is a
 * RecyclerView grid over a slice of the shared emoji list. A tap calls the listener that is set at
 * that moment. The adapters read the outer fields live, so setup must run before the pager shows
 * anything.
 */
package com.obterel.yuerbao.tool.time.emojifaces;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.base.adapter.BaseListAdapter;
import com.valsaro.android.utils.UiUtils;
import com.valsaro.android.widget.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class EmojiPageLayout extends FrameLayout{

    public static final int emojiSize = UiUtils.dp2px(45.0F);
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private List<Emoji> emojis;
    private int pageSpanCount;
    private int pageEmojiCount;
    private EmojiClickListener emojiClickListener;

    public EmojiPageLayout(Context context) {
        super(context);
        initView();
    }

    public EmojiPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EmojiPageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor calls this, so viewPager and indicator are found before setup can use
     * them.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(ToolResources.Layout.time_layout_emoji_child_page,
                this);
        viewPager = (ViewPager) findViewById(ToolResources.Id.vp_emoji_child);
        indicator = (CirclePageIndicator) findViewById(ToolResources.Id.indicator);
    }

    /**
     * Rebuilds the emoji list from scratch on every call and attaches a fresh adapter. A second
     * call replaces the pages rather than adding to them.
     */
    public void setup(int pageSpanCount, int pageEmojiCount) {
        List<Emoji> mEmojis = new ArrayList<Emoji>();
        for (String emoji : EmojiData.getEmojiList()) {
            Emoji e = new Emoji();
            e.setContent(emoji);
            mEmojis.add(e);
        }
        this.emojis = mEmojis;
        this.pageSpanCount = pageSpanCount;
        this.pageEmojiCount = pageEmojiCount;
        bindPager();
    }

    private class EmojiPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Ceiling division: 50 emojis at 20 per page gives 2 full pages plus 1 for the
            // remainder 10, so 3. pageEmojiCount must be non-zero. An empty list gives 0 pages.
            int emojiCount = emojis.size();
            if (emojiCount % pageEmojiCount == 0) {
                return (emojiCount / pageEmojiCount);
            }
            return (emojiCount / pageEmojiCount) + 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a newly built RecyclerView with a vertical grid pageSpanCount columns
            // wide, and destroyItem removes it again.
            final RecyclerView recyclerView = new RecyclerView(getContext());
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), pageSpanCount);
            // 设置滚动方向
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            List<Emoji> items;
            // Full pages take pageEmojiCount items, and the last page takes whatever remains. With
            // 50 emojis and 20 per page: page 0 gets 0–20, page 1 gets 20–40, page 2 gets 40–50.
            if (position < (getCount() - 1)) {
                items = emojis.subList(pageEmojiCount * position,
                        (position + 1) * pageEmojiCount);
            } else {
                items = emojis.subList(pageEmojiCount * position, emojis.size());
            }
            EmojiGridAdapter adapter = new EmojiGridAdapter(getContext(), items);
            recyclerView.setAdapter(adapter);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The padding is 20 raw pixels on each side, not dp.
            recyclerView.setPadding(20, 20, 20, 20);
            container.addView(recyclerView, layoutParams);
            return recyclerView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison
            // matches them.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Creates a new adapter on each call and relinks the indicator, so the dots follow the current
     * page count.
     */
    private void bindPager() {
        EmojiPagerAdapter pagerAdapter = new EmojiPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
    }

    private class EmojiGridAdapter extends BaseListAdapter<Emoji> {
        public EmojiGridAdapter(Context context, List<Emoji> items) {
            super(context, items);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EmojiViewHolder(LayoutInflater.from(mContext)
                    .inflate(ToolResources.Layout.time_native_emoji, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Emoji emoji = mItems.get(position);
            EmojiViewHolder mHolder = (EmojiViewHolder) holder;
            // A null item binds nothing, so that cell keeps whatever a recycled holder last
            // showed.
            if (emoji != null) {
                mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read at click time, so a listener set after
                        // binding still receives taps.
                        if (EmojiPageLayout.this.emojiClickListener != null) {
                            EmojiPageLayout.this.emojiClickListener.onEmojiClick(emoji);
                        }
                    }
                });
                mHolder.emojiText.setText(emoji.getContent());
            }
        }

        @Override
        public int getItemCount() {
            return mItems != null ? mItems.size() : 0;
        }

        private class EmojiViewHolder extends RecyclerView.ViewHolder {
            TextView emojiText;

            public EmojiViewHolder(View itemView) {
                super(itemView);

                emojiText = (TextView) itemView.findViewById(ToolResources.Id.tv_emj_content);
            }
        }
    }

    public void setmEmojiClickListener(EmojiClickListener emojiClickListener) {
        this.emojiClickListener = emojiClickListener;
    }

    public List<Emoji> getEmojis() {
        return emojis;
    }

    /**
     * Replaces the list without rebinding the pager. The adapter sees the new list only the next
     * time it calls getCount or instantiateItem, and the same holds for the count setters below.
     */
    public void setEmojis(List<Emoji> emojis) {
        this.emojis = emojis;
    }

    public int getPageEmojiCount() {
        return pageEmojiCount; }

    public void setPageEmojiCount(int pageEmojiCount) {
        this.pageEmojiCount = pageEmojiCount; }

    public int getmPageSpanCount() {
        return pageSpanCount; }

    public void setmPageSpanCount(int pageSpanCount) {
        this.pageSpanCount = pageSpanCount; }
}
