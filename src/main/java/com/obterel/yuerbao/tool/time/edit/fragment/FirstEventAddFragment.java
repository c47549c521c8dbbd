/*
 * Shows a three-column grid of "first time" events loaded in a single request, lets the user pick
 * one, and then acts according to the "from_where" argument: 2 opens the image picker, 3 hands a
 * FirstEventEvent to EventBus.a().c and closes the activity, and 4 starts the post editor.
 * onCreateView reads the preselected event id, the mode and a custom name for event id 1 before it
 * starts the load. The load callback applies that name and preselection and records currentEvent
 * and selectedPosition, which the click listener then uses to keep one row selected. Tapping event
 * id 1 first asks for a name in a dialog, and the action runs only after valid input. currentEvent
 * survives state saving and is passed along with the picker and post-editor results.
 */
package com.obterel.yuerbao.tool.time.edit.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterel.yuerbao.dialog.InputDialog;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.time.edit.adapter.EventAdapter;
import com.obterel.yuerbao.tool.time.edit.model.MomentAddEventList;
import com.obterel.yuerbao.tool.time.edit.model.MomentAddFirstEvent;
import com.obterel.yuerbao.tool.time.edit.request.MomentAddEventGetRequest;
import com.obterel.yuerbao.tool.time.event.FirstEventEvent;
import com.obterel.yuerbao.tool.time.post.helper.EventPostHelper;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.adapter.BaseListAdapter;
import com.valsaro.android.base.adapter.BaseRecyclerViewAdapter;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.frame.FrameFragment;
import com.valsaro.android.frame.viewstrategy.RecyclerViewStrategy;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.utils.UiUtils;
import com.valsaro.android.widget.SpaceItemDecoration;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

@PageName(value = "添加第一次")
public class FirstEventAddFragment extends FrameFragment {
    /**
     * Robust hot-fix hook. Each method's guard hands the call to PatchProxy and skips its own body
     * when an installed patch supports that method.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Mode taken from the "from_where" argument, default 2. Values 2, 3 and 4 trigger an action
     * after a selection; any other value only changes the highlighted row.
     */
    private int fromWhere;
    private EventAdapter eventAdapter;
    /**
     * Event last tapped or preselected. It is saved in onSaveInstanceState and passed to the
     * image-post and post-editor helpers.
     */
    private MomentAddFirstEvent currentEvent;
    private final String currentEventKey = "key_of_current_event";
    /**
     * Event id to preselect when the list arrives, or -1 when the argument is missing.
     */
    private int selectEventId;
    /**
     * Name that overrides event id 1's server name when the list loads, and that pre-fills the
     * naming dialog. It is only set from the arguments and is never updated by the dialog.
     */
    private String customEventName;
    /**
     * Adapter index of the selected row, -1 before any selection. The click handler uses it to
     * clear the previous row before selecting another.
     */
    private int selectedPosition = -1;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{outState}, this, changeQuickRedirect, false, 2791)) {
            PatchProxy.accessDispatchVoid(new Object[]{outState}, this, changeQuickRedirect, false, 2791);
            return;
        }
        // Nothing is written while no event is chosen, so after recreation currentEvent stays
        // null.
        if (this.currentEvent != null) {
            outState.putParcelable("key_of_current_event", this.currentEvent);
        }
        super.onSaveInstanceState(outState);
    }

    public static FirstEventAddFragment newInstance(Bundle data) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{data}, null, changeQuickRedirect, true, 2792)) {
            return (FirstEventAddFragment) PatchProxy.accessDispatch(new Object[]{data}, null, changeQuickRedirect, true, 2792);
        }
        FirstEventAddFragment firstEventFragment = new FirstEventAddFragment();
        // Adds the analytics target to the caller's bundle itself before attaching it, so data
        // must not be null.
        data.putString("analyse_target", "yb/time/baby_first");
        firstEventFragment.setArguments(data);
        return firstEventFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 2793)) {
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 2793);
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle data = getArguments();
        // Arguments must be read before retryLoad, because the load callback compares against
        // selectEventId and customEventName.
        this.selectEventId = data.getInt("select_event_id", -1);
        this.fromWhere = data.getInt("from_where", 2);
        this.customEventName = data.getString("event_custom_name");
        retryLoad();
        // Restores the event saved in onSaveInstanceState, so picker and post-editor results that
        // arrive after recreation still have an event to post.
        if (savedInstanceState != null) {
            MomentAddFirstEvent event = (MomentAddFirstEvent) savedInstanceState.getParcelable("key_of_current_event");
            if (event != null) {
                this.currentEvent = event;
            }
        }
        return view;
    }

    @Override
    protected ViewStrategy createViewStrategy() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2794)) {
            return (ViewStrategy) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2794);
        }
        return new RecyclerViewStrategy<MomentAddFirstEvent, MomentAddEventList>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            protected BaseApiRequest<MomentAddEventList> createRequest(int page) {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(page)}, this, changeQuickRedirect, false, 2785)) {
                    return (BaseApiRequest) PatchProxy.accessDispatch(new Object[]{new Integer(page)}, this, changeQuickRedirect, false, 2785);
                }
                return new MomentAddEventGetRequest();
            }

            @Override
            protected NetCallback<MomentAddEventList> createRequestCallback() {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2786)) {
                    return (NetCallback) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2786);
                }
                return new NetCallback<MomentAddEventList>() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onSuccess(MomentAddEventList momentAddEventList) {
                        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{momentAddEventList}, this, changeQuickRedirect, false, 2783)) {
                            PatchProxy.accessDispatchVoid(new Object[]{momentAddEventList}, this, changeQuickRedirect, false, 2783);
                        } else if (momentAddEventList.isSuccess() && !CollectionUtils.isEmpty(momentAddEventList.getList())) {
                            // Turns off further paging, because the single response holds every
                            // event.
                            hasMore = false;
                            // Clears the old rows so a repeated load does not duplicate them.
                            FirstEventAddFragment.this.eventAdapter.clear();
                            // Items are edited in place before they are added. Example: with
                            // selectEventId 5 at index 2, currentEvent becomes that item, it is
                            // marked selected and selectedPosition becomes 2. If several items
                            // share the id, all of them are marked, but because the loop runs
                            // backwards the lowest index wins for currentEvent and
                            // selectedPosition.
                            for (int i = momentAddEventList.getList().size() - 1; i >= 0; i--) {
                                // An empty or missing custom name keeps the server's name for
                                // event id 1.
                                if (!TextUtils.isEmpty(FirstEventAddFragment.this.customEventName) && momentAddEventList.mEventList.get(i).eventId == 1) {
                                    momentAddEventList.mEventList.get(i).eventName = FirstEventAddFragment.this.customEventName;
                                }
                                if (FirstEventAddFragment.this.selectEventId == momentAddEventList.mEventList.get(i).eventId) {
                                    FirstEventAddFragment.this.currentEvent = momentAddEventList.mEventList.get(i);
                                    momentAddEventList.mEventList.get(i).setSelected(true);
                                    FirstEventAddFragment.this.selectedPosition = i;
                                }
                            }
                            FirstEventAddFragment.this.eventAdapter.addAll(momentAddEventList.getList());
                        }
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
            protected BaseListAdapter<MomentAddFirstEvent> createAdapter() {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2787)) {
                    return (BaseListAdapter) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2787);
                }
                // Created here and stored in the field, because the load callback and the naming
                // dialog reach the rows through eventAdapter.
                FirstEventAddFragment.this.eventAdapter = new EventAdapter(FirstEventAddFragment.this.getActivity());
                FirstEventAddFragment.this.eventAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onItemClick(View view, int position) {
                        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{view, new Integer(position)}, this, changeQuickRedirect, false, 2784)) {
                            PatchProxy.accessDispatchVoid(new Object[]{view, new Integer(position)}, this, changeQuickRedirect, false, 2784);
                            return;
                        }
                        FirstEventAddFragment.this.currentEvent = (MomentAddFirstEvent) FirstEventAddFragment.this.eventAdapter.getData().get(position);
                        if (FirstEventAddFragment.this.currentEvent != null) {
                            // Event id 1 is the user-defined event whose name is entered in a dialog
                            if (FirstEventAddFragment.this.currentEvent.eventId == 1) {
                                // The custom event is always marked selected, never toggled, and
                                // the previous row is cleared. The mode action is deferred to the
                                // dialog's confirm. If the dialog is left without valid input, the
                                // row stays highlighted and nothing else happens.
                                FirstEventAddFragment.this.currentEvent.setSelected(true);
                                FirstEventAddFragment.this.eventAdapter.notifyItemChanged(position);
                                if (FirstEventAddFragment.this.selectedPosition >= 0 && FirstEventAddFragment.this.selectedPosition != position) {
                                    ((MomentAddFirstEvent) FirstEventAddFragment.this.eventAdapter.getData().get(FirstEventAddFragment.this.selectedPosition)).setSelected(false);
                                    FirstEventAddFragment.this.eventAdapter.notifyItemChanged(FirstEventAddFragment.this.selectedPosition);
                                }
                                FirstEventAddFragment.this.showCustomNameDialog();
                            } else {
                                // Tapping a different row moves the highlight to it, and tapping
                                // the same row toggles it. Example in mode 2: with row 1 selected,
                                // tapping row 4 clears row 1, selects row 4 and opens the picker.
                                // Tapping row 4 again only deselects it.
                                if (FirstEventAddFragment.this.selectedPosition != position) {
                                    if (FirstEventAddFragment.this.selectedPosition >= 0) {
                                        ((MomentAddFirstEvent) FirstEventAddFragment.this.eventAdapter.getData().get(FirstEventAddFragment.this.selectedPosition)).setSelected(false);
                                        FirstEventAddFragment.this.eventAdapter.notifyItemChanged(FirstEventAddFragment.this.selectedPosition);
                                    }
                                    FirstEventAddFragment.this.currentEvent.setSelected(true);
                                    FirstEventAddFragment.this.eventAdapter.notifyItemChanged(position);
                                } else {
                                    FirstEventAddFragment.this.currentEvent.setSelected(!FirstEventAddFragment.this.currentEvent.isSelected());
                                    FirstEventAddFragment.this.eventAdapter.notifyItemChanged(position);
                                }
                                // A deselect triggers an action only in mode 3, where the
                                // now-unselected event is still posted but the activity stays
                                // open.
                                if (!FirstEventAddFragment.this.currentEvent.isSelected()) {
                                    if (FirstEventAddFragment.this.fromWhere == 3) {
                                        EventBus.a().c(new FirstEventEvent(FirstEventAddFragment.this.currentEvent));
                                    }
                                } else if (FirstEventAddFragment.this.fromWhere == 2) {
                                    FirstEventAddFragment.this.openImagePicker();
                                } else if (FirstEventAddFragment.this.fromWhere == 3) {
                                    EventBus.a().c(new FirstEventEvent(FirstEventAddFragment.this.currentEvent));
                                    FirstEventAddFragment.this.getActivity().finish();
                                } else if (FirstEventAddFragment.this.fromWhere == 4) {
                                    FirstEventAddFragment.this.goToPostEditor();
                                }
                            }
                            // Stored even when the row was just toggled off, so the next tap on
                            // that row takes the toggle branch and turns it back on.
                            FirstEventAddFragment.this.selectedPosition = position;
                        }
                    }
                });
                return FirstEventAddFragment.this.eventAdapter;
            }

            @Override
            protected RecyclerView.LayoutManager createLayoutManager() {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2789)) {
                    return (RecyclerView.LayoutManager) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2789);
                }
                // Sets the 12dp item spacing and turns off pull-to-refresh. The 3 is the column
                // count and 1 is vertical orientation, unreversed.
                recyclerView.addItemDecoration(new SpaceItemDecoration(UiUtils.dip2px(12.0f), false));
                setRefreshEnabled(false);
                return new GridLayoutManager(FirstEventAddFragment.this.getActivity(), 3, 1, false);
            }

            @Override
            public View createView(LayoutInflater inflater, ViewGroup container) {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{inflater, container}, this, changeQuickRedirect, false, 2788)) {
                    return (View) PatchProxy.accessDispatch(new Object[]{inflater, container}, this, changeQuickRedirect, false, 2788);
                }
                View view = super.createView(inflater, container);
                // The 12dp padding on every side, together with clipToPadding false, lets rows
                // scroll through the padding instead of being cut off at it.
                view.setBackgroundColor(Color.parseColor("#ffffff"));
                recyclerView.setClipToPadding(false);
                recyclerView.setPadding(UiUtils.dip2px(12.0f), UiUtils.dip2px(12.0f), UiUtils.dip2px(12.0f), UiUtils.dip2px(12.0f));
                return view;
            }
        };
    }

    private void showCustomNameDialog() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2795)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2795);
        } else if (getActivity() != null && !getActivity().isFinishing()) {
            // Pre-fills the argument name, not any name entered earlier in this session.
            new InputDialog.Builder(getActivity()).setTitle((CharSequence) getString(R.string.custom)).setIcon(R.drawable.shequ_img_grow_popup_bear).setInput(getString(R.string.input_first_time), this.customEventName, new InputDialog.OnInputListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onInput(InputDialog dialog, CharSequence input) {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{dialog, input}, this, changeQuickRedirect, false, 2790)) {
                        PatchProxy.accessDispatchVoid(new Object[]{dialog, input}, this, changeQuickRedirect, false, 2790);
                    } else if (TextUtils.isEmpty(input) || TextUtils.isEmpty(input.toString().trim())) {
                        ToastUtils.showToast(R.string.please_input_first_time);
                    } else {
                        // The trimmed name goes into currentEvent and into the id-1 row, searched
                        // from the end. The loop stops at the first match, so only one row is
                        // renamed and redrawn.
                        FirstEventAddFragment.this.currentEvent.eventName = input.toString().trim();
                        for (int i = FirstEventAddFragment.this.eventAdapter.getData().size() - 1; i >= 0; i--) {
                            if (((MomentAddFirstEvent) FirstEventAddFragment.this.eventAdapter.getData().get(i)).eventId == 1) {
                                ((MomentAddFirstEvent) FirstEventAddFragment.this.eventAdapter.getData().get(i)).eventName = FirstEventAddFragment.this.currentEvent.eventName;
                                FirstEventAddFragment.this.eventAdapter.notifyItemChanged(i);
                                break;
                            }
                        }
                        // Same mode dispatch as for a selected regular event in the click handler.
                        if (FirstEventAddFragment.this.fromWhere == 2) {
                            FirstEventAddFragment.this.openImagePicker();
                        } else if (FirstEventAddFragment.this.fromWhere == 3) {
                            EventBus.a().c(new FirstEventEvent(FirstEventAddFragment.this.currentEvent));
                            FirstEventAddFragment.this.getActivity().finish();
                        } else if (FirstEventAddFragment.this.fromWhere == 4) {
                            FirstEventAddFragment.this.goToPostEditor();
                        }
                    }
                }
            }).setInputLength(1, 12, "最多可输入12个字").setPositiveText("确认").show();
        }
    }

    private void goToPostEditor() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2796)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2796);
        } else {
            // Opens the post editor with request code 20. Its result comes back through
            // onActivityResult and is handed to EventPostHelper.onActivityResult.
            EventPostHelper.startPostEditor(this, 20, this.currentEvent, EventPostHelper.getDefaultOptions());
        }
    }

    private void openImagePicker() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2797)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2797);
            return;
        }
        try {
            // Picker intent limited to this app's package, allowing up to 20 images with none
            // preselected. If no activity matches, the exception is caught and a toast is shown
            // instead of a crash.
            Intent intent = new Intent("com.valsaro.android.action.pick");
            intent.putExtra("com.valsaro.android.multiSelect", true);
            intent.putExtra("com.valsaro.android.hasSelect", 0);
            intent.putExtra("com.valsaro.android.maxCount", 20);
            intent.putExtra("com.valsaro.android.uimode", 1);
            intent.putExtra("com.valsaro.android.detectFace", true);
            intent.setPackage(getActivity().getPackageName());
            startActivityForResult(intent, 101);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showToast("页面跳转失败");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, changeQuickRedirect, false, 2798)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, changeQuickRedirect, false, 2798);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result (-1) for request 101 with data and at least one path starts an image
        // post for currentEvent.
        if (-1 == resultCode && data != null && requestCode == 101) {
            ArrayList<String> paths = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
            if (!CollectionUtils.isEmpty(paths)) {
                EventPostHelper.postWithImages(getActivity(), paths, this.currentEvent);
            }
        }
        // Every result, including request 101 and cancelled ones, is also forwarded to
        // EventPostHelper together with currentEvent.
        EventPostHelper.onActivityResult(requestCode, resultCode, data, this, null, this.currentEvent);
    }

    @Override
    public void onResume() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2799)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2799);
            return;
        }
        super.onResume();
        // Makes the host activity rebuild its options menu when this page returns. onHiddenChanged
        // does the same when the fragment is shown or hidden.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Boolean(hidden)}, this, changeQuickRedirect, false, 2800)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Boolean(hidden)}, this, changeQuickRedirect, false, 2800);
            return;
        }
        super.onHiddenChanged(hidden);
        Activity activity = getActivity();
        // getActivity() can be null after detach, hence the check here, unlike in onResume.
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }
}
