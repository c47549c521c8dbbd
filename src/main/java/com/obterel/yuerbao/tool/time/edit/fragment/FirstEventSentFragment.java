/*
 * Shows the baby's recorded first events and related moments as a paged two-column grid, with an
 * optional tip banner. The inherited FrameFragment drives a RecyclerViewStrategy whose hooks build
 * the request for each page, append results, create the adapter and lay out the view. Tapping an
 * event opens the editor through EventPostHelper and stores that event in selectedEvent.
 * selectedEvent is saved with the instance state and handed back when a result arrives.
 * Posted-moment events arriving on the main thread either update the list in place or trigger a
 * reload.
 */
package com.obterel.yuerbao.tool.time.edit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.hybrid.HybridRouter;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.time.edit.adapter.EventSentAdapter;
import com.obterel.yuerbao.tool.time.edit.model.EventSentByMomentList;
import com.obterel.yuerbao.tool.time.edit.model.EventSentItem;
import com.obterel.yuerbao.tool.time.edit.model.MomentAddFirstEvent;
import com.obterel.yuerbao.tool.time.edit.request.MomentSentEventGetRequest;
import com.obterel.yuerbao.tool.time.home.activity.MomentDetailActivity;
import com.obterel.yuerbao.tool.time.post.event.MomentPostEvent;
import com.obterel.yuerbao.tool.time.post.helper.EventPostHelper;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.adapter.BaseListAdapter;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.frame.FrameFragment;
import com.valsaro.android.frame.viewstrategy.RecyclerViewStrategy;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.utils.UiUtils;
import com.valsaro.android.widget.SpacingItemDecoration;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@PageName("宝宝第一次")
public class FirstEventSentFragment extends FrameFragment {
    /**
     * While this is null every method runs its own body. When it is set and PatchProxy.isSupport
     * accepts a method's id, PatchProxy handles that call instead.
     */
    public static ChangeQuickRedirect patchRedirect;
    private String babyId;
    /**
     * Created in createAdapter and shared by the page callback, the item click handler and
     * onEventMainThread; the event handler does nothing while it is still null.
     */
    private EventSentAdapter adapter;
    /**
     * Event last opened for editing; set on item click or restored from saved state, and read in
     * onActivityResult.
     */
    private MomentAddFirstEvent selectedEvent;
    /**
     * Must equal the literal used in onSaveInstanceState, which writes the key directly rather
     * than through this field.
     */
    private final String currentEventKey = "key_of_current_event";
    /**
     * Tip banner views, bound in initGrowStarViews from createView and filled by showGrowStarTip.
     */
    private View growStarContainer;
    private TextView growStarDesc;
    private ImageView growStarIcon;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{outState}, this, patchRedirect, false, 2821)) {
            PatchProxy.accessDispatchVoid(new Object[]{outState}, this, patchRedirect, false, 2821);
            return;
        }
        // Nothing is written when no event has been chosen, so onCreateView finds null and leaves
        // selectedEvent unset.
        if (selectedEvent != null) {
            outState.putParcelable("key_of_current_event", selectedEvent);
        }
        super.onSaveInstanceState(outState);
    }

    public static FirstEventSentFragment newInstance(String babyId) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{babyId}, null, patchRedirect, true, 2822)) {
            return (FirstEventSentFragment) PatchProxy.accessDispatch(new Object[]{babyId}, null, patchRedirect, true, 2822);
        }
        FirstEventSentFragment fragment = new FirstEventSentFragment();
        Bundle args = new Bundle();
        args.putString("baby_id", babyId);
        // analyse_target is only set here; this file never reads it back.
        args.putString("analyse_target", "yb/time/baby_first");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{inflater, container, savedInstanceState}, this, patchRedirect, false, 2823)) {
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, container, savedInstanceState}, this, patchRedirect, false, 2823);
        }
        // babyId is assigned only after super.onCreateView returns and before retryLoad;
        // createRequest reads it for each page request.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        babyId = getArguments().getString("baby_id");
        EventBus.getDefault().a(this);
        retryLoad();

        if (savedInstanceState != null) {
            // Restores the event chosen before the fragment was recreated, so a later
            // onActivityResult still has it.
            Parcelable current = savedInstanceState.getParcelable(currentEventKey);
            if (current != null) {
                selectedEvent = (MomentAddFirstEvent) current;
            }
        }
        return view;
    }

    @Override
    protected ViewStrategy createViewStrategy() {
        if (patchRedirect == null || !PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2824)) {
            return new RecyclerViewStrategy<EventSentItem, EventSentByMomentList>() {
                public static ChangeQuickRedirect patchRedirect;

                @Override
                protected BaseApiRequest<EventSentByMomentList> createRequest(int page) {
                    if (patchRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(page)}, this, patchRedirect, false, 2815)) {
                        return (BaseApiRequest) PatchProxy.accessDispatch(new Object[]{new Integer(page)}, this, patchRedirect, false, 2815);
                    }
                    // Each page asks for 20 items for this baby, at the page number the strategy
                    // supplies.
                    MomentSentEventGetRequest q = new MomentSentEventGetRequest();
                    q.setBid(babyId);
                    q.setPage(page);
                    q.setPageSize(20);
                    return q;
                }

                @Override
                protected NetCallback<EventSentByMomentList> createCallback() {
                    if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2816)) {
                        return (NetCallback) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2816);
                    }
                    return new NetCallback<EventSentByMomentList>() {
                        public static ChangeQuickRedirect patchRedirect;

                        @Override
                        public void onSuccess(EventSentByMomentList result) {
                            if (patchRedirect == null || !PatchProxy.isSupport(new Object[]{result}, this, patchRedirect, false, 2813)) {
                                // A reply that is not successful is dropped: the list, pageIndex
                                // and hasMore stay as they were.
                                if (result.isSuccess()) {
                                    // Page 1 means a fresh load, so old items are cleared and the
                                    // tip banner is refreshed only then; later pages only append.
                                    if (pageIndex == 1) {
                                        adapter.clear();
                                        showGrowStarTip(result);
                                    }
                                    // An empty list ends paging without advancing pageIndex;
                                    // otherwise the items are appended and pageIndex moves on. For
                                    // example, a first load of 20 items leaves pageIndex at 2, and
                                    // an empty second page sets hasMore to false.
                                    if (CollectionUtils.isEmpty(result.getList())) {
                                        hasMore = false;
                                    } else {
                                        adapter.addAll(result.getList());
                                        pageIndex++;
                                    }
                                    return;
                                }
                                return;
                            }
                            PatchProxy.accessDispatchVoid(new Object[]{result}, this, patchRedirect, false, 2813);
                        }

                        @Override
                        public void onError(Exception e) {

                        }

                        @Override
                        public void onComplete() {
                        }
                    };
                }

                @Override
                protected BaseListAdapter<EventSentItem> createAdapter() {
                    if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2817)) {
                        return (BaseListAdapter) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2817);
                    }
                    // Assigning the field here is what gives the page callback and the click
                    // handler their adapter.
                    adapter = new EventSentAdapter(FirstEventSentFragment.this.getContext());
                    adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                        public static ChangeQuickRedirect patchRedirect;

                        @Override
                        public void onItemClick(View v, int pos) {
                            if (patchRedirect == null || !PatchProxy.isSupport(new Object[]{v, new Integer(pos)}, this, patchRedirect, false, 2814)) {
                                // pos indexes the adapter's data list directly.
                                EventSentItem item = adapter.getData().get(pos);
                                // Type 2 items are events; they open the editor only with edit
                                // permission and a non-null event. Type 1 items with a moment open
                                // the moment detail screen. Any other type does nothing.
                                if (item.type == 2) {
                                    if (!BabyManager.getInstance().getPermission().canEdit()) {
                                        ToastUtils.showToast(ToolResources.Strings.permission_first_event_not_allow);
                                    } else if (item.event != null) {
                                        // selectedEvent is stored before the editor opens so
                                        // onActivityResult can pass the same event to
                                        // EventPostHelper.
                                        selectedEvent = item.event;
                                        EventPostHelper.editFirstEvent(FirstEventSentFragment.this, 20,
                                                selectedEvent, EventPostHelper.defaultConfig());
                                    }
                                } else if (item.type == 1 && item.moment != null) {
                                    Intent i = new Intent(FirstEventSentFragment.this.getContext(), MomentDetailActivity.class);
                                    // The moment id is sent as a string extra under moment_id.
                                    i.putExtra("moment_id", String.valueOf(item.moment.id));
                                    FirstEventSentFragment.this.startActivity(i);
                                }
                                return;
                            }
                            PatchProxy.accessDispatchVoid(new Object[]{v, new Integer(pos)}, this, patchRedirect, false, 2814);
                        }
                    });
                    return adapter;
                }

                @Override
                public View createView(LayoutInflater inflater, ViewGroup container) {
                    if (patchRedirect != null && PatchProxy.isSupport(new Object[]{inflater, container}, this, patchRedirect, false, 2818)) {
                        return (View) PatchProxy.accessDispatch(new Object[]{inflater, container}, this, patchRedirect, false, 2818);
                    }
                    // The inflated LinearLayout is both the container passed to the strategy's own
                    // createView and the root returned, so the strategy's content is added after
                    // the layout's existing children.
                    LinearLayout v = (LinearLayout) inflater.inflate(ToolResources.Layout.moment_sent_event_fragment, container, false);
                    View content = super.createView(inflater, v);
                    v.addView(content);
                    // clipToPadding false with 12dp padding on every side lets items scroll
                    // through the padding while the list still starts and ends 12dp in.
                    recyclerView.setClipToPadding(false);
                    recyclerView.setPadding(UiUtils.dp2px(12.0F), UiUtils.dp2px(12.0F), UiUtils.dp2px(12.0F), UiUtils.dp2px(12.0F));

                    // showGrowStarTip uses these views when page 1 arrives, so they are bound here
                    // while the view is built.
                    initGrowStarViews(v);
                    return v;
                }

                @Override
                protected RecyclerView.LayoutManager createLayoutManager() {
                    if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2819)) {
                        return (RecyclerView.LayoutManager) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2819);
                    }
                    // This hook also styles the list: the header and the list get the same
                    // background, and items are spaced 9dp apart.
                    listContainer.getHeaderView().setBackgroundColor(FirstEventSentFragment.this.getResources().getColor(ToolResources.Color2.color_f2f2f2));
                    recyclerView.setBackgroundColor(FirstEventSentFragment.this.getResources().getColor(ToolResources.Color2.color_f2f2f2));
                    recyclerView.addItemDecoration(new SpacingItemDecoration(UiUtils.dp2px(9.0F), false));
                    // Two columns, vertical scrolling, not reversed.
                    GridLayoutManager rlm = new GridLayoutManager(FirstEventSentFragment.this.getActivity(), 2, GridLayoutManager.VERTICAL, false);

                    return rlm;
                }
            };
        }
        return (ViewStrategy) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2824);
    }

    private void showGrowStarTip(final EventSentByMomentList result) {
        if (patchRedirect == null || !PatchProxy.isSupport(new Object[]{result}, this, patchRedirect, false, 2825)) {
            // A null tip hides the banner, so a reload whose first page has no tip removes a
            // banner shown earlier.
            if (result.mGrowStarTip != null) {
                growStarContainer.setVisibility(View.VISIBLE);
                growStarDesc.setText(result.mGrowStarTip.desc);
                ImageLoader.with(this).load(result.mGrowStarTip.icon).applyIconStyle().into(growStarIcon);
                // The listener captures this result, so a tap opens the target from the latest
                // page 1; each refresh replaces the listener.
                growStarContainer.setOnClickListener(new View.OnClickListener() {
                    public static ChangeQuickRedirect patchRedirect;

                    @Override
                    public void onClick(View v) {
                        if (patchRedirect == null || !PatchProxy.isSupport(new Object[]{v}, this, patchRedirect, false, 2820)) {
                            HybridRouter.open(result.mGrowStarTip.target, getContext());
                            return;
                        }
                        PatchProxy.accessDispatchVoid(new Object[]{v}, this, patchRedirect, false, 2820);
                    }
                });
                return;
            }
            growStarContainer.setVisibility(View.GONE);
            return;
        }
        PatchProxy.accessDispatchVoid(new Object[]{result}, this, patchRedirect, false, 2825);
    }

    private void initGrowStarViews(LinearLayout v) {
        if (patchRedirect == null || !PatchProxy.isSupport(new Object[]{v}, this, patchRedirect, false, 2826)) {
            growStarContainer = v.findViewById(ToolResources.Id.ll_grow_star_container);
            growStarDesc = (TextView) v.findViewById(ToolResources.Id.tv_grow_star_desc);
            growStarIcon = (ImageView) v.findViewById(ToolResources.Id.iv_grow_star_icon);
            return;
        }
        PatchProxy.accessDispatchVoid(new Object[]{v}, this, patchRedirect, false, 2826);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentPostEvent event) {
        if (patchRedirect == null || !PatchProxy.isSupport(new Object[]{event}, this, patchRedirect, false, 2827)) {
            // Events are ignored once the activity is gone or finishing, and before the adapter
            // exists.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (adapter == null) return;
                // When updateMoment returns true the list is left as it is; otherwise the list is
                // loaded again through retryLoad.
                if (adapter.updateMoment(event.moment)) return;
                retryLoad();
                return;
            }
            return;
        }
        PatchProxy.accessDispatchVoid(new Object[]{event}, this, patchRedirect, false, 2827);
    }

    @Override
    public void onResume() {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2828)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 2828);
        } else {
            // Only forwards to the base class unless PatchProxy takes the call.
            super.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        if (patchRedirect == null || !PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2829)) {
            EventBus.getDefault().b(this);
            super.onDestroyView();
            return;
        }
        PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 2829);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (patchRedirect == null || !PatchProxy.isSupport(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, patchRedirect, false, 2830)) {
            super.onActivityResult(requestCode, resultCode, data);
            // selectedEvent may be null here if no event was tapped and none was restored from
            // saved state.
            EventPostHelper.handleActivityResult(requestCode, resultCode, data, this, null, selectedEvent);
            return;
        }
        PatchProxy.accessDispatchVoid(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, patchRedirect, false, 2830);
    }
}
