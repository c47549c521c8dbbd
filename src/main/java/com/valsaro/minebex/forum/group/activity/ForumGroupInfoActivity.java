/*
 * Shows one forum group's details and lets a signed-in user join or leave it. onCreate reads the
 * group id from the intent and finishes at once if it is missing; otherwise it requests the
 * details. The detail callback fills the header, the owner and second-owner rows and the join
 * button. The button sends a join or quit request depending on isJoined. Each successful join or
 * quit flips isJoined, redraws the button and posts a SourceEvent, which this activity also
 * receives through its own EventBus subscription.
 */
package com.valsaro.minebex.forum.group.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.event.SourceEvent;
import com.valsaro.minebex.forum.post.model.BaseModelWithData;
import com.valsaro.minebex.forum.post.model.ForumGroupInfoReqResult;
import com.valsaro.minebex.forum.post.model.ForumGroupMemberData;
import com.valsaro.minebex.forum.post.request.GroupQuitRequest;
import com.valsaro.minebex.forum.post.request.GroupDetailRequest;
import com.valsaro.minebex.forum.post.request.GroupJoinRequest;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.widget.GroupMemberView;
import com.valsaro.minebex.imageloader.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 论坛-群组信息界面
 */

@Router(bundleName = "Forum", value = {"bb/forum/group_detail"})
@AnalysePage(pageName = "群组信息")
public class ForumGroupInfoActivity extends SwipeBackActivity {
    private GroupDetailRequest groupInfoRequest;
    // Handles the detail response. A successful result is bound and the empty view hidden, and a
    // failed one toasts the server message. A network error turns the empty view into an error
    // state whose click calls loadGroupInfo again.
    private ResultCallback<ForumGroupInfoReqResult> groupInfoCallback = new ResultCallback<ForumGroupInfoReqResult>() {
        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess(ForumGroupInfoReqResult result) {
            if (result.mSuccess) {
                bindGroupInfo(result);
                evEmpty.setVisibility(View.GONE);
            } else {
                ToastUtils.showShortToast(result.mMessage);
            }

        }

        @Override
        public void onError(Exception e) {
            evEmpty.showError(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadGroupInfo();
                }
            });
        }
    };

    //UI
    private ImageView ivGroupAvatar;
    private View llInfoHead;
    private TextView tvGroupName;
    private TextView tvGroupSlogon;
    private TextView tvGroupIntro;
    private TextView tvGroupRule;
    private TextView tvGroupLink;
    private TextView btnJoin;
    private TextView tvMebCount;
    private TextView tvPostCount;
    private LinearLayout llGroupOwnerContainer;
    private LinearLayout llGroupSecondOwnerContainer;
    private EmptyView evEmpty;

    private String groupId;
    private String groupName;

    //join & quit
    private GroupJoinRequest joinRequest;
    private GroupQuitRequest quitRequest;
    // Membership flag. It is set from the detail response, from join and quit results and from
    // SourceEvents, and read by the button click and by updateJoinButton.
    private boolean isJoined;

    private final int STATE_JOINED = 1;
    private final int STATE_NOT_JOINED = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_group_info);
        setCenterTitle(R.string.forum_group_info);

        // Views are looked up before the id check, so evEmpty exists before loadGroupInfo uses it.
        initViews();

        groupId = getIntent().getStringExtra("group_id");
        // A missing or empty id finishes the activity before any request is queued or the EventBus
        // registration happens.
        if (TextUtils.isEmpty(groupId)) {
            ToastUtils.showShortToast(getString(R.string.forum_error_data));
            finish();
            return;
        }

        loadGroupInfo();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        ivGroupAvatar = (ImageView) findViewById(R.id.iv_group_avatar);
        llInfoHead = findViewById(R.id.ll_info_head);
        tvGroupName = (TextView) findViewById(R.id.tv_group_name);
        tvGroupSlogon = (TextView) findViewById(R.id.tv_group_slogon);
        tvGroupIntro = (TextView) findViewById(R.id.tv_group_intro);
        tvGroupRule = (TextView) findViewById(R.id.tv_group_rule);
        tvGroupLink = (TextView) findViewById(R.id.tv_group_link);
        tvMebCount = (TextView) findViewById(R.id.tv_meb_count);
        tvPostCount = (TextView) findViewById(R.id.tv_post_count);
        llGroupOwnerContainer = (LinearLayout) findViewById(R.id.ll_group_owner_container);
        llGroupSecondOwnerContainer = (LinearLayout) findViewById(R.id.ll_group_second_owner_container);
        evEmpty = (EmptyView) findViewById(R.id.ev_empty);
        btnJoin = (TextView) findViewById(R.id.btn_join);

        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When checkLogin returns false nothing is sent, so a signed-out user can neither
                // join nor quit.
                if (!ForumNavigator.checkLogin(ForumGroupInfoActivity.this)) {
                    return;
                }
                if (isJoined) {
                    sendQuitRequest(groupId);
                } else {
                    sendJoinRequest(groupId);
                }
            }
        });
    }

    public void loadGroupInfo() {
        // A new request is queued only when none exists or the last one has finished, so retry
        // taps while one is in flight are ignored. The loading state is shown only when a request
        // is actually queued.
        if (groupInfoRequest == null || groupInfoRequest.isFinished()) {
            groupInfoRequest = new GroupDetailRequest(groupId);
            groupInfoRequest.setCallback(groupInfoCallback);
            addRequestToQueue(groupInfoRequest);
            evEmpty.showLoading();
        }
    }

    private void bindGroupInfo(ForumGroupInfoReqResult result) {
        final ForumGroupInfoReqResult.GroupInfoBean groupInfo = result.mGroupInfo;
        // A null group info leaves every view as laid out and isJoined unchanged.
        if (groupInfo != null) {
            ImageLoader.with(this).load(groupInfo.mImg).centerCrop().into(ivGroupAvatar);
            groupName = groupInfo.mName;

            // Empty fields keep the layout's existing text instead of blanking it.
            setTextIfNotEmpty(tvGroupName, groupInfo.mName);
            setTextIfNotEmpty(tvGroupSlogon, groupInfo.mSlogan);
            setTextIfNotEmpty(tvGroupIntro, groupInfo.mIntroduce);
            setTextIfNotEmpty(tvGroupRule, groupInfo.mRule);
            setTextIfNotEmpty(tvMebCount, groupInfo.mMemberCnt);
            setTextIfNotEmpty(tvPostCount, groupInfo.mPostCnt);

            // The link row appears only for a non-empty link: it is underlined and opens the link
            // in a hybrid page when tapped. groupInfo is final so the listener can capture it.
            if (!TextUtils.isEmpty(groupInfo.mLink)) {
                tvGroupLink.setVisibility(View.VISIBLE);
                tvGroupLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                tvGroupLink.getPaint().setAntiAlias(true);
                tvGroupLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ForumNavigator.openHybridUrl(ForumGroupInfoActivity.this, groupInfo.mLink);
                    }
                });
            } else {
                tvGroupLink.setVisibility(View.GONE);
            }

            // add group owner view
            if (groupInfo.mOwners != null) {
                llGroupOwnerContainer.setVisibility(View.VISIBLE);
                // One owner view is appended with its divider hidden.
                GroupMemberView ownerView = new GroupMemberView(this, groupInfo.mOwners, 1);
                ownerView.setDividerVisible(false);
                llGroupOwnerContainer.addView(ownerView);
            } else {
                llGroupOwnerContainer.setVisibility(View.GONE);
            }

            // add group second owner view
            if (groupInfo.mSecondOwners != null && !groupInfo.mSecondOwners.isEmpty()) {
                llGroupSecondOwnerContainer.setVisibility(View.VISIBLE);

                for (ForumGroupMemberData data : groupInfo.mSecondOwners) {
                    llGroupSecondOwnerContainer.addView(new GroupMemberView(this, data, 2));
                }
            } else {
                llGroupSecondOwnerContainer.setVisibility(View.GONE);
            }

            // Only a member flag equal to STATE_JOINED counts as joined; any other value, such as
            // 0 or 2, shows the join button.
            isJoined = groupInfo.mIsGroupMember == STATE_JOINED;
            updateJoinButton();
        }
    }

    private void sendJoinRequest(String groupId) {
        // Same guard as loadGroupInfo: a tap while a join is pending does nothing, and the loading
        // dialog opens only when a request is queued.
        if (joinRequest == null || joinRequest.isFinished()) {
            joinRequest = new GroupJoinRequest(groupId);
            joinRequest.setCallback(joinCallback);
            addRequestToQueue(joinRequest);
            Log.d("ForumGroupInfoActivity", "sendJoinRequest: groupId: " + groupId);
            showLoadingDialog();
        }
    }

    // onFinish dismisses the dialog opened by sendJoinRequest. On success the button switches to
    // joined and a local SourceEvent carrying the response data is posted; otherwise the server
    // message is toasted.
    private ResultCallback<BaseModelWithData> joinCallback = new ResultCallback<BaseModelWithData>() {
        @Override
        public void onFinish() {
            dismissLoadingDialog();
        }

        @Override
        public void onSuccess(BaseModelWithData data) {
            if (data.mSuccess) {
                isJoined = true;
                updateJoinButton();
                ToastUtils.showShortToast(getString(R.string.forum_join_group_hint));
                EventBus.getDefault().post(SourceEvent.ofLocal(data.mData));
            } else {
                ToastUtils.showShortToast(data.mMessage);
            }
        }

        @Override
        public void onError(Exception e) {

        }
    };

    private void sendQuitRequest(String groupId) {
        if (quitRequest == null || quitRequest.isFinished()) {
            quitRequest = new GroupQuitRequest(groupId);
            quitRequest.setCallback(quitCallback);
            addRequestToQueue(quitRequest);
            Log.d("ForumGroupInfoActivity", "sendQuitRequest: groupId: " + groupId);
            showLoadingDialog();
        }
    }

    // Mirrors joinCallback for leaving: success sets isJoined to false and posts a remote
    // SourceEvent with the response data.
    private ResultCallback<BaseModelWithData> quitCallback = new ResultCallback<BaseModelWithData>() {
        @Override
        public void onFinish() {
            dismissLoadingDialog();
        }

        @Override
        public void onSuccess(BaseModelWithData data) {
            if (data.mSuccess) {
                isJoined = false;
                updateJoinButton();
                ToastUtils.showShortToast(getString(R.string.forum_quit_group_hint));
                EventBus.getDefault().post(SourceEvent.ofRemote(data.mData));
            } else {
                ToastUtils.showShortToast(data.mMessage);
            }
        }

        @Override
        public void onError(Exception e) {

        }
    };

    private void setTextIfNotEmpty(TextView textView, String value) {
        if (!TextUtils.isEmpty(value)) {
            textView.setText(value);
        }
    }

    // Redraws the button from isJoined alone. Joined shows grey text with no icon and no padding.
    // Not joined shows white text, a left icon and 12dp of left padding, converted to pixels, to
    // make room for the icon.
    private void updateJoinButton() {
        if (isJoined) {
            btnJoin.setBackgroundResource(R.drawable.drawable_joined_group_bg);
            btnJoin.setTextColor(getResources().getColor(R.color.text_main_66));
            btnJoin.setText(R.string.forum_joined);
            btnJoin.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            btnJoin.setPadding(0, 0, 0, 0);
        } else {
            btnJoin.setBackgroundResource(R.drawable.drawable_un_join_group_bg);
            btnJoin.setTextColor(getResources().getColor(R.color.white));
            btnJoin.setText(R.string.forum_join);
            btnJoin.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.shequ_ic_gz_guanzhu),
                    null, null, null);

            btnJoin.setPadding(AndroidUtils.dp2px(this, 12.0F), 0, 0, 0);
        }
    }

    // Delivery happens on the main thread, so views can be updated directly here.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SourceEvent event) {
        if (event != null) {
            // Source type 1 marks the user joined and 2 marks them not joined. Any other type
            // keeps isJoined but still redraws the button.
            switch (event.getSourceType()) {
                case 1:
                    isJoined = true;
                    break;
                case 2:
                    isJoined = false;
                    break;
            }
            updateJoinButton();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops further events from reaching this destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
