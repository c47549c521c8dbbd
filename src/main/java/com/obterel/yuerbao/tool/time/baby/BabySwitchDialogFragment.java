/*
 * Lists the babies that BabyManager holds in a full-width window, pinned below the status bar and
 * dimmed behind. Picking a row makes that baby current and calls a(). The two buttons open
 * FollowOtherBabyActivity or BreedActivity and then call a(). The view build in a(...) sets up the
 * list and passes this fragment to an EventBus call, and h() passes it to another. It then calls
 * refreshBabies, so onBabyStateChanged, the @Subscribe method, can redraw the rows when states 3
 * or 5 arrive. Above five babies the list is capped at five 66dp rows plus 20dp.
 */
package com.obterel.yuerbao.tool.time.baby;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.event.BabyStateEvent;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.time.baby.adapter.BabySwitchAdapter;
import com.valsaro.android.adapter.BaseRecyclerAdapter;
import com.valsaro.android.decoration.HorizontalDividerDecoration;
import com.valsaro.android.fragment.BaseDialogFragment;
import com.valsaro.android.utils.DensityUtils;
import com.valsaro.android.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BabySwitchDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private BabySwitchAdapter adapter;

    public static BabySwitchDialogFragment newInstance() {
        BabySwitchDialogFragment instance = new BabySwitchDialogFragment();
        instance.a(STYLE_NO_TITLE, com.obterel.yuerbao.R.style.AppTheme_NoActionBar_Dialog);
        return instance;
    }

    @Override
    public void w() {
        super.w();
        WindowManager.LayoutParams params = c().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0.8f;
        // With gravity TOP, a y offset equal to the status bar height places the window just under
        // the status bar, not behind it.
        params.y = ScreenUtils.getStatusBarHeight();
        params.gravity = Gravity.TOP;
        // OR-ing keeps the flags already set and adds dimming, which the 0.8 dimAmount needs in
        // order to take effect.
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        c().getWindow().setAttributes(params);
        c().setCanceledOnTouchOutside(true);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        c().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.tool_dialog_switch_baby, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(l()));
        recyclerView.addItemDecoration(
                new HorizontalDividerDecoration(l(),
                        R.drawable.divider_horizontal));
        adapter = new BabySwitchAdapter(this, BabyManager.getInstance().getBabies());
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // The position must be inside the adapter's current data; the chosen baby's id
                // goes to BabyManager before a() is called.
                BabyManager.getInstance().setCurrentBaby(adapter.getData().get(position).id);
                BabySwitchDialogFragment.this.a();
            }
        });
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.follow_other_baby).setOnClickListener(this);
        view.findViewById(R.id.add_my_baby).setOnClickListener(this);
        // For example, when dp2px(66) returns 198 and dp2px(20) returns 60, six or more babies fix
        // the list at 198 × 5 + 60 = 1050 px. Five or fewer keep the layout's own height.
        if(adapter.getData().size() > 5) {
            recyclerView.getLayoutParams().height = DensityUtils.dp2px(66) * 5 + DensityUtils.dp2px(20);
        }
        EventBus.getDefault().a(this);
        // Called after the adapter is built, so its results reach the rows only through
        // onBabyStateChanged.
        BabyManager.getInstance().refreshBabies();
        return view;
    }

    @Override
    public void h() {
        super.h();
        EventBus.getDefault().c(this);
    }

    @Override public void onClick(View v) {
        // Clicks from any other view id are ignored.
        int i = v.getId();
        if (i == R.id.follow_other_baby) {
            a(new Intent(l(), FollowOtherBabyActivity.class));
            a();
        } else if (i == R.id.add_my_baby) {
            // The extras passed are need_invite_code false and can_back_press true.
            Intent intent = new Intent(l(), BreedActivity.class);
            intent.putExtra("need_invite_code", false);
            intent.putExtra("can_back_press", true);
            a(intent);
            a();
        }
    }

    @Subscribe
    public void onBabyStateChanged(BabyStateEvent event) {
        // Only states 3 and 5 rebuild the rows. Over five babies, the cap here is 66dp × 5 plus
        // 20dp.
        if (event.state == 3 || event.state == 5) {
            if(adapter.getData().size() > 5) {
                recyclerView.getLayoutParams().height = DensityUtils.dp2px(66) * 5 + DensityUtils.dp2px(20);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
