/*
 * Runs a phone-number sign-in screen. The user can request an SMS code, type it in and submit it,
 * or sign in through WeChat. Each request answers later through an EventBus event, which is
 * handled on the main thread. Sign-in then moves from a code login or an OAuth code, to setting a
 * session and fetching user info, and ends at finishLoginAndNavigate on the owning LoginActivity.
 * Most failures hide the loading dialog, show a toast, and may switch to the "guide_login_minebex"
 * fragment with from=1. A CountdownHandler ticks the shared countdown field once a second to drive
 * the resend label.
 */
package com.obterel.yuerbao.main.login.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.account.AccountEvent;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.account.model.AuthCodeData;
import com.obterel.yuerbao.account.model.AuthResult;
import com.obterel.yuerbao.hybrid.WebActivity;
import com.obterel.yuerbao.main.R;
import com.obterel.yuerbao.main.login.LoginActivity;
import com.obterel.yuerbao.main.login.event.PayloadEvent;
import com.obterel.yuerbao.main.login.request.OpenAuthRequest;
import com.obterel.yuerbao.main.login.request.QuickAccessRequest;
import com.obterel.yuerbao.main.login.uitl.PhoneValidator;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.share.event.ShareCancelEvent;
import com.valsaro.android.share.event.ShareResponseEvent;
import com.valsaro.android.share.platform.PlatformFactory;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A phone/code login screen hosted only by LoginActivity. It updates its UI from account and share
 * events and runs a per-second countdown that blocks new code requests.
 */
@AnalysePage(pageName = "手机登录页")
public class LoginPhoneFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Set in onAttach by a cast, so attaching to any other kind of Context throws
     * ClassCastException.
     */
    private LoginActivity activity;//所属登录activity
    private ImageView closeIcon;//关闭按钮
    private EditText phoneInput;
    private EditText codeInput;
    private TextView loginButton;
    private TextView getVerifyButton;
    /**
     * Starts as the "phone_num" argument and is overwritten on each code request and submit. The
     * LOGIN handler and QuickAccessRequest read this value, not the live text in the input.
     */
    private String phone;//手机号码
    /**
     * Set only in submitPhoneLogin, and reused later by QuickAccessRequest when the server asks
     * for registration.
     */
    private String code;//验证码
    /**
     * Created in onCreate and set to null in onDetach. It exists only between those two callbacks.
     */
    private Handler handler;
    /**
     * Seconds left before another code can be requested. CountdownHandler lowers it, and it goes
     * back to 60 when it reaches zero or the view is destroyed.
     */
    private int countdown = 60;
    private ImageView clearPhoneButton;
    private TextView weixinLoginButton;
    /**
     * Comes from the "from" argument. A value of 0 shows the close icon, and any other value shows
     * the back arrow.
     */
    private int fromType;

    /**
     * Returns a fragment with no arguments. Arguments must be set before onCreate runs, because
     * onCreate reads them without a null check.
     */
    public static LoginPhoneFragment newInstance() {
        return new LoginPhoneFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (LoginActivity) context;
    }

    /**
     * A payload of "false" or "error" is a failure and sends the user to the guide login fragment.
     * Any other payload is used as an auth code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayloadEvent event) {
        String payload = event.payload;
        if ("false".equals(payload) || "error".equals(payload)) {
            hideLoadingDialog();


            // If the host is not a LoginActivity, only the dialog is hidden and the screen stays
            // as it is.
            if(getActivity() instanceof LoginActivity){
                Bundle bundle = new Bundle();
                bundle.putInt("from", 1);
                ((LoginActivity)getActivity()).showFragment("guide_login_minebex",bundle);
            }
        }else {
            loginWithAuthCode(event.payload);
        }
    }

    /**
     * Sends the code in an OpenAuthRequest. On success it stores the session and starts
     * fetchUserInfo, leaving the dialog open until the FETCH event closes the flow. onFinish is
     * empty, so each branch does its own cleanup.
     */
    private void loginWithAuthCode(String code){
        addRequest(new OpenAuthRequest().setCode(code).setCallback(new ResultCallback<AuthCodeData>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(AuthCodeData result) {
                // When the server reports failure, its own message is shown as the toast.
                if (result.isSuccess()) {
                    AccountManager.getInstance().setSession(result.mSession);
                    AccountManager.getInstance().fetchUserInfo();
                } else {
                    hideLoadingDialog();
                    ToastUtils.showShortToast(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {
                hideLoadingDialog();
                ToastUtils.showShortToast("服务器错误,请直接登录");

                if(getActivity() instanceof LoginActivity){
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", 1);
                    ((LoginActivity)getActivity()).showFragment("guide_login_minebex",bundle);
                }
            }
        }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The handler is created before the superclass setup, so it exists for the rest of the
        // lifecycle, until onDetach.
        handler = new CountdownHandler(this);
        super.onCreate(savedInstanceState);

        // A missing "phone_num" gives null, which leaves the phone field empty in initViews.
        phone = getArguments().getString("phone_num", null);
        fromType = getArguments().getInt("from", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here is paired with the unregister in onDestroyView. EventBus throws if a
        // subscriber is registered twice, so the pairing must hold if the view is recreated.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_login_phone, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view){
        closeIcon = (ImageView) view.findViewById(R.id.icon_close);
        phoneInput = (EditText) view.findViewById(R.id.et_phone_num);
        clearPhoneButton = (ImageView) view.findViewById(R.id.iv_clear_phone);
        codeInput = (EditText) view.findViewById(R.id.et_verify_code);
        loginButton = (TextView) view.findViewById(R.id.bt_login);
        getVerifyButton = (TextView) view.findViewById(R.id.tv_get_verify);
        weixinLoginButton = (TextView) view.findViewById(R.id.tv_weixin_login);

        // The button starts with the disabled background. The text watchers update it once either
        // field changes.
        loginButton.setBackgroundResource(R.drawable.shape_bt_solid_corner_un_clickable);

        if(fromType == 0){
            closeIcon.setImageResource(R.drawable.shequ_ic_sign_close);
        }else{
            closeIcon.setImageResource(R.drawable.ic_actbar_back);
        }

        closeIcon.setOnClickListener(this);
        getVerifyButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        weixinLoginButton.setOnClickListener(this);
        view.findViewById(R.id.tv_protocol).setOnClickListener(this);
        view.findViewById(R.id.tv_privacy).setOnClickListener(this);


        // This text is set before the watchers are added, so a prefilled number does not run
        // phoneWatcher and the clear button stays in its layout state.
        if(!TextUtils.isEmpty(phone)){
            phoneInput.setText(phone);
        }

        phoneInput.addTextChangedListener(phoneWatcher);
        codeInput.addTextChangedListener(codeWatcher);
        clearPhoneButton.setOnClickListener(this);
    }
    /**
     * Shows the clear button while the trimmed phone text is not empty, then rechecks the login
     * button.
     */
    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            if(!TextUtils.isEmpty(s.toString().trim())){
                clearPhoneButton.setVisibility(View.VISIBLE);
            }else{
                clearPhoneButton.setVisibility(View.GONE);
            }

            // The phone is passed as the code argument here. updateLoginButton only checks that
            // both are non-empty, so the order does not change the result.
            updateLoginButton(s.toString().trim(), codeInput.getText().toString().trim());
        }
    };

    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            updateLoginButton(s.toString().trim(), phoneInput.getText().toString().trim());
        }
    };


    /**
     * Enables the button only when both trimmed values are non-empty. For example, phone
     * "13800000000" with code "  " trims the code to "", so the button stays disabled.
     */
    private void updateLoginButton(String code, String phoneNum){
        if(TextUtils.isEmpty(code) || TextUtils.isEmpty(phoneNum)){
            loginButton.setClickable(false);
            loginButton.setBackgroundResource(R.drawable.shape_bt_solid_corner_un_clickable);
        }else{
            loginButton.setClickable(true);
            loginButton.setBackgroundResource(R.drawable.shape_bt_solid_corner);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any loading dialog still showing is closed each time the fragment resumes.
        hideLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The length check runs first, so an empty string never reaches PhoneValidator. On valid
        // input, the button stays unclickable until the CODE event re-enables it or the countdown
        // ends.
        if (id == R.id.tv_get_verify) {
            phone = phoneInput.getText().toString();
            if (phone.length() == 0 || !PhoneValidator.isValidPhone(phone)) {
                Animation lShake = AnimationUtils.loadAnimation(activity, R.anim.shake);
                phoneInput.startAnimation(lShake);
                ToastUtils.showShortToast("请输入正确的手机号");
            } else {
                showLoadingDialog("加载中", false);
                getVerifyButton.setClickable(false);
                AccountManager.getInstance().requestPhoneCode("yuerbao_quick_join",phone);
            }
        } else if (id == R.id.bt_login) {
            // Analytics is logged whether or not validation passed.
            submitPhoneLogin();
            analyse("手机号登录按钮");
        } else if (id == R.id.icon_close) {
            // Hides the keyboard before leaving so it does not stay open over the previous screen.
            AndroidUtils.hideKeyboard(v);
            activity.onBackPressed();
        } else if (id == R.id.iv_clear_phone) {
            phoneInput.setText("");
        } else if (id == R.id.tv_weixin_login) {
            // The dialog opened here closes on a ShareResponseEvent for platform 2, a
            // ShareCancelEvent, or onResume. Platform id 2 matches the check in the
            // ShareResponseEvent handler.
            if (PlatformFactory.isWeixinInstalled(activity)) {
                showLoadingDialog("加载中", false);
                PlatformFactory.create(2).login(activity);
                ToastUtils.showShortToast("微信登录");
            } else {
                ToastUtils.showShortToast("您还没有安装微信");
            }
            // Logged whether or not WeChat is installed.
            analyse("微信登录");
        } else if (id == R.id.tv_protocol) {
            // The agreement and privacy links open WebActivity with the "url", "title" and
            // "hide_share" extras.
            Intent intent = new Intent(getContext(), WebActivity.class);
            intent.putExtra("url", "https://pages.example/agreements/user_agreements.html?page_id=32436");
            intent.putExtra("title", "示例用户协议");
            intent.putExtra("hide_share", true);
            startActivity(intent);
        } else if (id == R.id.tv_privacy) {
            Intent intent = new Intent(getContext(), WebActivity.class);
            intent.putExtra("url", "https://pages.example/agreements/privacy_agreement.html?page_id=32439");
            intent.putExtra("title", "隐私权政策");
            intent.putExtra("hide_share", true);
            startActivity(intent);
        }
    }

    /**
     * Checks only that the phone is not empty, not its format, and checks the code with
     * isValidCode. The result comes back as an AccountEvent of type LOGIN.
     */
    private void submitPhoneLogin() {
        phone = phoneInput.getText().toString();
        code = codeInput.getText().toString();
        if (phone.length() == 0) {
            Animation lShake = AnimationUtils.loadAnimation(activity, R.anim.shake);
            phoneInput.startAnimation(lShake);
            ToastUtils.showShortToast("手机号不能为空");
        } else if (!PhoneValidator.isValidCode(code)) {
            Animation lShake = AnimationUtils.loadAnimation(activity, R.anim.shake);
            codeInput.startAnimation(lShake);
            ToastUtils.showShortToast("请输入正确的验证码");
        } else {
            showLoadingDialog("加载中", false);
            AccountManager.getInstance().registerWithCode(phone, code);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareResponseEvent event) {
        // Only platform 2 responses are handled. event.data is turned back into a SendAuth.Resp.
        if(event.platform == 2){
            SendAuth.Resp resp = new SendAuth.Resp(event.data);
            // Any other WeChat SDK code leaves the loading dialog showing.
            if(resp.errCode == BaseResp.ErrCode.ERR_OK){
                // The temporary WeChat code is exchanged through fetchAuthCode, and the result
                // comes back as an OAUTH AccountEvent.
                AccountManager.getInstance().fetchAuthCode("weixin", resp.code);
            }else if(resp.errCode == BaseResp.ErrCode.ERR_UNSUPPORT){
                hideLoadingDialog();
                ToastUtils.showToastById(R.string.login_not_weixin_support);
            }else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
                hideLoadingDialog();
                ToastUtils.showToastById(R.string.cancel_weixin_login);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareCancelEvent event) {
        // A cancelled share or login only closes the dialog.
        hideLoadingDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final AccountEvent event) {
        // Each event type is one step of a flow started elsewhere in this fragment: LOGIN from
        // submit, CODE from a code request, OAUTH from WeChat, and FETCH from any fetchUserInfo
        // call.
        switch (event.type) {
            case LOGIN://验证码登录
                hideLoadingDialog();
                // Only SUCCESS and ERROR go on to read the result. Any other process returns here,
                // after the dialog has already been hidden. SUCCESS also stores the submitted
                // phone under "LoginID".
                switch (event.process) {
                    case SUCCESS:
                        PreferenceUtils.putString(getActivity(), "LoginID", phone);
                        break;
                    case ERROR:
                        break;
                    default:
                        return;
                }

                // ERROR events are handled here too, so the AuthResult carries either outcome. A
                // null payload ends handling.
                AuthResult authResult = (AuthResult) event.data;
                if (authResult != null) {
                    // The loading view is shown again before branching. The else branch hides it
                    // at once.
                    showDefaultLoading();

                    // A target of "yuerbao_register" sends a QuickAccessRequest with the stored
                    // phone and code. Any other target, including null, re-enables the verify
                    // button and shows the server message.
                    if (authResult.mTarget != null && TextUtils.equals("yuerbao_register", authResult.mTarget)) {
                        addRequest(new QuickAccessRequest().setTel(phone).setCode(code).setCallback(new ResultCallback<AuthCodeData>() {
                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onSuccess(AuthCodeData result) {
                                if (result.isSuccess()) {
                                    PreferenceUtils.putString(getActivity(), "LoginID", phone);
                                    AccountManager.getInstance().setSession(result.mSession);
                                    AccountManager.getInstance().fetchUserInfo();
                                } else {
                                    hideLoadingDialog();
                                    ToastUtils.showShortToast(result.mMessage);
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                hideLoadingDialog();
                                ToastUtils.showShortToast("服务器错误,请直接登录");

                                Bundle bundle = new Bundle();
                                bundle.putInt("from", 1);
                                // Unlike loginWithAuthCode, this goes through the cached activity
                                // field, with no check on the current host.
                                activity.showFragment("guide_login_minebex",bundle);
                            }
                        }));
                    } else {
                        hideLoadingDialog();
                        getVerifyButton.setClickable(true);
                        ToastUtils.showShortToast(authResult.mMessage);
                    }
                }
                break;
            // FETCH follows every setSession plus fetchUserInfo call in this fragment. Success
            // hands off to the activity without hiding the dialog here.
            case FETCH:
                switch (event.process) {
                    case SUCCESS:
                        activity.finishLoginAndNavigate();
                        break;
                    case ERROR:
                        hideLoadingDialog();
                        ToastUtils.showShortToast("服务器错误,请直接登录");

                        Bundle bundle = new Bundle();
                        bundle.putInt("from", 1);
                        activity.showFragment("guide_login_minebex",bundle);
                        break;
                    default:
                        break;
                }
                break;
            // An OAUTH result with an empty session sends the token, and any nick and avatar, to
            // "guide_bind_phone". A non-empty session signs in directly. Other process values are
            // ignored in this case.
            case OAUTH://授权返回
                switch (event.process) {
                    case SUCCESS:
                        AuthCodeData authCodeData = (AuthCodeData) event.data;
                        if (authCodeData != null) {
                            if (TextUtils.isEmpty(authCodeData.mSession)) {
                                hideLoadingDialog();
                                Bundle bundle = new Bundle();
                                bundle.putString("token", authCodeData.mToken);
                                if (authCodeData.mUserInfo != null) {
                                    bundle.putString("nick", authCodeData.mUserInfo.nick);
                                    bundle.putString("avatar", authCodeData.mUserInfo.avatar);
                                }
                                activity.showFragment("guide_bind_phone", bundle);
                            } else {
                                AccountManager.getInstance().setSession(authCodeData.mSession);
                                AccountManager.getInstance().fetchUserInfo();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            // The dialog is hidden for every CODE outcome. Success keeps the verify button
            // disabled and starts the countdown with an immediate tick, while error re-enables it.
            case CODE:
                hideLoadingDialog();

                switch (event.process) {
                    case SUCCESS:
                        getVerifyButton.setClickable(false);
                        handler.sendEmptyMessage(0);
                        // Posting to the input waits until the view's message queue runs before
                        // focusing it and opening the keyboard.
                        codeInput.post(new Runnable() {
                            @Override
                            public void run() {
                                codeInput.requestFocus();
                                InputMethodManager inputManager =
                                        (InputMethodManager) codeInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (inputManager != null) {
                                    inputManager.showSoftInput(codeInput, 2);
                                }
                            }
                        });
                        break;
                    case ERROR:
                        getVerifyButton.setClickable(true);
                        break;
                    default:
                        break;
                }
                // event.data is read as an ApiError on both success and error, and a non-null one
                // has its message shown.
                ApiError e = (ApiError) event.data;
                if (e != null) {
                    ToastUtils.showShortToast(e.mMessage);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the fragment weakly, so delayed tick messages do not keep a released fragment in
     * memory. It only acts on messages with what equal to 0.
     */
    private static class CountdownHandler extends Handler {
        WeakReference<LoginPhoneFragment> fragmentRef;

        CountdownHandler(LoginPhoneFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginPhoneFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 0://更新倒计时
                        // Tracing from 60: the first tick shows 59 and schedules the next tick
                        // 1000 ms later. Ticks continue down to 1, and the tick that reaches 0
                        // restores the label, re-enables the button and resets the count to 60.
                        fragment.countdown--;
                        if (fragment.countdown == 0) {
                            fragment.getVerifyButton.setTextColor(Color.parseColor("#ff4965"));
                            fragment.getVerifyButton.setText(R.string.get_verify_code);
                            fragment.getVerifyButton.setClickable(true);
                            fragment.countdown = 60;
                        } else {
                            fragment.getVerifyButton.setTextColor(Color.parseColor("#cccccc"));
                            fragment.getVerifyButton.setText(fragment.getString(R.string.main_resend_seconds, fragment.countdown));
                            sendEmptyMessageDelayed(0, 1000);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears queued ticks before dropping the handler. onCreate creates a new one if the
        // fragment is attached again.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters here, so events from flows still running after the view is gone are not
        // delivered.
        EventBus.getDefault().unregister(this);
        // Stops pending ticks and resets the count, so a recreated view starts with the full 60
        // seconds. The watchers are removed because they refer to these views.
        handler.removeCallbacksAndMessages(null);
        countdown = 60;
        phoneInput.removeTextChangedListener(phoneWatcher);
        codeInput.removeTextChangedListener(codeWatcher);
    }
}
