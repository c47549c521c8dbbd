/*
 * One emoji category page: newInstance passes the emoji list and native flag through arguments,
 * and the grid is built only after layout, once the view size is known. A global layout listener
 * recomputes columns and emojis per page whenever the height changes, installs a fresh
 * EmojiPagerAdapter, hooks the dot indicator to the pager and hides the dots when there is a
 * single page.
 */
package com.valsaro.minebex.forum.emojifaces;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.widget.viewpagerindicator.CirclePageIndicator;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.emojifaces.adapter.EmojiPagerAdapter;
import com.valsaro.minebex.forum.emojifaces.model.Emoji;

import java.util.ArrayList;
import java.util.List;

public class SubEmojiFragment extends BaseFragment {
    private ViewPager pager;
    private CirclePageIndicator indicator;
    private boolean isNativeEmoji;
    private List<Emoji> emojis;
    /**
     * Height the adapter was last built for; 0 forces a rebuild on the first layout of a new view.
     */
    private int lastLayoutHeight = 0;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (getView() == null) {
                return;
            }
            // Width-only changes do not trigger a rebuild.
            if (lastLayoutHeight != getView().getHeight()) {
                int columnCount;
                int emojiPerPage;
                if (isNativeEmoji) {
                    // Native cells are 50 dp squares; at 2x density a 720 by 400 px view gives
                    // 720/100 = 7 columns and 400/100 = 4 rows, so 28 per page.
                    columnCount = getView().getWidth() / AndroidUtils.dp2px(50.0F);
                    emojiPerPage = getView().getHeight() / AndroidUtils.dp2px(50.0F) * columnCount;
                } else {
                    // Server emoji cells are 85 dp wide and 80 dp tall.
                    columnCount = getView().getWidth() / AndroidUtils.dp2px(85.0F);
                    emojiPerPage = getView().getHeight() / AndroidUtils.dp2px(80.0F) * columnCount;
                }
                // A view shorter than one row gives 0 per page, so one row of columnCount is used
                // instead.
                if (emojiPerPage == 0) {
                    emojiPerPage = columnCount;
                }
                EmojiPagerAdapter emojiPagerAdapter = new EmojiPagerAdapter(SubEmojiFragment.this, emojis, columnCount, emojiPerPage, isNativeEmoji);
                pager.setAdapter(emojiPagerAdapter);
                indicator.setViewPager(pager);
                lastLayoutHeight = getView().getHeight();
                // With one page the dots become INVISIBLE rather than GONE, so they keep their
                // space.
                if(emojiPagerAdapter.getCount()<=1){
                    indicator.setVisibility(View.INVISIBLE);
                } else {
                    indicator.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    public static SubEmojiFragment newInstance(List<Emoji> emojis, boolean isNative) {
        SubEmojiFragment fragment = new SubEmojiFragment();
        Bundle args = new Bundle();
        // Callers must pass an ArrayList, or this cast throws ClassCastException.
        args.putParcelableArrayList("emojis", (ArrayList<? extends Parcelable>) emojis);
        args.putBoolean("isNativeEmoji", isNative);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_emoji_child_page, container, false);
        pager = (ViewPager) view.findViewById(R.id.vp_emoji_child);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        // Read here, before the listener is added, so the first layout pass finds them set.
        isNativeEmoji = getArguments().getBoolean("isNativeEmoji");
        emojis = getArguments().getParcelableArrayList("emojis");
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return view;
    }

    /**
     * Removes the layout listener, using the older method name below Jelly Bean, and resets the
     * height so a recreated view rebuilds its pages.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getView() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else {
                getView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
        }
        lastLayoutHeight = 0;
    }
}
