/*
 * Splits one flat emoji list into fixed-size pages. For each page the ViewPager asks for, it
 * builds a vertical grid RecyclerView backed by an EmojiAdapter over that page's slice. getCount
 * rounds up so a partial last page exists, and instantiateItem relies on that count to size the
 * final slice.
 */
package com.valsaro.minebex.forum.emojifaces.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.minebex.forum.emojifaces.model.Emoji;

import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter {

    private Fragment fragment;
    private List<Emoji> emojis;
    private int spanCount;
    /**
     * Emojis per page. Must be above zero, because getCount divides by it.
     */
    private int pageSize;

    private boolean nativeMode;

    public EmojiPagerAdapter(Fragment fragment, List<Emoji> emojis, int spanCount, int pageSize, boolean nativeMode) {
        this.fragment = fragment;
        this.emojis = emojis;
        this.spanCount = spanCount;
        this.pageSize = pageSize;

        this.nativeMode = nativeMode;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclerView gridView = new RecyclerView(fragment.getActivity());

        GridLayoutManager layoutManager = new GridLayoutManager(fragment.getActivity(), spanCount);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridView.setLayoutManager(layoutManager);

        List<Emoji> pageEmojis;
        // Every page except the last takes a full pageSize slice, and the last page ends at the
        // list's end. Example: 50 emojis with pageSize 21 gives 3 pages, [0,21), [21,42) and
        // [42,50).
        if (position < getCount() - 1){
            pageEmojis = emojis.subList(pageSize * position, pageSize * (position + 1));
        }else{
            pageEmojis = emojis.subList(pageSize * position, emojis.size());
        }

        gridView.setAdapter(new EmojiAdapter(fragment, pageEmojis, nativeMode));
        container.addView(gridView, new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT));

        return gridView;
    }

    @Override
    public int getCount() {
        int size = emojis.size();
        // Ceiling division: 42 items at pageSize 21 give 2 pages, 43 give 3, and an empty list
        // gives 0.
        return size % pageSize == 0 ? size/pageSize :  size/pageSize + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page object is the grid view itself, as returned by instantiateItem.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
