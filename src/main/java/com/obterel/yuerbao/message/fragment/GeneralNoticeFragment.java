package com.obterel.yuerbao.message.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterel.yuerbao.badge.BadgeManager;
import com.obterel.yuerbao.follow.FollowEvent;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.message.activity.GeneralNoticeActivity;
import com.obterel.yuerbao.message.adapter.NotificationAdapter;
import com.obterel.yuerbao.message.model.GeneralNotice;
import com.obterel.yuerbao.message.model.GeneralNotices;
import com.obterel.yuerbao.message.model.HasUiType;
import com.obterel.yuerbao.message.model.TabItem;
import com.obterel.yuerbao.message.model.UiTypeItem;
import com.obterel.yuerbao.message.model.UiTypePair;
import com.obterel.yuerbao.message.request.ForumNoticesRequest;
import com.obterel.yuerbao.message.request.GeneralNoticeRequest;
import com.obterel.yuerbao.message.utils.NoticeUtils;
import com.obterel.yuerbao.message.res.MessageDrawables;
import com.obterel.yuerbao.message.res.MessageIds;
import com.obterel.yuerbao.message.res.MessageLayouts;
import com.obterel.yuerbao.message.res.MessageStrings;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen for baby updates, comments and likes; which one is chosen by type, and page picks the
 * request source.
 */
@AnalysePage(value = "消息中心-宝宝动态/评论/赞")
public class GeneralNoticeFragment extends BaseFragment {

    private static final String ARG_PAGE = "page";
    private static final String ARG_TYPE = "type";
    private static final String ARG_NOTICES = "notices";
    private static final String ARG_ID = "bid";
    private static final String ARG_SHOW_BUBBLE = "show_bubble";
    private EmptyView emptyView;
    private int page = 0;
    private int type;
    private View headerView;
    private GeneralNotices notices;
    private long bid;
    private NotificationAdapter noticeAdapter;
    private boolean showBubble;//是否应该显示引导气泡

    private RecyclerPageLoader<GeneralNotices, HasUiType> noticeLoader = new RecyclerPageLoader<GeneralNotices, HasUiType>() {
        @Override
        public LoadMoreRecyclerAdapter<HasUiType> createAdapter() {
            // The loader creates the adapter, and it is kept here because bindNotices and
            // onFollowEvent use it directly.
            noticeAdapter = new NotificationAdapter(getActivity(), page);
            return noticeAdapter;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        }

        @Override
        public PageRequest<GeneralNotices> createRequest() {
            PageRequest<GeneralNotices> request;
            // Page 1 asks the forum notice endpoint with only the type; every other page uses
            // GeneralNoticeRequest, which also carries bid and the current showBubble flag.
            if (page == 1) {
                request = new ForumNoticesRequest(type);
            } else {
                request = new GeneralNoticeRequest(type);
                ((GeneralNoticeRequest) request).setBid(bid);
                ((GeneralNoticeRequest) request).setShowBubble(showBubble);
            }
            // bindNotices treats fewer than 40 unread notices as the last page, so keep these two
            // numbers the same.
            request.setPageSize(40);
            return request;
        }

        @Override
        protected Map<String, Object> getEmptyConfig() {
            Map<String, Object> data = new HashMap<>();
            data.put("imageResource", MessageDrawables.img_message);
            data.put("text", MessageStrings.load_no_messages);
            return data;
        }

        @Override
        public ResultCallback<GeneralNotices> createCallback() {
            return new ResultCallback<GeneralNotices>() {

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(GeneralNotices result) {
                    if (AndroidUtils.isActivityDestroyed(getActivity()))
                        return;
                    if (result.isSuccess()) {
                        // Only the first page updates the tab badge and clears old items; later
                        // pages are appended.
                        if (noticeLoader.getRequestedPage() == 1) {//第一页顺便更新badge
                            updateTabBadge(result);
                            noticeAdapter.clearItems();
                        }
                        if (!CollectionUtils.isEmpty(result.getList())) {
                            bindNotices(result);
                        }
                        NoticeUtils.handleNotices(getActivity(),result,type);

                    } else {
                        ToastUtils.showShortToast(result.mMessage);
                    }
                    // Runs after failed results too, so the header follows the latest response; a
                    // null bubble hides it.
                    showInviteHeader(result.mBubble);//气泡是否显示的标志
                }

                @Override
                public void onError(Exception e) {
                    if (AndroidUtils.isActivityDestroyed(getActivity()))
                        return;
                    // A failed request hides the invite header.
                    showInviteHeader(null);
                }
            };
        }

        @Override
        public View createHeaderView(LayoutInflater inflater, ViewGroup container) {
            // Kept so showInviteHeader can fill it; it exists only after createFragmentView has
            // run.
            headerView = inflater.inflate(MessageLayouts.message_invite_guide_header, container, false);
            return headerView;
        }
    };

    public static GeneralNoticeFragment newInstance(int page, int type, long bid, GeneralNotices notices, boolean showBubble) {
        GeneralNoticeFragment fragment = new GeneralNoticeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putInt(ARG_TYPE, type);
        args.putLong(ARG_ID, bid);
        args.putParcelable(ARG_NOTICES, notices);
        args.putBoolean(ARG_SHOW_BUBBLE,showBubble);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must come from newInstance, which sets all five keys.
        page = getArguments().getInt(ARG_PAGE);
        type = getArguments().getInt(ARG_TYPE);
        bid = getArguments().getLong(ARG_ID);
        notices =  getArguments().getParcelable(ARG_NOTICES);
        showBubble=getArguments().getBoolean(ARG_SHOW_BUBBLE);
    }

    /**
     * 更新tab的角标
     */
    private void updateTabBadge(GeneralNotices result) {
        if (!CollectionUtils.isEmpty(result.mTabs)) {
            for (int i = 0; i < result.mTabs.size(); i++) {
                TabItem tabItem = result.mTabs.get(i);
                // Only this tab's own entry counts, and only when it has unread items; the global
                // badge is then fetched again, once.
                if (tabItem.type == type && tabItem.unreadCount > 0) {
                    ((GeneralNoticeActivity)getActivity()).clearBadge(type);
                    BadgeManager.fetchBadgeCount();
                    return;
                }
            }
        }
    }

    /**
     * 绑定已请求到的通知数据
     *
     * @param notices
     */
    private void bindNotices(GeneralNotices notices) {
        // Items use UI type 1 for a gap row, 2 for a notice and 3 for the "no more" marker. For
        // example, 3 unread notices become N,gap,N,gap,N then a marker, because 3 < 40.
        noticeAdapter.setListType(type);
        List<HasUiType> list = new ArrayList<>();
        HasUiType lastItem = null;
        if (!CollectionUtils.isEmpty(noticeAdapter.getItems())) {
            lastItem = noticeAdapter.getItems().get(noticeAdapter.getItems().size() - 1);
            // lastItem stays set only when it is a notice; the empty-unread branch below depends
            // on that.
            if (lastItem.getUIType() == 2) {//如果上次加载的最后一个item是通知，则加一个空的item来制造上下两个item间的间隔
                list.add(new UiTypePair(1, Color.parseColor("#e4e4e4")).setUIType(1));
            } else {
                lastItem = null;
            }
        }
        if (!CollectionUtils.isEmpty(notices.mUnreadNoticeList)) {//添加未读消息列表
            for (GeneralNotice notice : notices.mUnreadNoticeList) {
                notice.setUIType(2);
                list.add(notice);
                list.add(new UiTypePair(1, Color.parseColor("#e4e4e4")).setUIType(1));
            }
            // Drops the trailing gap so the block ends on a notice.
            list.remove(list.size() - 1);
            if (notices.mUnreadNoticeList.size() < 40) {//如果获取到的列表未满一页则设置没有更多
                list.add(new UiTypeItem().setUIType(3));
            }
        } else {//没有未读消息且上一条通知状态为0时，以“没有更多”代替间隔
            // The cast holds because type-2 items come from notice lists here. list.remove(0)
            // takes out the gap added above, and a marker replaces it.
            if (lastItem != null && ((GeneralNotice) lastItem).mStatus == 0) {
                list.remove(0);
                list.add(new UiTypeItem().setUIType(3));
            }
        }
        if (!CollectionUtils.isEmpty(notices.mReadNoticeList)) {//添加已读消息列表
            for (GeneralNotice notice : notices.mReadNoticeList) {
                notice.setUIType(2);
                list.add(notice);
                list.add(new UiTypePair(1, Color.parseColor("#e4e4e4")).setUIType(1));
            }
            // Same trailing-gap removal as for the unread list.
            list.remove(list.size() - 1);
        }
        noticeAdapter.addItems(list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = noticeLoader.createFragmentView(this, inflater, container);
        emptyView = noticeLoader.getEmptyView();
        // Notices handed in through arguments are shown at once, before any request, and the empty
        // view shows only if nothing was bound.
        if (notices != null) {
            bindNotices(notices);
            showInviteHeader(notices.mBubble);//气泡是否显示的标志
            updateTabBadge(notices);
            //没有数据
            if (CollectionUtils.isEmpty(noticeAdapter.getItems())) {
                emptyView.showEmptyText(MessageStrings.no_data, -1);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
        // Paired with unregistering in onDestroyView, so each created view registers once.
        EventBus.getDefault().register(this);
        return root;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(FollowEvent event) {
        // Only the type 3 list shows follow state, so other lists ignore the event.
        if (type == 3) {//关注状态变化后更新列表中的关注状态
            List<Integer> followedUids = event.followedUids;
            for (HasUiType casteItem : noticeAdapter.getItems()) {
                if (casteItem instanceof GeneralNotice) {
                    GeneralNotice item = (GeneralNotice) casteItem;
                    if (followedUids.contains(item.mUid)) {
                        item.followState = event.followType;
                    }
                }
            }
            // Any row may have changed, so the whole list is redrawn.
            noticeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 提供请求邀请的入口
     *
     * @param bubble
     */
    private void showInviteHeader(GeneralNotices.BubbleInfo bubble) {
        if (bubble != null) {
            headerView.setVisibility(View.VISIBLE);
            ((TextView) headerView.findViewById(MessageIds.tv_content)).setText(bubble.bubbleText);
            ((TextView) headerView.findViewById(MessageIds.tv_button)).setText(bubble.inviteText);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 3) {
                        analyse("赞-邀请亲友");
                    } else if (type == 2) {
                        analyse("回复-邀请亲友");
                    }
                    // Later requests built by createRequest will send showBubble as false.
                    showBubble=false;
                    UrlRouter.openUrl(bubble.rewardUrl, getActivity());
                    headerView.setVisibility(View.GONE);
                }
            });
        } else {
            headerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    public void refresh() {
        noticeLoader.refresh();
    }
}
