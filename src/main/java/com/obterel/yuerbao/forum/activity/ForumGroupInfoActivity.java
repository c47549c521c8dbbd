/*
 * Shows one forum group's details and lets a logged-in user join or quit it. onCreate reads the
 * group id, binds views and starts the info load. The info callback fills the header, the owner
 * lists and the join button. The join and quit requests, and GroupJoinStateEvent messages from the
 * EventBus, all change the shared joined flag, and each change is followed by updateJoinButton so
 * the button always matches the flag. Each request field guards against starting a second copy of
 * its request while the previous one is still unfinished.
 */
package com.obterel.yuerbao.forum.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.forum.ForumIntentHelper;
import com.obterel.yuerbao.forum.R;
import com.obterel.yuerbao.forum.event.GroupJoinStateEvent;
import com.obterel.yuerbao.forum.model.ForumGroupInfoReqResult;
import com.obterel.yuerbao.forum.model.ForumGroupMemberData;
import com.obterel.yuerbao.forum.request.GroupInfoRequest;
import com.obterel.yuerbao.forum.request.JoinGroupRequest;
import com.obterel.yuerbao.forum.request.QuitGroupRequest;
import com.obterel.yuerbao.forum.views.GroupMemberView;
import com.valsaro.android.analyse.annotation.PageAnalyse;
import com.valsaro.android.analyse.superclass.BaseAnalyseActivity;
import com.valsaro.android.imageloader.ImageLoader;
import com.valsaro.android.netlibrary.callback.RequestCallback;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.utils.DisplayUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.views.EmptyView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Router(bundleName = "Forum", value = {"bb/forum/group_detail"})
@PageAnalyse(name = "群组信息")
public class ForumGroupInfoActivity extends BaseAnalyseActivity {

    private ImageView avatarImage; // 圈子封面
    private View infoHeadLayout; // 圈子信息头部
    private TextView nameText; // 圈子名称
    private TextView sloganText; // 圈子口号
    private TextView introText; // 圈子介绍
    private TextView ruleText; // 圈子规则
    private TextView linkText; // 圈子链接

    private TextView joinButton; //加入按钮
    private TextView memberCountText; //成员数
    private TextView postCountText; //贴子数

    private LinearLayout ownerContainer; // 圈主容器
    private LinearLayout secondOwnerContainer; // 副圈主容器

    private EmptyView emptyView;

    // Read from the "group_id" extra; groupName stays null until the info load succeeds, so a
    // header tap before then tracks a null name.
    private String groupId;
    private String groupName;
    // The only state the join button reflects; written by the info load, both request callbacks
    // and bus events.
    private boolean joined;

    // The last request of each kind is kept so that loadData and the send methods can skip
    // creating a new one until isFinished reports true.
    private GroupInfoRequest groupInfoRequest;
    private JoinGroupRequest joinRequest;
    private QuitGroupRequest quitRequest;

    private RequestCallback<ForumGroupInfoReqResult> groupInfoCallback = new RequestCallback<ForumGroupInfoReqResult>() {

        @Override
        public void onFinish() {

        }

        @Override
        public void onSuccess(ForumGroupInfoReqResult result) {

            // On a server-side failure only the message is toasted; the empty view is not hidden,
            // so it keeps whatever state loadData gave it.
            if (result.success) {
                showGroupInfo(result);
                emptyView.setVisibility(View.GONE);
            } else {
                ToastUtils.show(result.message);
            }

        }

        @Override
        public void onFailure(Exception exception) {

            // A failure turns the empty view into its error state. Tapping retry goes back
            // through loadData and its in-flight guard.
            emptyView.showError(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    loadData();
                }
            });
        }
    };

    // Must run after setContentView, because findViewById searches the layout inflated there.
    private void bindViews() {

        avatarImage = (ImageView) findViewById(R.id.iv_group_avatar);
        infoHeadLayout = findViewById(R.id.ll_info_head);
        nameText = (TextView) findViewById(R.id.tv_group_name);
        sloganText = (TextView) findViewById(R.id.tv_group_slogon);
        introText = (TextView) findViewById(R.id.tv_group_intro);
        ruleText = (TextView) findViewById(R.id.tv_group_rule);
        linkText = (TextView) findViewById(R.id.tv_group_link);

        memberCountText = (TextView) findViewById(R.id.tv_meb_count);
        postCountText = (TextView) findViewById(R.id.tv_post_count);

        ownerContainer = (LinearLayout) findViewById(R.id.ll_group_owner_container);
        secondOwnerContainer = (LinearLayout) findViewById(R.id.ll_group_second_owner_container);

        emptyView = (EmptyView) findViewById(R.id.ev_empty);

        joinButton = (TextView) findViewById(R.id.btn_join);
        joinButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps do nothing unless ensureLoggedIn passes; the current joined value then
                // picks quit or join.
                if (ForumIntentHelper.ensureLoggedIn(ForumGroupInfoActivity.this)) {
                    if (joined) {
                        sendQuitRequest(groupId);
                    } else {
                        sendJoinRequest(groupId);
                    }
                }
            }
        });

        // Logs the tap with the group id and name, then opens the member list under the same
        // "group_id" extra key that ForumMemberListActivity reads.
        infoHeadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("groupId", groupId);
                map.put("groupName", groupName);
                trackEvent("群组信息点击", map);
                Intent intent = new Intent(ForumGroupInfoActivity.this, ForumMemberListActivity.class);
                intent.putExtra("group_id", groupId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initBase();
        setContentView(R.layout.forum_activity_group_info);
        setCenterTitle("群组信息");

        bindViews();

        groupId = getIntent().getStringExtra("group_id");
        if (TextUtils.isEmpty(groupId)) {
            ToastUtils.show("数据异常");
            finish();
        }

        loadData();

        // Registered last and unregistered in onDestroy, so join-state events reach this screen
        // only while it exists.
        EventBus.getDefault().register(this);
    }

    // Builds a fresh info request with the shared callback only when none is pending, and switches
    // the empty view to loading. A second call while a load is in flight changes nothing.
    public void loadData() {

        if (groupInfoRequest == null || groupInfoRequest.isFinished()) {
            groupInfoRequest = new GroupInfoRequest(groupId);
            groupInfoRequest.setCallback(groupInfoCallback);

            emptyView.showLoading();
        }
    }

    // A result without group info leaves every view untouched. Empty text fields keep the layout's
    // own text through setTextIfNotEmpty.
    private void showGroupInfo(ForumGroupInfoReqResult result) {

        final ForumGroupInfoReqResult.GroupInfoBean groupInfo = result.mGroupInfo;
        if (groupInfo != null) {

            ImageLoader.with(this).load(groupInfo.mImg).centerCrop().into(avatarImage);
            this.groupName = groupInfo.mName;
            setTextIfNotEmpty(nameText, groupInfo.mName);
            setTextIfNotEmpty(sloganText, groupInfo.mSlogan);
            setTextIfNotEmpty(introText, groupInfo.mIntroduce);
            setTextIfNotEmpty(ruleText, groupInfo.mRule);

            setTextIfNotEmpty(memberCountText, groupInfo.mMemberCnt);
            setTextIfNotEmpty(postCountText, groupInfo.mPostCnt);

            if (!TextUtils.isEmpty(groupInfo.mLink)) {
                linkText.setVisibility(View.VISIBLE);
                // setFlags replaces every paint flag with underline alone, which clears
                // anti-aliasing; the next line turns it back on.
                linkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                linkText.getPaint().setAntiAlias(true);

                linkText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Opens the link captured from this result, not from any later load.
                        ForumIntentHelper.openHybridUrl(ForumGroupInfoActivity.this, groupInfo.mLink);
                    }
                });
            } else {
                linkText.setVisibility(View.GONE);
            }

            // Owners arrive as one object shown as a single view of kind 1 without a divider.
            // Second owners are a list shown as one view of kind 2 per entry.
            if (groupInfo.mOwners != null) {
                ownerContainer.setVisibility(View.VISIBLE);
                GroupMemberView view = new GroupMemberView(this, groupInfo.mOwners, 1);
                view.setShowDivider(false);
                ownerContainer.addView(view);
            } else {
                ownerContainer.setVisibility(View.GONE);
            }

            if (groupInfo.mSecondOwners != null && !groupInfo.mSecondOwners.isEmpty()) {
                secondOwnerContainer.setVisibility(View.VISIBLE);

                for (ForumGroupMemberData memberData : groupInfo.mSecondOwners) {
                    GroupMemberView view = new GroupMemberView(this, memberData, 2);
                    secondOwnerContainer.addView(view);
                }
            } else {
                secondOwnerContainer.setVisibility(View.GONE);
            }

            // Only the value 1 counts as a member, so 0 or any other number gives the un-joined
            // button.
            joined = (groupInfo.mIsGroupMember == 1);
            updateJoinButton();
        }
    }

    // Sends nothing while an earlier join request is unfinished. Otherwise it shows progress,
    // which joinCallback.onFinish hides again.
    private void sendJoinRequest(String groupId) {
        if (joinRequest == null || joinRequest.isFinished()) {
            joinRequest = new JoinGroupRequest(groupId);
            joinRequest.setCallback(joinCallback);

            Log.d("ForumGroupInfoActivity", "sendJoinRequset: groupId: " + groupId);
            showProgress();
        }
    }

    private void sendQuitRequest(String groupId) {
        if (quitRequest == null || quitRequest.isFinished()) {
            quitRequest = new QuitGroupRequest(groupId);
            quitRequest.setCallback(quitCallback);

            Log.d("ForumGroupInfoActivity", "sendQuitRequest: groupId: " + groupId);
            showProgress();
        }
    }

    private final int joinValue = 1;
    private final int quitValue = 0;

    // On success it flips joined locally and posts a join event. Other subscribers, and this
    // screen's own handler, then see the new state.
    private RequestCallback<BaseModel> joinCallback = new RequestCallback<BaseModel>() {

        @Override
        public void onFinish() {

            hideProgress();
        }

        @Override
        public void onSuccess(BaseModel result) {

            if (result.success) {

                joined = true;
                updateJoinButton();

                ToastUtils.show("加入成功，跟姐妹们好好聊聊吧");
                EventBus.getDefault().post(GroupJoinStateEvent.join(result.data));

            } else {
                ToastUtils.show(result.message);
            }
        }

        // A network failure leaves joined and the button unchanged.
        @Override
        public void onFailure(Exception exception) {

            ToastUtils.show("网络异常，请稍后重试");
        }
    };

    // Mirrors joinCallback for quitting: success clears joined and posts a quit event.
    private RequestCallback<BaseModel> quitCallback = new RequestCallback<BaseModel>() {

        @Override
        public void onFinish() {

            hideProgress();
        }

        @Override
        public void onSuccess(BaseModel result) {

            if (result.success) {

                joined = false;
                updateJoinButton();

                ToastUtils.show("退出成功，姐妹们会想你的");
                EventBus.getDefault().post(GroupJoinStateEvent.quit(result.data));
            } else {
                ToastUtils.show(result.message);
            }
        }

        @Override
        public void onFailure(Exception exception) {

            ToastUtils.show("网络异常，请稍后重试");
        }
    };

    // Keeps the existing text when the value is null or empty, rather than blanking the view.
    private void setTextIfNotEmpty(TextView textView, String text) {

        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }

    // Joined shows the grey "joined" style with no icon and no padding. Not joined shows the white
    // text with a leading icon and 12dp of left padding, converted to pixels by dip2px.
    private void updateJoinButton() {

        if (joined) {
            joinButton.setBackgroundResource(R.drawable.drawable_joined_group_bg);
            joinButton.setTextColor(getResources().getColor(R.color.text_main_66));
            joinButton.setText("已加入");
            joinButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            joinButton.setPadding(0, 0, 0, 0);
        } else {
            joinButton.setBackgroundResource(R.drawable.drawable_un_join_group_bg);
            joinButton.setTextColor(getResources().getColor(R.color.white));
            joinButton.setText("加入");
            joinButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.shequ_ic_gz_guanzhu),null, null, null);
            joinButton.setPadding(DisplayUtils.dip2px(this, 12.0F), 0, 0, 0);
        }
    }

    @Override
    protected void onDestroy() {

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    // Delivered on the main thread, so updating the button's views here is allowed.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupJoinStateEvent event) {
        if (event != null) {
            // State 1 marks joined and 2 marks not joined. Any other state leaves the flag as is,
            // but the button is still redrawn.
            switch (event.getState()) {
                case 1:
                    joined = true;
                    break;
                case 2:
                    joined = false;
                    break;
                default:
                    break;
            }

            updateJoinButton();
        }
    }
}
