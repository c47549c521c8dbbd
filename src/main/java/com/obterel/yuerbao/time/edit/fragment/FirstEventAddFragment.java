/*
 * Shows a three-column grid of "first time" events from EventGetRequest, so the user can pick one
 * for a moment post. The loader's callback pre-selects the event whose id came in the arguments
 * and puts the passed-in custom name on the custom entry (eventId 1). Clicks keep at most one item
 * selected, tracked by selectedPosition and currentEvent. Depending on from_where, a confirmed
 * choice is either posted on EventBus before the activity finishes, or handed to PostMomentHelper
 * to open the post chooser. A tap on the custom entry first asks for a name in a dialog.
 */
package com.obterel.yuerbao.time.edit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterel.yuerbao.dialog.YBDialog;
import com.obterel.yuerbao.time.edit.adapter.FirstEventAdapter;
import com.obterel.yuerbao.time.edit.model.MomentAddEventList;
import com.obterel.yuerbao.time.edit.model.MomentAddFirstEvent;
import com.obterel.yuerbao.time.edit.request.EventGetRequest;
import com.obterel.yuerbao.time.event.MomentAddEventHolder;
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
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.GridSpacingItemDecoration;

import org.greenrobot.eventbus.EventBus;

@AnalysePage(pageName = "添加第一次")
public class FirstEventAddFragment extends BaseFragment {

    /**
     * Saves the chosen event as a Parcelable so onCreateView can restore it when the fragment is
     * recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (currentEvent != null)
            outState.putParcelable(currentEventKey, currentEvent);
        super.onSaveInstanceState(outState);
    }

    private final String currentEventKey = "key_of_current_event";

    /**
     * Writes the analytics target into the caller's bundle and keeps that same bundle as the
     * arguments, so args must not be null.
     */
    public static FirstEventAddFragment newInstance(Bundle args) {
        FirstEventAddFragment fragment = new FirstEventAddFragment();
        args.putString("analyse_target", "yb/time/baby_first");
        fragment.setArguments(args);
        return fragment;
    }

    private FirstEventAdapter adapter;
    /**
     * Read from the arguments with a default of -1, so without that key no loaded event is
     * pre-selected unless one has id -1.
     */
    private int selectedEventId;
    /**
     * Defaults to 3. Value 3 posts the choice and finishes the activity, 4 opens the post chooser,
     * and any other value only changes the selection.
     */
    private int fromWhere;//入口来源, 3 和 4 的选中处理不同
    private String customEventName;//自定义第一次名称
    private MomentAddFirstEvent currentEvent;
    /**
     * Kept in step with the selected flags so the previous item can be cleared when another one is
     * tapped.
     */
    private int selectedPosition = -1;//当前选中的下标
    private PostMomentHelper momentHelper;

    private RecyclerPageLoader<MomentAddEventList, MomentAddFirstEvent> loader = new RecyclerPageLoader<MomentAddEventList, MomentAddFirstEvent>() {
        @Override
        public LoadMoreRecyclerAdapter<MomentAddFirstEvent> createAdapter() {
            adapter = new FirstEventAdapter(getActivity());
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The tapped item becomes currentEvent even when this tap deselects it.
                    currentEvent = adapter.getItems().get(position);
                    if (currentEvent == null) return;
                    // Tapping the custom entry always selects it and clears the old selection, but
                    // nothing is dispatched until the dialog's input is confirmed.
                    if (currentEvent.eventId == 1) {//自定义的
                        currentEvent.setSelected(true);
                        adapter.notifyItemChanged(position);
                        //实现单选效果
                        if (selectedPosition >= 0 && selectedPosition != position) {
                            adapter.getItems().get(selectedPosition).setSelected(false);
                            adapter.notifyItemChanged(selectedPosition);
                        }
                        showCustomNameDialog();
                    } else {
                        // A second tap on the same item toggles it. Because selectedPosition is
                        // still set afterwards, a third tap selects it again.
                        if (selectedPosition == position) {//重复点击同一个
                            currentEvent.setSelected(!currentEvent.isSelected());
                            adapter.notifyItemChanged(position);
                        } else {//不同item
                            if (selectedPosition >= 0) {
                                adapter.getItems().get(selectedPosition).setSelected(false);
                                adapter.notifyItemChanged(selectedPosition);
                            }
                            currentEvent.setSelected(true);
                            adapter.notifyItemChanged(position);
                        }
                        // Example with from_where 3: tapping item 2 while item 0 is selected
                        // clears item 0, selects item 2, posts it and finishes the activity.
                        if (currentEvent.isSelected()) {
                            if (fromWhere == 3) {
                                EventBus.getDefault().post(new MomentAddEventHolder(currentEvent));
                                getActivity().finish();
                            } else if(fromWhere == 4){
                                submitToMoment();
                            }
                        } else {
                            // With from_where 3, a deselection is still posted, carrying the event
                            // with its selected flag now false.
                            if (fromWhere == 3)
                                EventBus.getDefault().post(new MomentAddEventHolder(currentEvent));
                        }
                    }
                    // Updated on every path, including a toggle-off, so the next tap compares
                    // against this position.
                    selectedPosition = position;
                }
            });
            return adapter;
        }

        @Override
        protected boolean hasMoreData() {
            // Always false, so the list is loaded as a single page and never asks for more.
            return false;
        }


        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(AndroidUtils.dp2px(12f), false));
            // Pull-to-refresh is turned off here, so the list only loads through the refresh call
            // in onCreateView.
            setPullToRefreshEnabled(false);
            return new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        }

        @Override
        public PageRequest<MomentAddEventList> createRequest() {
            return new EventGetRequest();
        }

        @Override
        public ResultCallback<MomentAddEventList> createCallback() {
            return new ResultCallback<MomentAddEventList>() {
                @Override
                public void onSuccess(MomentAddEventList result) {
                    // A failed or empty response leaves the adapter's current items untouched.
                    if (result.isSuccess() && !CollectionUtils.isEmpty(result.getList())) {
                        adapter.clearItems();
                        // The loop runs from last to first. If several items share
                        // selectedEventId, the lowest index is the one left in currentEvent and
                        // selectedPosition, though every match gets its selected flag set.
                        for (int i = result.getList().size() - 1; i >= 0; i--) {
                            // An empty custom name keeps the server's name on the custom entry.
                            if (!TextUtils.isEmpty(customEventName) && result.mEventList.get(i).eventId == 1) {
                                result.mEventList.get(i).eventName = customEventName;
                            }
                            if (selectedEventId == result.mEventList.get(i).eventId) {
                                currentEvent = result.mEventList.get(i);
                                result.mEventList.get(i).setSelected(true);
                                selectedPosition = i;
                            }
                        }
                        adapter.addItems(result.getList());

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read before refresh, so the callback can use the pre-selection id and
        // the custom name.
        View root = loader.createFragmentView(this, inflater, container);
        Bundle bundle = getArguments();
        selectedEventId = bundle.getInt("select_event_id", -1);
        fromWhere = bundle.getInt("from_where", 3);
        customEventName = bundle.getString("event_custom_name");
        loader.refresh();
        // A saved event replaces currentEvent only if the bundle really holds one.
        if (savedInstanceState != null) {
            MomentAddFirstEvent tempEvent = savedInstanceState.getParcelable(currentEventKey);
            if (tempEvent != null)
                currentEvent = tempEvent;
        }
        root.setBackgroundColor(Color.parseColor("#ffffff"));
        // With clipping off, the 12 dp padding frames the grid but items can still scroll through
        // it.
        loader.getRecyclerView().setClipToPadding(false);
        loader.getRecyclerView().setPadding(AndroidUtils.dp2px(12f), AndroidUtils.dp2px(12f), AndroidUtils.dp2px(12f), AndroidUtils.dp2px(12f));
        momentHelper = new PostMomentHelper(this);
        // The helper is created here, so submitToMoment depends on onCreateView having run.
        momentHelper.setMaxCount(20);
        return root;
    }

    private void showCustomNameDialog() {
        // Skips the dialog if the activity is already gone, because the builder needs a live
        // activity.
        if (AndroidUtils.isActivityDestroyed(getActivity())) return;
        new YBDialog.Builder(getActivity())
                .setTitle(getString(ToolResources.StringRes.custom))
                .setIconRes(ToolResources.Drawable2.shequ_img_grow_popup_bear)
                .setInput(getString(ToolResources.StringRes.input_first_time), customEventName, (dialog, input) -> {
                    // Blank or whitespace-only input gets a toast and leaves the dialog's outcome
                    // undone. For example, "  " trims to empty and is rejected.
                    if (TextUtils.isEmpty(input) || TextUtils.isEmpty(input.toString().trim())) {
                        ToastUtils.showToastById(ToolResources.StringRes.please_input_first_time);
                    } else {
                        currentEvent.eventName = input.toString().trim();
                        // Scans from the end and stops at the first custom entry found, so only
                        // one tile is renamed.
                        for (int i = adapter.getItems().size() - 1; i >= 0; i--) {
                            if (adapter.getItems().get(i).eventId == 1) {
                                adapter.getItems().get(i).eventName = currentEvent.eventName;
                                adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                        if (fromWhere == 3) {
                            EventBus.getDefault().post(new MomentAddEventHolder(currentEvent));
                            getActivity().finish();
                        } else if(fromWhere == 4){
                            submitToMoment();
                        }
                    }
                })
                .setInputLength(1, 12, "最多可输入12个字")
                .setPositiveText("确认")
                .setIconWidth(AndroidUtils.dp2px(64f))
                .setIconHeight(AndroidUtils.dp2px(73f))
                .show();
    }

    private void submitToMoment(){
        // The helper has to receive the event before the chooser opens, so that the resulting post
        // is tied to it.
        momentHelper.setFirstEvent(currentEvent);
        momentHelper.openPostChooser(PostMomentHelper.defaultPostTypes());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data are forwarded to the helper.
        if (Activity.RESULT_OK == resultCode && data != null)
            momentHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the host activity's options menu whenever this fragment comes back or is shown
        // again. The hidden-change path checks for a null activity first.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }
}
