/*
 * Screen listing the user's babies from BabyManager, with the count shown in the title. Tapping a
 * row whose baby is editable opens BabyProfileActivity with its baby_id. A BabySelectEvent posted
 * on EventBus opens a confirmation dialog whose negative button calls BabyManager.deleteBaby. A
 * BabyChangeEvent refreshes the title and the rows. The activity is registered with EventBus from
 * onCreate to onDestroy.
 */
package com.obterel.yuerbao.time.baby;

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
import com.obterel.yuerbao.babymanager.event.BabyChangeEvent;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.dialog.YBDialog;
import com.obterel.yuerbao.dialog.YBDialogAction;
import com.obterel.yuerbao.time.baby.adapter.BabyListAdapter;
import com.obterel.yuerbao.time.baby.event.BabySelectEvent;
import com.obterel.yuerbao.tool.R;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.AdapterDividerItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 *Description 宝宝设置入口
 */
@Router(value = {"yb/tool/manager_baby"}, bundleName = "Tool", login = true)
@AnalysePage(pageName = "管理宝宝")
public class BabyManagerActivity extends SwipeBackActivity {

    private RecyclerView recyclerView;
    private BabyListAdapter adapter;
    // Only the most recently built dialog is kept here, so the change handler can close it.
    private YBDialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_activity_manager_baby);
        setCenterTitle("管理宝宝" + "(" + BabyManager.getInstance().getBabies().size() + ")");
        initViews();
        // Registration comes after initViews because both handlers use the adapter, which must
        // exist before any event is delivered.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new AdapterDividerItemDecoration(mContext, R.drawable.divider_horizontal));
        // The adapter receives the list returned at this point; later changes only call
        // notifyDataSetChanged and never pass it a new list.
        adapter = new BabyListAdapter(mContext, BabyManager.getInstance().getBabies(), true);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View item, int position) {
                Baby baby = adapter.getItems().get(position);
                // Taps on rows that are not editable do nothing.
                if (baby.editable) {
                    Intent intent = new Intent(BabyManagerActivity.this, BabyProfileActivity.class);
                    intent.putExtra("baby_id", baby.babyId);
                    startActivity(intent);
                }

            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BabyChangeEvent event) {
        setCenterTitle("管理宝宝" + "(" + BabyManager.getInstance().getBabies().size() + ")");
        adapter.notifyDataSetChanged();
        // Only a change event of type 1 closes a dialog that is still showing; other types just
        // refresh the list.
        if (event.type == 1) {
            if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BabySelectEvent event) {
        showDeleteDialog(event.babyId);
    }

    private void showDeleteDialog(final long babyId) {
        // The event may arrive while the activity is finishing, and a dialog cannot be shown on a
        // destroyed window.
        if (AndroidUtils.isActivityDestroyed(this))
            return;

        final Baby babyInfo = BabyManager.getInstance().findBaby(babyId);
        if (babyInfo == null) {
            // 辨别不出是哪个宝宝
            ToastUtils.showToastById(R.string.baby_not_exist);
            // An unknown id means the cached list is out of step, so a reload is started after
            // telling the user.
            BabyManager.getInstance().reloadBabies();
            return;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.time_dialog_delete_baby, null);
        final ImageView ivBabyFlag = (ImageView) view.findViewById(R.id.iv_baby_flag);
        //设置标签
        if (babyInfo.isNew) {
            ivBabyFlag.setVisibility(View.VISIBLE);
            ivBabyFlag.setImageResource(R.drawable.shequ_ic_add_new);
        } else if (babyInfo.hasPermission("can_show_love_star")) {
            ivBabyFlag.setVisibility(View.VISIBLE);
            ivBabyFlag.setImageResource(R.drawable.social_ic_love_my);
        } else {
            ivBabyFlag.setVisibility(View.GONE);
        }

        TextView nameView = (TextView) view.findViewById(R.id.tv_baby_name);
        nameView.setText(babyInfo.name);
        TextView tvNumView = (TextView) view.findViewById(R.id.tv_message);
        // This permission selects the wording for both the message and the buttons: "delete"
        // wording when it is present, "unfollow" wording when it is not.
        if (babyInfo.hasPermission("can_show_manager_text")) {
            tvNumView.setText(getResources().getString(R.string.baby_delete_msg, babyInfo.name, babyInfo.count));
        } else {
            tvNumView.setText(getResources().getString(R.string.baby_unfollow_msg, babyInfo.name));
        }

        // Only the negative button has a listener, so it is the confirming action, while the
        // positive text reads as keeping the baby.
        deleteDialog = new YBDialog.Builder(mContext)
                .setTitle(babyInfo.desc)
                .setOvalIcon()
                .setCustomView(view)
                .setPositiveText(babyInfo.hasPermission("can_show_manager_text") ? R.string.baby_not_delete : R.string.baby_continue_follow)
                .setNegativeText(babyInfo.hasPermission("can_show_manager_text") ? R.string.baby_sure_delete : R.string.baby_cancel_follow)
                .setNegativeListener(new YBDialog.ActionListener() {
                    @Override
                    public void onAction(YBDialog dialog, YBDialogAction which) {
                        BabyManager.getInstance().deleteBaby(babyId);
                    }
                }).build();
        deleteDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate, so no events reach a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }


}
