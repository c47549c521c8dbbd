/*
 * Shows the user's babies in a list and routes the chosen one either back to a calling editor or
 * on to the publish page. onCreate fills the list from BabyManager's cached babies; the empty
 * view's retry hook fetches the list from the network, and both paths go through showBabies, which
 * drops babies that fail isValid. A tap, or a filtered list of exactly one baby, either returns
 * the id as a result or calls selectBaby. selectBaby opens publishing directly when the baby is
 * already current, and otherwise a later BabyEvent of type 2 on the EventBus leads to the same
 * openPublish.
 */
package com.obterel.yuerbao.tool.time.post.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.event.BabyEvent;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.babymanager.model.BabyList;
import com.obterel.yuerbao.hybrid.HybridRouter;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.time.baby.adapter.BabyManagerAdapter;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter.OnItemClickListener;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.DividerDecoration;
import com.valsaro.android.widget.EmptyView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@PageName(value = "选择宝宝")
@Router(bundleName = "Tool", value = {"yb/tool/choose_baby_to_publish"})
public class ChooseBabyActivity extends BaseActivity {
    // When this static field is set and PatchProxy.isSupport accepts the call, each method hands
    // its arguments to PatchProxy and skips its own body; the inner classes follow the same
    // pattern with their own fields.
    public static ChangeQuickRedirect changeQuickRedirect;
    private BabyManagerAdapter adapter;
    // Read once in onCreate from the come_from_edit_moment_activity extra; when true, choosing a
    // baby returns its id to the caller instead of opening the publish page.
    private boolean comeFromEditMoment;
    // Empty or error view whose retry listener reloads the list, and whose click listener is
    // replaced according to the last load outcome.
    private EmptyView emptyView;

    class CancelClickListener implements View.OnClickListener {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onClick(View view) {
            if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 3328)) {
                PatchProxy.accessDispatchVoid(new Object[]{view}, this, changeQuickRedirect, false, 3328);
            } else {
                ChooseBabyActivity.this.finish();
            }
        }
    }

    // Ignores positions outside the current adapter data, so a click that arrives after the list
    // has been cleared or shrunk does nothing.
    class BabyItemClickListener implements OnItemClickListener {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onItemClick(View view, int position) {
            if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{view, new Integer(position)}, this, changeQuickRedirect, false, 3329)) {
                PatchProxy.accessDispatchVoid(new Object[]{view, new Integer(position)}, this, changeQuickRedirect, false, 3329);
                return;
            }
            List<Baby> data = ChooseBabyActivity.this.adapter.getData();
            if (!CollectionUtils.isEmpty(data) && position < data.size()) {
                if (ChooseBabyActivity.this.comeFromEditMoment) {
                    Intent intent = new Intent();
                    intent.putExtra("select_baby_id", ((Baby) data.get(position)).id);
                    // -1 is Activity.RESULT_OK, and the id goes in the same select_baby_id extra
                    // that onCreate reads for preselection.
                    ChooseBabyActivity.this.setResult(-1, intent);
                    ChooseBabyActivity.this.finish();
                    return;
                }
                ChooseBabyActivity.this.selectBaby(((Baby) data.get(position)).id);
            }
        }
    }

    // Reloads babies from the network when the empty view asks for a retry; the result is only
    // shown if the activity is still alive.
    class BabyListRetryListener implements EmptyView.OnRetryListener {
        public static ChangeQuickRedirect changeQuickRedirect;

        class BabyListCallback extends NetCallback<BabyList> {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onSuccess(BabyList result) {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 3332)) {
                    PatchProxy.accessDispatchVoid(new Object[]{result}, this, changeQuickRedirect, false, 3332);
                } else if (!ChooseBabyActivity.this.isFinishing()) {
                    if (result.isSuccess()) {
                        // The old rows are cleared before showBabies sets the fresh filtered list.
                        ChooseBabyActivity.this.adapter.clear();
                        ChooseBabyActivity.this.showBabies(result.getList());
                        return;
                    }
                    // On an unsuccessful response the server message is shown and the empty view
                    // stays in its error state with a new click handler.
                    ToastUtils.show(result.mMessage);
                    ChooseBabyActivity.this.emptyView.setRetryClickListener(new ErrorRetryClickListener());
                }
            }

            class ErrorRetryClickListener implements View.OnClickListener {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(View view) {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 3330)) {
                        PatchProxy.accessDispatchVoid(new Object[]{view}, this, changeQuickRedirect, false, 3330);
                    } else {
                        ChooseBabyActivity.this.emptyView.hide();
                    }
                }
            }

            @Override
            public void onFailure(Exception exception) {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{exception}, this, changeQuickRedirect, false, 3333)) {
                    PatchProxy.accessDispatchVoid(new Object[]{exception}, this, changeQuickRedirect, false, 3333);
                } else {
                    // A network failure shows no message; it only swaps the empty view's click
                    // handler.
                    ChooseBabyActivity.this.emptyView.setRetryClickListener(new FailureRetryClickListener());
                }
            }

            class FailureRetryClickListener implements View.OnClickListener {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(View view) {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 3331)) {
                        PatchProxy.accessDispatchVoid(new Object[]{view}, this, changeQuickRedirect, false, 3331);
                    } else {
                        ChooseBabyActivity.this.emptyView.hide();
                    }
                }
            }

            @Override
            public void onComplete() {
            }
        }

        @Override
        public void onRetry() {
            if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3334)) {
                PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 3334);
            } else {
                // Each retry starts a new request with a fresh callback, so repeated retries can
                // have several requests in flight.
                BabyManager.getInstance().getBabyList(new BabyListCallback());
            }
        }

        @Override
        public void onCancel() {
        }
    }

    class NoDataRetryClickListener implements View.OnClickListener {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onClick(View view) {
            if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 3335)) {
                PatchProxy.accessDispatchVoid(new Object[]{view}, this, changeQuickRedirect, false, 3335);
            } else {
                ChooseBabyActivity.this.emptyView.hide();
            }
        }
    }

    // Delivered on the main thread because openPublish starts navigation; registration happens at
    // the end of onCreate and ends in onDestroy.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BabyEvent event) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{event}, this, changeQuickRedirect, false, 3337)) {
            PatchProxy.accessDispatchVoid(new Object[]{event}, this, changeQuickRedirect, false, 3337);
        } else if (event.type == 2) {
            openPublish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 3336)) {
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 3336);
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(ToolResources.Layout.time_activity_choose_baby);
        setToolbarTitle("请选择一个宝宝");
        // The toolbar's back arrow is removed, leaving the cancel text view wired below as the way
        // to close the screen.
        if (this.toolbar != null) {
            this.toolbar.setNavigationIcon(null);
        }
        findViewById(ToolResources.Id.tv_toolbar_cancel).setOnClickListener(new CancelClickListener());
        RecyclerView rcyChooseBaby = (RecyclerView) findViewById(ToolResources.Id.rcy_choose_baby);
        rcyChooseBaby.setLayoutManager(new LinearLayoutManager(this));
        rcyChooseBaby.addItemDecoration(new DividerDecoration(this, ToolResources.Drawable2.divider_horizontal_f2f2f2_1px));
        // The adapter starts with no data; rows arrive later through setData in showBabies.
        this.adapter = new BabyManagerAdapter(this, null, false, false);
        // Must be read before showBabies runs further down, because the single-baby shortcut in
        // showBabies depends on it.
        this.comeFromEditMoment = getIntent().getBooleanExtra("come_from_edit_moment_activity", false);
        if (this.comeFromEditMoment) {
            this.adapter.setSelectable(true);
            // Marks the baby already chosen in the editor; when the extra is missing the id
            // defaults to 0.
            this.adapter.setSelectedBabyId(getIntent().getLongExtra("select_baby_id", 0));
        }
        rcyChooseBaby.setAdapter(this.adapter);
        this.adapter.setOnItemClickListener(new BabyItemClickListener());
        this.emptyView = (EmptyView) findViewById(ToolResources.Id.ev_choose_baby);
        this.emptyView.setOnRetryListener(new BabyListRetryListener());
        List<Baby> babies = BabyManager.getInstance().getCachedBabies();
        // With no cached babies nothing is listed here and the empty view's hide is called
        // instead, leaving loading to the retry path.
        if (CollectionUtils.isEmpty(babies)) {
            this.emptyView.hide();
        } else {
            showBabies(babies);
        }
        // Registered after the initial showBabies call, so a single-baby shortcut that finishes
        // the activity still registers here and unregisters in onDestroy.
        EventBus.getDefault().register(this);
    }

    // Shared by the cache path in onCreate and the network path in BabyListCallback, so both apply
    // the same filtering and shortcuts.
    private void showBabies(List<Baby> babies) {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{babies}, this, changeQuickRedirect, false, 3338)) {
            List<Baby> publishBabies = filterPublishable(babies);
            this.adapter.setData(publishBabies);
            // If filtering leaves nothing, for example three babies that all fail isValid, the
            // user is told posting is not allowed and the screen closes.
            if (CollectionUtils.isEmpty(publishBabies)) {
                this.emptyView.setRetryClickListener(ToolResources.Strings.yb_no_data, -1, new NoDataRetryClickListener());
                ToastUtils.show(ToolResources.Strings.permission_post_moment_not_allow);
                finish();
                return;
            }
            // 8 is View.GONE, hiding the empty view so the list shows.
            this.emptyView.setVisibility(8);
            // With only one baby to choose from, pick it right away
            if (publishBabies.size() == 1) {
                // In edit mode the only baby is returned to the caller at once, with RESULT_OK,
                // without showing the list.
                if (this.comeFromEditMoment) {
                    Intent intent = new Intent();
                    intent.putExtra("select_baby_id", ((Baby) publishBabies.get(0)).id);
                    setResult(-1, intent);
                    finish();
                    return;
                }
                // Outside edit mode the only baby goes through the same selection as a tap, which
                // may open publishing before the list is seen.
                selectBaby(((Baby) publishBabies.get(0)).id);
                return;
            }
            // Two or more babies stay listed and wait for a tap.
            return;
        }
        PatchProxy.accessDispatchVoid(new Object[]{babies}, this, changeQuickRedirect, false, 3338);
    }

    // When babyId already equals the current baby, publishing opens at once; otherwise the manager
    // is asked to switch, and openPublish then runs only if a BabyEvent of type 2 arrives.
    private void selectBaby(long babyId) {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{new Long(babyId)}, this, changeQuickRedirect, false, 3339)) {
            if (BabyManager.getInstance().getCurrentBaby().id == babyId) {
                openPublish();
            } else {
                BabyManager.getInstance().selectBaby(babyId);
            }
        } else {
            PatchProxy.accessDispatchVoid(new Object[]{new Long(babyId)}, this, changeQuickRedirect, false, 3339);
        }
    }

    private void openPublish() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3340)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 3340);
        } else if (!this.comeFromEditMoment) {
            HybridRouter.open("minebex://yb/tool/publish", this);
        }
    }

    // Returns a new list holding the babies that pass isValid, in their original order; null or
    // empty input gives an empty list, and the caller's list is left unchanged.
    private List<Baby> filterPublishable(List<Baby> babies) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{babies}, this, changeQuickRedirect, false, 3341)) {
            return (List) PatchProxy.accessDispatch(new Object[]{babies}, this, changeQuickRedirect, false, 3341);
        }
        List<Baby> publishBabies = new ArrayList<>();
        if (CollectionUtils.isEmpty(babies)) {
            return publishBabies;
        }
        // Items are removed from this copy through the iterator, never from the list that was
        // passed in.
        publishBabies.addAll(babies);
        Iterator it = publishBabies.iterator();
        while (it.hasNext()) {
            if (!((Baby) it.next()).isValid()) {
                it.remove();
            }
        }
        return publishBabies;
    }

    @Override
    protected void onDestroy() {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3342)) {
            super.onDestroy();
            // Unregisters after super.onDestroy so no further BabyEvent can reach this destroyed
            // activity.
            EventBus.getDefault().unregister(this);
            return;
        }
        PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 3342);
    }
}
