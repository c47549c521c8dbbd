/*
 * Hosts the baby list and the buttons for following another baby, adding a baby, managing babies
 * and following by QR code. Tapping a row updates BabyListAdapter's highlight and the baby
 * selected in BabyManager, and a BabyChangeEvent on the EventBus makes the adapter recompute its
 * selection and redraw. The QR path runs through CameraPermissionHelper to startQrCodeScan.
 * onActivityResult then routes the scanned URL and sets two flags that onResume reads to decide
 * whether to reload the babies once the opened page is left; both flags survive state saving.
 */
package com.obterel.yuerbao.time.baby.fragment;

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
import com.obterel.yuerbao.babymanager.event.BabyChangeEvent;
import com.obterel.yuerbao.event.CodeEvent;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.time.baby.BabyManagerActivity;
import com.obterel.yuerbao.time.baby.BreedActivity;
import com.obterel.yuerbao.time.baby.adapter.BabyListAdapter;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.utils.PermissionDialogHelper;
import com.valsaro.android.action.ActionSender;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.widget.AdapterDividerItemDecoration;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 宝宝列表 Fragment
 */
public class BabyListFragment extends BaseFragment implements View.OnClickListener {

    private BabyListAdapter adapter;
    /**
     * Set when UrlRouter opened a scanned URL; onResume reloads the babies and clears it.
     */
    private boolean isJumpToH5 = false;
    /**
     * Set after any non-empty scan result, so the first onResume, the one right after the scanner
     * closes, skips the reload.
     */
    private boolean isComeFromCode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tool_fragment_baby_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new AdapterDividerItemDecoration(getActivity(),
                R.drawable.divider_horizontal));

        // Uses the default constructor: highlight mode, with the first selected baby highlighted.
        adapter = new BabyListAdapter(getActivity(), BabyManager.getInstance().getBabies());
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // The highlight moves before the selection is stored in BabyManager, and
                // CodeEvent(1) is posted after both.
                adapter.setSelectedPosition(pos);
                BabyManager.getInstance().selectBaby(adapter.getItems().get(pos).babyId);
                EventBus.getDefault().post(new CodeEvent(1));
            }
        });
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.follow_other_baby).setOnClickListener(this);
        view.findViewById(R.id.add_my_baby).setOnClickListener(this);
        view.findViewById(R.id.tv_baby_manager).setOnClickListener(this);
        view.findViewById(R.id.follow_other_baby_by_qrcode).setOnClickListener(this);

        // Registered each time a view is created and unregistered in onDestroyView, so there is
        // one registration per view lifetime.
        EventBus.getDefault().register(this);
        // Restores the flags so that a reload still pending when the fragment was recreated is not
        // lost; these keys must match the ones in onSaveInstanceState.
        if (savedInstanceState != null) {
            isJumpToH5 = savedInstanceState.getBoolean("is_jump_to_h5", false);
            isComeFromCode = savedInstanceState.getBoolean("is_com_from_code", false);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_jump_to_h5", isJumpToH5);
        outState.putBoolean("is_com_from_code", isComeFromCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Trace after a scan that opened a page: onActivityResult sets both flags, the resume
        // after the scanner only clears isComeFromCode, and the resume after leaving the page sees
        // isJumpToH5 and reloads.
        if (isComeFromCode) {//从二维码页面返回
            isComeFromCode = false;
        } else if (isJumpToH5) {//如果执行了Url跳转
            BabyManager.getInstance().reloadBabies();
            isJumpToH5 = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The same router parameter is attached to every analytics event below.
        Map<String, Object> params = new HashMap<>();
        params.put("router", "yb/tool/index");
        if (id == R.id.follow_other_baby) {//关注别人的宝宝
            AnalyseManager.getInstance().onEventWithPage(getActivity(), "宝宝-关注别人宝宝按钮点击", params);
            // Unlike a scanned URL, this does not set isJumpToH5, so coming back does not trigger
            // a reload.
            UrlRouter.openUrl("http://m.parenting.example/fans-club/code-invite.html", getActivity());
            EventBus.getDefault().post(new CodeEvent(1));
        } else if (id == R.id.add_my_baby) {//添加我的宝宝
            AnalyseManager.getInstance().onEventWithPage(getActivity(), "宝宝-添加我的宝宝按钮点击", params);
            Intent intent = new Intent(getActivity(), BreedActivity.class);
            intent.putExtra("need_invite_code", false);
            intent.putExtra("can_back_press", true);
            startActivity(intent);
            EventBus.getDefault().post(new CodeEvent(1));
        } else if (id == R.id.tv_baby_manager) {//管理宝宝
            AnalyseManager.getInstance().onEventWithPage(getActivity(), "宝宝-管理宝宝按钮点击", params);
            // This branch and the QR branch post no CodeEvent.
            startActivity(new Intent(getActivity(), BabyManagerActivity.class));
        } else if (id == R.id.follow_other_baby_by_qrcode) {//二维码关注
            AnalyseManager.getInstance().onEventWithPage(getActivity(), "宝宝管理-扫码", params);
            // The scan starts at once if camera access is already granted; otherwise it starts
            // after the permission result arrives in onRequestPermissionsResult.
            CameraPermissionHelper.requestCameraPermission(this);
        }
    }

    void startQrCodeScan() {
        try {
            Intent intent = new Intent("com.valsaro.android.qrcode.scan");
            // Limits the scan action to this app's own package; 100 is the request code matched in
            // onActivityResult.
            intent.setPackage(getActivity().getPackageName());
            intent.putExtra("com.valsaro.android.qrcode.scan.title", "扫描宝宝二维码");
            intent.putExtra("com.valsaro.android.qrcode.scan.message", "将二维码放入框内，立即关注宝宝");
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both permission callbacks show the same camera permission dialog.
     */
    void showCameraPermissionDenied() {
        PermissionDialogHelper.showPermissionDialog(getActivity(), R.string.string_permission_camera);
    }

    void showCameraPermissionRationale() {
        PermissionDialogHelper.showPermissionDialog(getActivity(), R.string.string_permission_camera);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper handles only request code 0, the code it uses when asking for the permission.
        CameraPermissionHelper.onCameraPermissionResult(this, requestCode, grantResults);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK, and request codes other than 100, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    String url = data.getStringExtra("com.valsaro.android.qrcode.result");
                    // An empty result, or a fragment detached from its activity, leaves both flags
                    // unchanged.
                    if (!TextUtils.isEmpty(url) && getActivity() != null) {
                        isJumpToH5 = UrlRouter.openUrl(url, getActivity());
                        // When UrlRouter returns false, the URL is tried as an action if
                        // ActionSender has a handler for it.
                        if (!isJumpToH5 && ActionSender.hasHandler(url)) {
                            ActionSender.send(url);
                        }
                        isComeFromCode = true;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * MAIN delivery keeps the adapter updates on the UI thread; the selection is recomputed first
     * so the redraw uses it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BabyChangeEvent event) {
        adapter.findSelectedPosition();
        adapter.notifyDataSetChanged();
    }
}
