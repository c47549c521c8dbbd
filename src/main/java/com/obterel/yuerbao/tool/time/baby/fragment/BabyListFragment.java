/*
 * Shows the babies held by BabyManager in a list and lets the user switch the current baby, open
 * the follow, add or manage screens, or scan a QR code after a camera permission check. Tapping a
 * row marks it selected, switches the baby and posts ActionEvent(1). A scan result is opened
 * through HybridRouter, and the jumpToH5/comeFromCode flags, kept across saved instance state,
 * make onResume refresh the baby list once on a later return. A BabyEvent subscription, registered
 * in onCreateView and removed in onDestroyView, reloads the adapter whenever baby data changes.
 */
package com.obterel.yuerbao.tool.time.baby.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.event.BabyEvent;
import com.obterel.yuerbao.event.ActionEvent;
import com.obterel.yuerbao.hybrid.HybridRouter;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.time.baby.BabyManagerActivity;
import com.obterel.yuerbao.tool.time.baby.BreedActivity;
import com.obterel.yuerbao.tool.time.baby.FollowOtherBabyActivity;
import com.obterel.yuerbao.tool.time.baby.adapter.BabyManagerAdapter;
import com.obterel.yuerbao.utils.PermissionHelper;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter.OnItemClickListener;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.widget.DividerDecoration;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BabyListFragment extends BaseFragment implements View.OnClickListener {
    private BabyManagerAdapter mAdapter;
    /**
     * Holds HybridRouter.open's result for the last scan, so a later onResume knows to refresh the
     * baby list.
     */
    private boolean jumpToH5 = false;
    /**
     * Set when a scan result arrives, so the onResume that follows the scanner skips the refresh
     * and leaves it for a later resume.
     */
    private boolean comeFromCode = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tool_fragment_baby_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), R.drawable.divider_horizontal));
        mAdapter = new BabyManagerAdapter(getActivity(), BabyManager.getInstance().getBabyList());
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Selection is updated before switching, so the highlighted row matches the baby
                // passed to switchBaby.
                mAdapter.setSelectedPosition(position);
                BabyManager.getInstance().switchBaby(mAdapter.getData().get(position).babyId);
                EventBus.getDefault().post(new ActionEvent(1));
            }
        });
        recyclerView.setAdapter(mAdapter);
        view.findViewById(R.id.follow_other_baby).setOnClickListener(this);
        view.findViewById(R.id.add_my_baby).setOnClickListener(this);
        view.findViewById(R.id.tv_baby_manager).setOnClickListener(this);
        view.findViewById(R.id.follow_other_baby_by_qrcode).setOnClickListener(this);
        // Registered per view creation and paired with the unregister in onDestroyView, so a
        // recreated view never registers twice.
        EventBus.getDefault().register(this);
        // Restoring the flags keeps a pending refresh if the fragment is recreated while the
        // scanner or hybrid page is in front.
        if (savedInstanceState != null) {
            jumpToH5 = savedInstanceState.getBoolean("is_jump_to_h5", false);
            comeFromCode = savedInstanceState.getBoolean("is_com_from_code", false);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_jump_to_h5", jumpToH5);
        outState.putBoolean("is_com_from_code", comeFromCode);
    }


    @Override
    public void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so after a scan the first resume only clears
        // comeFromCode; if jumpToH5 is true, the next resume refreshes the list and clears it.
        if (comeFromCode) {
            comeFromCode = false;
        } else if (jumpToH5) {
            BabyManager.getInstance().refreshBabyList();
            jumpToH5 = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // One analytics map with the same router value is shared by every button branch.
        Map<String, Object> map = new HashMap<>();
        map.put("router", "yb/tool/index");
        if (id == R.id.follow_other_baby) {
            AnalyseManager.getInstance().onEvent(getActivity(), "宝宝-关注别人宝宝按钮点击", map);
            startActivity(new Intent(getActivity(), FollowOtherBabyActivity.class));
            // The follow and add buttons post the same ActionEvent(1) as a row tap; the manage
            // button does not.
            EventBus.getDefault().post(new ActionEvent(1));
        } else if (id == R.id.add_my_baby) {
            AnalyseManager.getInstance().onEvent(getActivity(), "宝宝-添加我的宝宝按钮点击", map);
            Intent intent = new Intent(getActivity(), BreedActivity.class);
            intent.putExtra("need_invite_code", false);
            intent.putExtra("can_back_press", true);
            startActivity(intent);
            EventBus.getDefault().post(new ActionEvent(1));
        } else if (id == R.id.tv_baby_manager) {
            AnalyseManager.getInstance().onEvent(getActivity(), "宝宝-管理宝宝按钮点击", map);
            startActivity(new Intent(getActivity(), BabyManagerActivity.class));
        } else if (id == R.id.follow_other_baby_by_qrcode) {
            AnalyseManager.getInstance().onEvent(getActivity(), "宝宝管理-扫码", map);
            // Checks the camera permission before calling startQrScan()
            BabyListFragmentPermissionsDispatcher.startQrScanWithCheck(this);
        }
    }

    /**
     * Public because the permissions dispatcher calls it once camera access is granted; request
     * code 100 is matched in onActivityResult.
     */
    public void startQrScan() {
        try {
            Intent intent = new Intent("com.valsaro.android.qrcode.scan");
            intent.putExtra("com.valsaro.android.qrcode.scan.title", "扫描宝宝二维码");
            intent.putExtra("com.valsaro.android.qrcode.scan.message", "将二维码放入框内，立即关注宝宝");
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Denial and never-ask-again both show the same camera permission dialog.
     */
    public void onCameraPermissionDenied() {
        PermissionHelper.showPermissionDialog(getActivity(), R.string.string_permission_camera);
    }

    public void onCameraNeverAskAgain() {
        PermissionHelper.showPermissionDialog(getActivity(), R.string.string_permission_camera);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets the dispatcher call startQrScan or one of the two denial handlers.
        BabyListFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled scans return here, so the result extra is read only on RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                String dstVal = data.getStringExtra("com.valsaro.android.qrcode.result");
                // A null or empty scan result leaves both flags unchanged.
                if (TextUtils.isEmpty(dstVal)) {
                    return;
                }
                // If the fragment is detached, nothing is opened and the flags stay as they were.
                if (getActivity() != null) {
                    jumpToH5 = HybridRouter.open(dstVal, getActivity());
                    comeFromCode = true;
                }
                break;
            default:
                break;
        }
    }


    /**
     * Delivered on the main thread because it updates the adapter; refreshData reloads the list
     * before the views are redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BabyEvent event) {
        mAdapter.refreshData();
        mAdapter.notifyDataSetChanged();
    }
}
