/*
 * Shows the newest-activities list under a banner carousel header. The list loads through an
 * anonymous RecyclerPageLoader, and the banner through an ad request whose result comes back as an
 * AdEvent on EventBus. createHeaderView and createAdapter store the carousel, label and adapter in
 * fields that the event handler and item decoration later read. The fragment registers with
 * EventBus in onCreate and unregisters in onDestroy. onActivityCreated starts both loads, and the
 * handler accepts only events for the position it requested, then fills the carousel and sizes its
 * pager from the first item's dimensions.
 */
package com.valsaro.minebex.forum.promotion.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.android.ad.AdEvent;
import com.valsaro.android.ad.AdRequests;
import com.valsaro.android.ad.support.loopview.AdsLoopView;
import com.valsaro.android.ad.support.loopview.LoopPagerAdapter;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.model.ForumNewActivityData;
import com.valsaro.minebex.forum.post.model.ForumNewActivityItem;
import com.valsaro.minebex.forum.post.request.ActivityHomeRequest;
import com.valsaro.minebex.forum.promotion.adapter.NewActivityAdapter;
import com.valsaro.android.utils.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 最新活动Fragment
 */
public class ForumNewActivityFragment extends BaseFragment {
    /**
     * Assigned in createHeaderView, as is labelView; the AdEvent handler dereferences both, so it
     * relies on the header having been built.
     */
    private AdsLoopView adsLoopView;
    private TextView labelView;
    private NewActivityAdapter newActivityAdapter;

    private RecyclerPageLoader<ForumNewActivityData, ForumNewActivityItem> newActivityLoader
            = new RecyclerPageLoader<ForumNewActivityData, ForumNewActivityItem>() {
        @Override
        public PageRequest<ForumNewActivityData> createRequest() {
            return new ActivityHomeRequest();
        }

        @Override
        public LoadMoreRecyclerAdapter<ForumNewActivityItem> createAdapter() {
            newActivityAdapter = new NewActivityAdapter(ForumNewActivityFragment.this, null);
            return newActivityAdapter;
        }

        @Override
        public View createHeaderView(LayoutInflater inflater, ViewGroup root) {
            // Inflated with root for layout params but not attached; the view is returned to the
            // loader.
            View header = inflater.inflate(R.layout.forum_new_activity_header, root, false);
            adsLoopView = (AdsLoopView) header.findViewById(R.id.adloop_act_adloopview);
            labelView = (TextView) header.findViewById(R.id.tv_activity_label);
            adsLoopView.setOnClickListener(new LoopPagerAdapter.ItemClickListener() {
                @Override
                public void onItemClick(PagerAdapter pager, View imageView, int pos, int realPos) {
                    Map params = new HashMap<>();
                    // Records the clicked carousel position as a string; realPos is not recorded.
                    params.put("position", pos + "");
                    ForumNewActivityFragment.this.analyse("活动广场页-最新活动-轮播", params);
                }
            });
            return header;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Same spacing rule as before: header and footer get 0, the last adapter
                    // position gets 10dp above and below, and all others get 10dp above only.
                    int position = parent.getChildAdapterPosition(view);
                    if (newActivityAdapter.isHeader(position) || newActivityAdapter.isFooter(position)) {
                        outRect.set(0, 0, 0, 0);
                    } else if (position == newActivityAdapter.getItemCount() - 1) {//最后一个
                        outRect.set(0, AndroidUtils.dp2px(10.0F), 0, AndroidUtils.dp2px(10.0F));
                    } else {
                        outRect.set(0, AndroidUtils.dp2px(10.0F), 0, 0);
                    }
                }
            });
            return llm;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so ad events are received for the fragment's
        // whole created lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return newActivityLoader.createFragmentView(this, inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both loads start together, and the banner result arrives separately through
        // onEventMainThread.
        newActivityLoader.refresh();
        requestBannerAds();
    }

    /**
     * 请求轮播
     */
    private void requestBannerAds() {
        // Uses the same position number 225 that the handler checks, so the two values must change
        // together.
        AdRequests.createRequest(225).load();
    }

    /**
     * 轮播监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdEvent adEvent) {
        // Ignores null events and events for any other position.
        if (adEvent == null || adEvent.position != 225) return;

        // A non-empty list shows the label and loads the carousel; otherwise the label is only
        // hidden and the carousel is left untouched.
        if (!CollectionUtils.isEmpty(adEvent.items)) {
            labelView.setVisibility(View.VISIBLE);
            adsLoopView.setPlaceHolder(R.drawable.shequ_img_home_default);
            adsLoopView.setData(adEvent.items);
            ViewPager viewPager = adsLoopView.getViewPager();
            if (viewPager != null) {
                int imgHeight = 0;
                // Keeps the first item's aspect ratio at full screen width. For example, screen
                // width 1080 and an item of 750x300 gives 1080*300/750 = 432, and multiplying
                // before dividing keeps integer precision.
                if (adEvent.items.get(0).height != 0 && adEvent.items.get(0).width != 0) {
                    imgHeight = ScreenUtils.getScreenWidth() * (adEvent.items.get(0).height) / (adEvent.items.get(0).width);
                } else {
                    // Falls back to a 750:260 ratio when either dimension is 0; for example,
                    // 1080*260/750 = 374 after integer truncation.
                    imgHeight = ScreenUtils.getScreenWidth() * 260 / 750;
                }
                viewPager.getLayoutParams().height = imgHeight;
            }
        }else{
            labelView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, matching the register in onCreate, so the bus no
        // longer holds this fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
