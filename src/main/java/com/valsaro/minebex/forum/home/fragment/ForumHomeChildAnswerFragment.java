/*
 * Shows a question-and-answer feed tab whose list header holds a horizontal tag strip and a row of
 * overlapping member avatars with a join text. onCreate swaps in its own loader, whose request is
 * either the tab feed or one tag's posts depending on tagSelected. Its first-page callback fills
 * the header only while no tag is selected. Tapping a tag updates tagSelected, selectedTagIndex
 * and tagId before refreshing, so the next request reads the new state. A FragmentHandler created
 * in onCreate is shared by the loader callback, refreshFromTop and onDestroy for delayed messages.
 */
package com.valsaro.minebex.forum.home.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.account.model.UserInfo;
import com.obterel.yuerbao.analy.ExposureTracker;
import com.minebex.common.analyse.AnalyseAgent;
import com.valsaro.android.analyse.PageInfo;
import com.valsaro.android.analyse.PageInfoRegistry;
import com.valsaro.android.analyse.PageListenerRegistry;
import com.valsaro.android.analyse.annotations.AnalyseSkip;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.home.adapter.ForumAnswerTagAdapter;
import com.valsaro.minebex.forum.home.adapter.PostListAdapter;
import com.valsaro.minebex.forum.home.event.RequestResultEvent;
import com.valsaro.minebex.forum.home.request.HomeTabRequest;
import com.valsaro.minebex.forum.home.request.TagPostListRequest;
import com.valsaro.minebex.forum.post.model.ForumHomeReqResult;
import com.valsaro.minebex.forum.post.model.ForumPostData;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 孕育问答的子Fragment
 */
@AnalyseSkip
public class ForumHomeChildAnswerFragment extends ForumHomeChildFragment {

    private LinearLayout momCountContainer;
    private FrameLayout avatarContainer;
    private TextView momCountText;
    private ForumAnswerTagAdapter tagAdapter;
    /**
     * True while a tag filter is active; createRequest reads it to pick the request, and onSuccess
     * reads it to leave the header alone.
     */
    private boolean tagSelected;

    /**
     * 当前选中的tag位置
     */
    private int selectedTagIndex = -1;

    /**
     * Id of the active tag, or empty after the filter is cleared; only used while tagSelected is
     * true.
     */
    private String tagId;

    /**
     * Created in onCreate; receives message 2000 after each request finishes and the 10-minute
     * message 1000 armed by refreshFromTop.
     */
    protected ForumHomeChildFragment.FragmentHandler handler;

    /**
     * Writes the same three argument keys as the base newInstance, so the base onCreate and
     * onActivityCreated read them unchanged.
     */
    public static ForumHomeChildAnswerFragment newInstance(String tabId, String name, boolean needRequest) {
        ForumHomeChildAnswerFragment fragment = new ForumHomeChildAnswerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_tab_id", tabId);
        bundle.putString("key_tab_tab_name", name);
        bundle.putBoolean("yuer_need_request", needRequest);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because it reads tabId and tabName from the arguments, and
        // the loader below uses both.
        super.onCreate(savedInstanceState);
        handler = new ForumHomeChildFragment.FragmentHandler(this);
        // Replaces the base class's loader before onCreateView builds the view from it. Unlike the
        // base loader, this one has no refresh override, so refresh does not check or set loading;
        // the message 2000 posted from onFinish is what clears it.
        loader = new RecyclerPageLoader<ForumHomeReqResult, ForumPostData>() {

            @Override
            public LoadMoreRecyclerAdapter<ForumPostData> createAdapter() {
                adapter = new PostListAdapter(ForumHomeChildAnswerFragment.this);
                adapter.setTabName(tabName);
                return adapter;
            }

            @Override
            public RecyclerView.LayoutManager createLayoutManager() {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                return layoutManager;
            }

            @Override
            public PageRequest<ForumHomeReqResult> createRequest() {
                // Evaluated at each refresh, so the click handler has to update tagSelected and
                // tagId before it calls refresh.
                if (tagSelected) {
                    return new TagPostListRequest(tagId, 1);
                }
                return new HomeTabRequest(tabId);
            }

            @Override
            public View createHeaderView(LayoutInflater inflater, ViewGroup container) {
                View headerView = inflater.inflate(R.layout.layout_forum_home_child_common_head, container, false);
                headerView.setMinimumHeight(1);

                // These header views are assigned only here, so they stay null until the loader
                // builds the header.
                tagContainer = (LinearLayout) headerView.findViewById(R.id.ll_tag_container);
                tagRecyclerView = (RecyclerView) headerView.findViewById(R.id.rv_tag);
                momCountContainer = (LinearLayout) headerView.findViewById(R.id.ll_mom_count_container);
                avatarContainer = (FrameLayout) headerView.findViewById(R.id.fl_avatar_container);
                momCountText = (TextView) headerView.findViewById(R.id.tv_mom_count);

                tagAdapter = new ForumAnswerTagAdapter(getActivity());
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

                tagRecyclerView.setLayoutManager(layoutManager);
                // Gives every tag except the first an 8 dp left gap, so the strip starts flush
                // with its container.
                tagRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                        if (itemPosition == 0) {
                            outRect.set(0, 0, 0, 0);
                        } else {
                            outRect.set(AndroidUtils.dp2px(8.0F), 0, 0, 0);
                        }
                    }
                });
                tagRecyclerView.setAdapter(tagAdapter);

                // Tapping the selected tag again clears the filter; tapping any other tag makes it
                // the only selected one. For example, with tag 2 selected, tapping 2 sets
                // selectedTagIndex to -1 and tagId to empty, so the next request is the tab feed;
                // tapping 3 instead selects 3 and loads its posts.
                tagAdapter.setOnItemClickListener((holder, pos) -> {
                    if(selectedTagIndex==pos) {
                        setTagSelected(pos, true);
                        selectedTagIndex = -1;
                        tagId = "";
                        tagSelected = false;
                    } else {
                        setTagSelected(pos, false);
                        selectedTagIndex = pos;
                        tagId = tagAdapter.getItemAt(pos).mTagId;
                        tagSelected = true;
                    }

                    loader.refresh();
                    // Pull-to-refresh is switched off again right after the refresh, so the list
                    // is still refreshed only from code.
                    loader.setPullToRefreshEnabled(false);

                    // Redraws every tag so the isSelected flags set above become visible.
                    tagAdapter.notifyDataSetChanged();

                    Map<String, String> params = new HashMap<>();
                    params.put("title", tagAdapter.getItemAt(pos).mTagName);
                    analyse("孕育问答-tag标签点击", params);
                });

                return headerView;
            }


            @Override
            public ResultCallback<ForumHomeReqResult> createCallback() {
                return new ResultCallback<ForumHomeReqResult>() {
                    @Override
                    public void onSuccess(ForumHomeReqResult result) {
                        // Only first-page results touch the header or report an outcome; later
                        // pages just append posts.
                        if (getRequestedPage() == 1) {
                            if (!tagSelected) {
                                // needRequest starts true and is cleared after the first tag load,
                                // so tags are added once and later refreshes do not duplicate them
                                // in the adapter.
                                if (needRequest) {
                                    if (!CollectionUtils.isEmpty(result.mTags)) {
                                        tagContainer.setVisibility(View.VISIBLE);
                                        tagRecyclerView.setVisibility(View.VISIBLE);
                                        tagAdapter.addItems(result.mTags);
                                    } else {
                                        tagRecyclerView.setVisibility(View.GONE);
                                    }
                                    needRequest = false;
                                }

                                if (!CollectionUtils.isEmpty(result.mMoms)) {
                                    tagContainer.setVisibility(View.VISIBLE);
                                    momCountContainer.setVisibility(View.VISIBLE);
                                    List<String> avatars = new ArrayList<>();
                                    for (UserInfo userInfo : result.mMoms) {
                                        avatars.add(userInfo.mAvatar);
                                    }
                                    setAvatars(avatars);
                                    momCountText.setText(result.mJoinDesc);
                                } else {
                                    momCountContainer.setVisibility(View.GONE);
                                }

                                // The whole header block is hidden only when this result has
                                // neither tags nor moms; either one alone keeps it visible.
                                if (CollectionUtils.isEmpty(result.mTags) && CollectionUtils.isEmpty(result.mMoms)) {
                                    tagContainer.setVisibility(View.GONE);
                                }
                            }

                            // Posted whether or not a tag is selected, carrying the result's own
                            // success flag.
                            EventBus.getDefault().post(new RequestResultEvent(result.isSuccess()));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (getRequestedPage() == 1) {
                            EventBus.getDefault().post(new RequestResultEvent(false));
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success or error and clears loading through FragmentHandler
                        // 500 ms later, since this callback never resets it directly.
                        handler.sendEmptyMessageDelayed(2000, 500);
                    }
                };
            }

            @Override
            protected void onPageChanged(int currentPage) {
                super.onPageChanged(currentPage);
                Map<String, Object> eventParams = new HashMap<>();
                eventParams.put("router", "bb/forum/home");
                eventParams.put("tab", tabName);
                // Reports the zero-based page: when page 3 was requested, num is 2.
                eventParams.put("num", getRequestedPage() - 1);
                AnalyseAgent.peekInstance().trackEvent("vslide_show", eventParams);
            }
        };
    }


    /**
     * 设置tag选中状态
     */
    private void setTagSelected(int selfPos, boolean oldStat){
        // oldStat true clears every tag; false selects only selfPos. With four tags, selfPos 1 and
        // oldStat false, the flags become false, true, false, false.
        for(int i=0; i<tagAdapter.getItems().size(); i++) {
            if(!oldStat&&i==selfPos){
                tagAdapter.getItems().get(i).isSelected=true;
            } else {
                tagAdapter.getItems().get(i).isSelected=false;
            }
        }
    }

    /**
     * 设置头像
     */
    private void setAvatars(List<String> avatars) {
        // Skips all view work once the activity is gone or the fragment has no parent fragment.
        if (AndroidUtils.isActivityDestroyed(getActivity()) || getParentFragment() == null) {
            return;
        }
        if (!CollectionUtils.isEmpty(avatars)) {
            avatarContainer.setVisibility(View.VISIBLE);
            avatarContainer.removeAllViews();
            int itemCount = avatars.size();

            // The list is trimmed before reversing, so the cap keeps the first six avatars
            // returned.
            if (itemCount > 6) {
                itemCount = 6;
                avatars = avatars.subList(0, 6);
            }
            Collections.reverse(avatars); // 从右向左绘制

            for (int i = 0; i < itemCount; i++) {
                RoundedImageView imageView = new RoundedImageView(getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AndroidUtils.dp2px(30.0F), AndroidUtils.dp2px(30.0F));
                imageView.setBorderColor(ContextCompat.getColor(getContext(), R.color.white));
                imageView.setBorderWidth(2.0F);
                imageView.setOval(true);
                params.gravity = Gravity.RIGHT;
                // Each 30 dp avatar is right-aligned with a right margin of 25 dp times its index,
                // so neighbours overlap by 5 dp. With avatars a, b, c reversed to c, b, a: c sits
                // at the right edge, b at 25 dp and a at 50 dp, and a, added last, is drawn on
                // top.
                params.rightMargin = AndroidUtils.dp2px(30.0F) * i - AndroidUtils.dp2px(5.0F) * i;
                avatarContainer.addView(imageView, params);
                ImageLoader.with(this).load(avatars.get(i)).centerCrop()
                        .placeholder(R.drawable.shequ_img_avatar).into(imageView);
            }
        } else {
            avatarContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean refreshFromTop() {
        boolean res = super.refreshFromTop();
        // Stops here when the base refuses, that is while loading or before the views exist.
        if (!res) {
            return false;
        }
        // Drops every pending message, including a pending 2000, then arms message 1000, which
        // FragmentHandler re-posts every 10 minutes (1000 * 60 * 10 ms).
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(1000, 1000 * 60 * 10);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Exposure tracking needs the tab name among its parameters; each resume registers an
        // ExposureTracker over the list for this page.
        if (!TextUtils.isEmpty(tabName)) {
            PageInfo pageInfo = PageInfoRegistry.getInstance().getPageInfo(this);
            ExposureTracker exposureCalculator = new ExposureTracker(recyclerView);
            Map<String, Object> eParams = new HashMap<>();
            eParams.put("router", "bb/forum/home");
            eParams.put("tab", tabName);
            eParams.put("e_name", "育儿_feed曝光");
            exposureCalculator.setExtraParams(eParams);
            PageListenerRegistry.getInstance().addListener(pageInfo, exposureCalculator);
        }
    }

    @Override
    public void onDestroy() {
        // Clears pending messages before destruction; message 1000 re-posts itself whether or not
        // the fragment still exists, so this is what ends that loop.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
