/*
 * Shows the baby's "first time" entries in a two-column grid loaded 20 per page by baby id. A tile
 * with renderType 2 starts a new moment post for that event, after a permission check. A tile with
 * renderType 1 opens the moment that is already recorded. A successful first page also fills or
 * hides a banner above the list. While the view exists, the fragment listens for MomentIdEvent: it
 * updates a tile in place, or reloads the list when the adapter finds nothing to replace.
 */
package com.obterel.yuerbao.time.edit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.time.edit.adapter.MomentEventAdapter;
import com.obterel.yuerbao.time.edit.model.EventSentByMomentList;
import com.obterel.yuerbao.time.edit.model.MomentAddFirstEvent;
import com.obterel.yuerbao.time.edit.model.MomentEvent;
import com.obterel.yuerbao.time.edit.request.EventMineListRequest;
import com.obterel.yuerbao.time.home.activity.MomentDetailActivity;
import com.obterel.yuerbao.time.post.event.MomentIdEvent;
import com.obterel.yuerbao.time.post.helper.PostMomentHelper;
import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.GridSpacingItemDecoration;
import com.valsaro.minebex.imageloader.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@AnalysePage(pageName = "宝宝第一次")
public class FirstEventSentFragment extends BaseFragment {
    private View growStarContainer;
    private TextView growStarDesc;
    private ImageView growStarIcon;

    /**
     * Keeps the event chosen for posting across recreation. onCreateView restores it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (currentEvent != null)
            outState.putParcelable(currentEventKey, currentEvent);
        super.onSaveInstanceState(outState);
    }

    private final String currentEventKey = "key_of_current_event";

    /**
     * The baby id goes into the arguments and is read back in onCreateView, before the first load.
     */
    public static FirstEventSentFragment newInstance(String bid) {
        FirstEventSentFragment fragment = new FirstEventSentFragment();
        Bundle args = new Bundle();
        args.putString("baby_id", bid);
        args.putString("analyse_target", "yb/time/baby_first");
        fragment.setArguments(args);
        return fragment;
    }

    private String babyId;
    /**
     * Set only when a renderType 2 tile is tapped, and also restored from saved state.
     */
    private MomentAddFirstEvent currentEvent;
    private MomentEventAdapter adapter;
    private PostMomentHelper momentHelper;

    private RecyclerPageLoader<EventSentByMomentList, MomentEvent> loader = new RecyclerPageLoader<EventSentByMomentList, MomentEvent>() {

        @Override
        public LoadMoreRecyclerAdapter<MomentEvent> createAdapter() {
            adapter = new MomentEventAdapter(getContext());
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    MomentEvent momentEvent = adapter.getItems().get(position);
                    if (momentEvent.renderType == 2) {//添加第一次
                        // Users without edit permission on the current baby get a toast, and the
                        // post chooser stays closed.
                        if (!BabyManager.getInstance().getCurrentBaby().hasEditPermission()) {
                            ToastUtils.showToastById(ToolResources.StringRes.permission_first_event_not_allow);
                            return;
                        }
                        // The helper is given the tile's event before the chooser opens, so the
                        // new moment is linked to it.
                        if (momentEvent.event != null) {
                            currentEvent = momentEvent.event;
                            momentHelper.setFirstEvent(currentEvent);
                            momentHelper.openPostChooser(PostMomentHelper.defaultPostTypes());
                        }
                    } else if (momentEvent.renderType == 1) {//打开已记录的小记详情
                        if (momentEvent.moment != null) {
                            Intent intent = new Intent(getContext(), MomentDetailActivity.class);
                            // The detail screen receives the moment id as a string extra. Render
                            // types other than 1 and 2 do nothing.
                            intent.putExtra("moment_id", String.valueOf(momentEvent.moment.momentId));
                            startActivity(intent);
                        }
                    }

                }
            });
            return adapter;
        }

        @Override
        protected int getLayoutResId() {
            // A custom layout is used here because it holds the banner views that bindViews looks
            // up.
            return ToolResources.LayoutRes.moment_sent_event_fragment;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            // The pull-to-refresh header and the list share one grey background so they look like
            // a single surface.
            loader.getPullToRefreshView().getLoadingLayoutProxy().setBackground(getResources().getColor(ToolResources.color.color_f2f2f2));
            recyclerView.setBackgroundColor(getResources().getColor(ToolResources.color.color_f2f2f2));
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(AndroidUtils.dp2px(9f), false));
            return new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        }

        @Override
        public PageRequest<EventSentByMomentList> createRequest() {
            EventMineListRequest eventMineListRequest = new EventMineListRequest();
            // babyId must be set before refresh, which is why onCreateView reads it before calling
            // refresh.
            eventMineListRequest.setBid(babyId);
            eventMineListRequest.setPageSize(20);
            return eventMineListRequest;
        }

        @Override
        public ResultCallback<EventSentByMomentList> createCallback() {
            return new ResultCallback<EventSentByMomentList>() {
                @Override
                public void onSuccess(EventSentByMomentList result) {
                    // Only page 1 updates the banner, so loading later pages never redraws or
                    // hides it.
                    if (result.isSuccess() && getRequestedPage() == 1) {
                        showGrowStar(result);
                    }
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onError(Exception e) {

                }
            };
        }

    };

    /**
     * A non-null tip shows the banner and sends its click to the tip's target URL. A null tip
     * hides the banner. The click listener holds on to this response, so it opens the URL from the
     * latest first-page load.
     */
    private void showGrowStar(final EventSentByMomentList result) {
        if (result.mGrowStarTip != null) {
            growStarContainer.setVisibility(View.VISIBLE);
            growStarDesc.setText(result.mGrowStarTip.desc);
            ImageLoader.with(this).load(result.mGrowStarTip.icon).fitCenter().into(growStarIcon);
            growStarContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlRouter.openUrl(result.mGrowStarTip.targetUrl, getContext());
                }
            });
        } else {
            growStarContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = loader.createFragmentView(this, inflater, container);
        babyId = getArguments().getString("baby_id");
        // Registered once per view and unregistered in onDestroyView, so a recreated view
        // registers again without a duplicate registration.
        EventBus.getDefault().register(this);
        loader.refresh();
        if (savedInstanceState != null) {
            MomentAddFirstEvent tempEvent = savedInstanceState.getParcelable(currentEventKey);
            if (tempEvent != null)
                currentEvent = tempEvent;
        }
        loader.getRecyclerView().setClipToPadding(false);
        loader.getRecyclerView().setPadding(AndroidUtils.dp2px(12f), AndroidUtils.dp2px(12f), AndroidUtils.dp2px(12f), AndroidUtils.dp2px(12f));
        // The banner views are looked up after refresh has been requested, and they are used by
        // the first-page callback.
        bindViews(root);
        momentHelper = new PostMomentHelper(this);
        // Limits the helper to a maximum count of 20, the same value the event picker uses.
        momentHelper.setMaxCount(20);
        return root;
    }

    private void bindViews(View root) {
        growStarContainer = root.findViewById(ToolResources.IdRes.ll_grow_star_container);
        growStarDesc = (TextView) root.findViewById(ToolResources.IdRes.tv_grow_star_desc);
        growStarIcon = (ImageView) root.findViewById(ToolResources.IdRes.iv_grow_star_icon);
    }

    /**
     * Delivered on the main thread, so the adapter can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentIdEvent event) {
        if (AndroidUtils.isActivityDestroyed(getActivity()))
            return;
        if (null != adapter) {
            // The adapter tries to patch the matching tile. If it reports no replacement, the
            // whole list is reloaded from page 1.
            boolean isReplace = adapter.replaceSelectedPic(event.value);
            if (!isReplace) {
                loader.refresh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onCreateView, so events stop once the
        // view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded without checking the result code, and the helper decides what
        // to do with it.
        momentHelper.onActivityResult(requestCode, resultCode, data);
    }
}
