/*
 * Shows the baby behind an invite code and lets the user bind that baby to their account. onCreate
 * reads the code from the router extras and starts loadInviteInfo. The praise button either binds
 * straight away or first re-verifies the code through verifyInviteThenBind. Every exit goes
 * through the overridden finish(), which opens HomeActivity for a logged-in user and the phone
 * login page otherwise. The shared state is the invite code and the baby id recorded by a
 * successful load.
 */
package com.obterel.yuerbao.main.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.model.BabyResult;
import com.obterel.yuerbao.main.R;
import com.obterel.yuerbao.main.activity.HomeActivity;
import com.obterel.yuerbao.main.login.model.BabyInfoResult;
import com.obterel.yuerbao.main.login.request.BabyInfoRequest;
import com.obterel.yuerbao.utils.CheckServiceRouter;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.activity.StatusBarUtil;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.VersionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

@Router(value = {"yb/main/invite_landing"}, login = false, bundleName = "Main")
@AnalysePage(pageName = "邀请卡落地页")
public class InviteCodeLandingActivity extends BaseActivity implements View.OnClickListener
{
    // Required router extra; it is sent in the info request and in the bind call, and finish()
    // appends it to the phone-login route.
    private String mInviteCode;
    // Stays 0 until a successful load stores the server's id; onClick uses a positive value to
    // skip re-verifying before binding.
    private long mBabyId;
    private ProgressBar mProgressBar;
    private ImageView mAvatarView;
    private TextView mNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle parameters = getIntent().getExtras();
        mInviteCode = HBRouter.getString(parameters, "invite_code");
        // A missing or empty code closes the page at once, but through the overridden finish(), so
        // the user is still routed home or to login.
        if (TextUtils.isEmpty(mInviteCode))
        {
            finish();
            return;
        }
        if (VersionUtils.canTintStatusBar())
        {
            // The dark primary colour is used only where
            // light status bar mode is unavailable.
            int statusBarColor = VersionUtils.isLightStatusBarSupported() ? Color.TRANSPARENT
                    : ContextCompat.getColor(this, R.color.colorPrimaryDark1);
            StatusBarUtil.setStatusBarColorWithMode(this, statusBarColor, true);
        }
        setContentView(R.layout.main_activity_invite_code_landing);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_loading);
        mAvatarView = (ImageView) findViewById(R.id.iv_avatar);
        // Tapping the avatar reloads the invite info, which lets the user retry after a failed or
        // errored load.
        mAvatarView.setOnClickListener(this);
        mNameView = (TextView) findViewById(R.id.tv_name);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.v_praise).setOnClickListener(this);

        // The first load passes no callback, so it only fills in the views and records the baby
        // id.
        loadInviteInfo(null);
    }

    // Shows the spinner and fetches baby info for the invite code. On success it fills in name,
    // age and a circular avatar and records the baby id. On a failed result it toasts the server
    // message, and on an error it only hides the spinner. The caller's onSuccess and onError run
    // only while the activity is alive, but onFinish is always forwarded.
    private void loadInviteInfo(final ResultCallback<BabyInfoResult> callback)
    {
        mProgressBar.setVisibility(View.VISIBLE);
        BabyInfoRequest request = new BabyInfoRequest(mInviteCode);
        request.setCallback(new ResultCallback<BabyInfoResult>()
        {
            @Override
            public void onSuccess(BabyInfoResult result)
            {
                if (!AndroidUtils.isActivityDestroyed(InviteCodeLandingActivity.this))
                {
                    mProgressBar.setVisibility(View.GONE);
                    if (result.isSuccess())
                    {
                        mBabyId = result.mBabyId;
                        mNameView.setText(result.mName + " " + result.mBabyAge);
                        ImageLoader.with(InviteCodeLandingActivity.this)
                                .load(result.mAvatar).circle()
                                .into(mAvatarView);
                    }
                    else
                    {
                        ToastUtils.showShortToast(result.mMessage);
                    }

                    if (callback != null)
                    {
                        callback.onSuccess(result);
                    }
                }
            }

            @Override
            public void onError(Exception e)
            {
                if (!AndroidUtils.isActivityDestroyed(InviteCodeLandingActivity.this))
                {
                    mProgressBar.setVisibility(View.GONE);
                    if (callback != null)
                    {
                        callback.onError(e);
                    }
                }
            }

            @Override
            public void onFinish()
            {
                if (callback != null)
                {
                    callback.onFinish();
                }
            }
        });
        addRequestToQueue(request);
    }

    // A logged-in user gets the baby added by invite code. A successful result finishes the page,
    // and finish() then opens home. A failed result toasts the server message, and an error is
    // ignored. A logged-out user is finished at once, so finish() opens phone login carrying the
    // code.
    private void bindBabyByInviteCode(String inviteCode)
    {
        if (AccountManager.getInstance().isLoggedIn())
        {
            BabyManager.getInstance().addBaby(0, inviteCode, false, new ResultCallback<BabyResult>()
            {
                @Override
                public void onFinish()
                {
                }

                @Override
                public void onSuccess(BabyResult result)
                {
                    if (!AndroidUtils.isActivityDestroyed(InviteCodeLandingActivity.this))
                    {
                        if (result.isSuccess())
                        {
                            finish();
                        }
                        else
                        {
                            ToastUtils.showShortToast(result.mMessage);
                        }
                    }
                }

                @Override
                public void onError(Exception e)
                {
                }
            });
        }
        else
        {
            finish();
        }
    }

    // Reloads the invite info before binding and binds only when that result succeeds. A failed
    // result has already been toasted by loadInviteInfo, and an error just leaves the page open.
    private void verifyInviteThenBind()
    {
        loadInviteInfo(new ResultCallback<BabyInfoResult>()
        {
            @Override
            public void onSuccess(BabyInfoResult result)
            {
                if (result.isSuccess())
                {
                    bindBabyByInviteCode(mInviteCode);
                }
            }

            @Override
            public void onError(Exception e)
            {
            }

            @Override
            public void onFinish()
            {
            }
        });
    }

    @Override
    public void finish()
    {
        // Navigation happens before super.finish(), so it runs on every exit path, including the
        // early exit in onCreate.
        if (AccountManager.getInstance().isLoggedIn())
        {
            // HomeActivity is started only when its class name is absent from
            // CheckServiceRouter.activityNames, which avoids opening a second home page.
            if (!CheckServiceRouter.activityNames.contains(HomeActivity.class.getName()))
            {
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
            }
        }
        else
        {
            // The invite code is appended unencoded to the route, so the phone-login flow can read
            // it back as the invite_code extra.
            HBRouter.open(this, "yuerbao://yb/user/phone_login?invite_code=" + mInviteCode);
        }
        super.finish();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.iv_avatar)
        {
            loadInviteInfo(null);
        }
        else if (id == R.id.iv_close)
        {
            finish();
        }
        else if (id == R.id.v_praise)
        {
            analyse("口令跳转点击");
            // A positive id means an earlier load succeeded, so the code is bound directly.
            // Otherwise it is verified first.
            if (mBabyId > 0)
            {
                bindBabyByInviteCode(mInviteCode);
            }
            else
            {
                verifyInviteThenBind();
            }
        }
    }
}
