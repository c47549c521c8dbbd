/*
 * Lists the signed-in user's babies from the shared BabyManager singleton and keeps the list in
 * step with it through EventBus. A row tap opens a baby's profile when that baby allows it. A
 * BabyTitleEvent opens a delete or unfollow confirmation for the baby it names. Confirming hands
 * the deletion to BabyManager, and the BabyEvent that follows refreshes the title count and the
 * list and can close the dialog. The activity registers with EventBus in onCreate and unregisters
 * in onDestroy.
 */
package com.obterel.yuerbao.tool.time.baby;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.event.BabyEvent;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.dialog.InputDialog;
import com.obterel.yuerbao.dialog.YBDialogAction;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.time.baby.adapter.BabyManagerAdapter;
import com.obterel.yuerbao.tool.time.baby.event.BabyTitleEvent;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter.OnItemClickListener;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.DividerItemDecoration;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Title: BabyManagerActivity
 * Description: 管理宝宝页面
 */
@PageName(value = "管理宝宝")
@Router(bundleName = "Tool", login = true, value = "yb/tool/manager_baby")
public class BabyManagerActivity extends BaseActivity {

    public static ChangeQuickRedirect changeQuickRedirect;
    private BabyManagerAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Kept as a field so a later BabyEvent can dismiss the dialog that is open.
     */
    private InputDialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState},this,changeQuickRedirect, false , 2458)){
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState},this,changeQuickRedirect, false , 2458);
        }else {

            super.onCreate(savedInstanceState);

            setContentView(R.layout.tool_activity_manager_baby);
            // The title shows the baby count, for example "管理宝宝(3)"; it is rebuilt on each
            // BabyEvent.
            setToolbarTitle("管理宝宝(" + BabyManager.getInstance().getBabies().size() + ")");

            setupRecyclerView();
            // Registration comes after setupRecyclerView because the event handlers use the
            // adapter, which would still be null before setup.
            EventBus.getDefault().register(this);
        }
    }

    private void setupRecyclerView() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0],this,changeQuickRedirect, false, 2459 )) {
            PatchProxy.accessDispatchVoid(new Object[0],this,changeQuickRedirect, false, 2459);
        }else {

            recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            recyclerView.addItemDecoration(new DividerItemDecoration(mActivity, R.drawable.divider_horizontal));

            // The adapter gets the manager's list only once, here; the event handler later calls
            // only notifyDataSetChanged and never passes a new list.
            adapter = new BabyManagerAdapter(mActivity, BabyManager.getInstance().getBabies(), true);
            recyclerView.setAdapter(adapter);

            adapter.setOnItemClickListener(new OnItemClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onItemClick(View v, int position) {
                    if (changeQuickRedirect != null
                            && PatchProxy.isSupport(new Object[]{v, position},this,changeQuickRedirect, false, 2456)) {
                        PatchProxy.accessDispatchVoid(new Object[]{v, position},this,changeQuickRedirect, false, 2456);
                    }else {

                        // The position indexes the adapter's own data; babies whose
                        // canEnterProfile is false ignore the tap.
                        Baby bi = (Baby) adapter.getData().get(position);
                        if (bi.canEnterProfile) {
                            Intent intent = new Intent(BabyManagerActivity.this, BabyProfileActivity.class);
                            intent.putExtra("baby_id", bi.babyId);
                            startActivity(intent);
                        }
                    }
                }

            });
        }
    }

    /**
     * Runs on the main thread for every BabyEvent, so the title count and the rows are refreshed
     * whatever the event type; only type 1 also closes an open delete dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BabyEvent event) {

        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{event},this,changeQuickRedirect, false, 2460 )) {
            PatchProxy.accessDispatchVoid(new Object[]{event},this,changeQuickRedirect, false, 2460);
        }else {

            setToolbarTitle("管理宝宝(" + BabyManager.getInstance().getBabies().size() + ")");
            adapter.notifyDataSetChanged();
            if(event.type == 1 && deleteDialog != null && deleteDialog.isShowing())
                deleteDialog.dismiss();
        }
    }

    /**
     * The event carries the id of the baby whose confirmation dialog should open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BabyTitleEvent event) {

        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{event},this,changeQuickRedirect, false, 2461)) {
            PatchProxy.accessDispatchVoid(new Object[]{event},this,changeQuickRedirect, false, 2461);
        }else {
            showDeleteDialog(event.babyId);
        }
    }

    /**
     * Builds and shows the confirmation for one baby, and stores it in deleteDialog for later
     * dismissal.
     */
    private void showDeleteDialog(final long babyId) {

        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{babyId},this,changeQuickRedirect, false, 2462)) {
            PatchProxy.accessDispatchVoid(new Object[]{babyId},this,changeQuickRedirect, false, 2462);
        }else {
            // Showing a dialog from a finishing activity would attach it to a window that is going
            // away, so the call is dropped.
            if (isFinishing())
                return;

            Baby bi = BabyManager.getInstance().getBaby(babyId);
            // An unknown id makes the manager reload its data instead of opening a dialog.
            if(bi == null){
                ToastUtils.showToast(R.string.baby_not_exist);
                BabyManager.getInstance().refresh();
            }else {
                View contentView = LayoutInflater.from(mActivity).inflate(R.layout.time_dialog_delete_baby, null);
                ImageView ivBabyFlag = (ImageView) contentView.findViewById(R.id.iv_baby_flag);
                // The badge checks isNew first, so a new baby shows the "new" icon even when the
                // love-star flag is also set.
                if (bi.isNew) {
                    ivBabyFlag.setVisibility(View.VISIBLE);
                    ivBabyFlag.setImageResource(R.drawable.shequ_ic_add_new);
                } else if (bi.hasFlag("can_show_love_star")) {
                    ivBabyFlag.setVisibility(View.VISIBLE);
                    ivBabyFlag.setImageResource(R.drawable.shequ_ic_add_love_red);
                } else {
                    ivBabyFlag.setVisibility(View.GONE);
                }

                TextView tvBabyName = (TextView) contentView.findViewById(R.id.tv_baby_name);
                tvBabyName.setText(bi.name);

                TextView tvMessage = (TextView) contentView.findViewById(R.id.tv_message);
                // With the "can_show_manager_text" flag the message includes the name and record
                // count and the buttons read as delete; without it the message and buttons read as
                // unfollow.
                if (bi.hasFlag("can_show_manager_text")) {
                    tvMessage.setText(getResources().getString(R.string.baby_delete_msg, bi.name, bi.recordCount));
                } else {
                    tvMessage.setText(getResources().getString(R.string.baby_unfollow_msg, bi.name));
                }

                deleteDialog = new InputDialog.InputDialogBuilder(mActivity)
                        .avatar(bi.avatar)
                        .circleAvatar()
                        .customView(contentView)
                        .negativeText(bi.hasFlag("can_show_manager_text") ? R.string.baby_not_delete : R.string.baby_continue_follow)
                        .positiveText(bi.hasFlag("can_show_manager_text") ? R.string.baby_sure_delete : R.string.baby_cancel_follow)
                        .onPositive(new InputDialog.YBDialogCallback() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void onClick(InputDialog dialog, YBDialogAction action) {

                                if (changeQuickRedirect != null
                                        && PatchProxy.isSupport(new Object[]{dialog, action},this,changeQuickRedirect, false, 2457 )) {
                                    PatchProxy.accessDispatchVoid(new Object[]{dialog, action},this,changeQuickRedirect, false, 2457);
                                }else {

                                    // Both wordings end in the same deleteBaby call; the dialog is
                                    // closed by the BabyEvent handler when an event of type 1
                                    // arrives.
                                    BabyManager.getInstance().deleteBaby(babyId);
                                }
                            }
                        })
                        .build();
                deleteDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {

        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[0],this,changeQuickRedirect, false, 2463)) {
            PatchProxy.accessDispatchVoid(new Object[0],this,changeQuickRedirect, false, 2463);
        }else {

            super.onDestroy();
            // Unregistering stops EventBus from keeping and calling this destroyed activity.
            EventBus.getDefault().unregister(this);
        }
    }
}
