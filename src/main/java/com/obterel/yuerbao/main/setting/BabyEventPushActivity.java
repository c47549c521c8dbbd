/*
 * Lists the user's babies with a push switch for each and sends each switch change to the server
 * as a time-permission update. The list is filled once from a BabyManager refresh, with
 * BabyManager's held babies used when the refresh reports failure or errors. A switch change goes
 * from the adapter's listener into updateTimePush, which builds a PermissionUpdateRequest and, if
 * it fails, puts the switch back under the restoringSwitch guard so the revert is not sent again.
 */
package com.obterel.yuerbao.main.setting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.babymanager.model.BabyList;
import com.obterel.yuerbao.main.R;
import com.obterel.yuerbao.main.model.PushSettings;
import com.obterel.yuerbao.main.request.PermissionUpdateRequest;
import com.obterel.yuerbao.main.setting.adapter.BabyAdapter;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.AdapterDividerItemDecoration;
import com.valsaro.android.widget.EmptyView;

import java.util.List;

/**
 * 宝宝动态页面
 */
@AnalysePage(pageName = "宝宝动态页")
@Router(bundleName = "Main", value = {"yb/user/baby_event_push"}, login = true)
public class BabyEventPushActivity extends SwipeBackActivity{

    private EmptyView emptyView;
    private BabyAdapter adapter;
    // Set while a failed update puts a switch back, so that no update is sent for it.
    private boolean restoringSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_event);

        setCenterTitle(R.string.baby_s_event);

        initViews();
        // showBabies, reached from every success and error path of the refresh, later hides this
        // loading state or swaps it for the empty text.
        emptyView.showLoading();
    }

    private void initViews() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_baby_event);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new AdapterDividerItemDecoration(this, R.drawable.divider_horizontal));
        // The adapter starts with no items; showBabies fills it once the refresh answers.
        adapter = new BabyAdapter(this, null);
        BabyManager.getInstance().refreshBabies(new ResultCallback<BabyList>() {
            @Override
            public void onSuccess(BabyList result) {
                // A response that arrives but reports failure falls back to BabyManager's held
                // babies, the same as onError.
                if (result.isSuccess()) {
                    showBabies(result.mBabyInfos);
                } else {
                    showBabies(BabyManager.getInstance().getBabies());
                }
            }

            @Override
            public void onError(Exception e) {
                // On a network error, the list is refilled from BabyManager's current babies, or
                // the empty text is shown when there are none.
                showBabies(BabyManager.getInstance().getBabies());
            }

            @Override
            public void onFinish() {

            }
        });
        adapter.setOnPushCheckedListener(new BabyAdapter.OnPushCheckedListener() {
            @Override
            public void onPushChecked(CompoundButton buttonView, boolean isChecked, long bid) {
                // The bid tells the server which baby's setting to change; only the "time" type is
                // ever sent from here.
                if (restoringSwitch) {
                    return;
                }
                updateTimePush("time",bid,isChecked,buttonView);

            }
        });

        recyclerView.setAdapter(adapter);
    }

    // Fills the list with the given babies, or shows the empty text when there are none.
    private void showBabies(List<Baby> babies) {
        if (!CollectionUtils.isEmpty(babies)) {
            adapter.clearItems();
            adapter.addItems(babies);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.showEmptyText(R.string.load_empty, -1);
        }
    }


    /**
     * 更新宝宝动态设置
     * @param canReceiveDongtaiPush
     * @param pushSwitch put back when the update fails
     */
    private void updateTimePush(final String type,long bid, final boolean canReceiveDongtaiPush, final CompoundButton pushSwitch) {
        // The request is made for the current user's id, taken from AccountManager's user info.
        PermissionUpdateRequest request = new PermissionUpdateRequest(type, AccountManager.getInstance().getUserInfo().mUId);
        if (TextUtils.equals("time", type)) {
            // The payload holds only the baby-event flag, with the forum field left null; a switch
            // turned on gives canReceiveDongtaiPush true.
            PushSettings setting = new PushSettings();
            setting.canReceiveDongtaiPush = canReceiveDongtaiPush;
            setting.notReceiveForumPush = null;
            String list = GsonUtils.toJson(setting);
            if (!TextUtils.isEmpty(list)) {
                request.setTimePermissionList(list);
            } else {
                // An empty serialization ends here, before any request or loading dialog, and the
                // switch is left as the user set it.
                return;
            }
            request.setBid(bid);
        }else{
            // Any type other than "time" returns here, before the loading dialog is shown, so no
            // dialog is left open.
            return;
        }
        // This dialog is closed in onFinish, which runs after both success and error.
        showLoadingDialog("更新中...");
        request.setCallback(new ResultCallback<ApiError>() {
            @Override
            public void onSuccess(ApiError result) {
                // A null result counts as success. An explicit failure shows the server
                // message and puts the switch back.
                if (result == null || result.mSuccess) {
                } else {
                    ToastUtils.showShortToast(result.mMessage);
                    // Calling onError(null) reuses the restore step, so a refused update reverts
                    // the switch the same way a network failure does.
                    onError(null);
                }
            }

            @Override
            public void onError(Exception e) {
                // The request's own error toast tells the user; the switch goes back to the
                // state the server still holds.
                restoringSwitch = true;
                // The switch goes to the opposite of the requested value: a failed attempt to turn
                // push on sets it back to off.
                pushSwitch.setChecked(!canReceiveDongtaiPush);
                restoringSwitch = false;
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
        addRequestToQueue(request);
    }

}
