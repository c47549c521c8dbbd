/*
 * Lets a user attach a phone number to a login by entering the number, requesting a verification
 * code and then submitting the number with the code. Code requests go through AccountManager, and
 * their results come back as AccountEvent posts on the EventBus, which this fragment receives only
 * between onCreateView and onDestroyView. Submission instead sends a QuickAccessRequest with a
 * direct callback; on success it stores the session and asks AccountManager to fetch user info.
 * The later FETCH event then either completes login through the hosting LoginActivity or hides the
 * loading dialog. A static, weakly referencing Handler drives the resend countdown once per
 * second, and the nick, avatar and optional token are read from the fragment arguments, which must
 * be set.
 */
package com.obterel.yuerbao.main.login.fragment;

import android.content.Context;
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
import com.obterel.yuerbao.account.model.PhoneAuthCodeModel;
import com.obterel.yuerbao.dialog.YBDialog;
import com.obterel.yuerbao.dialog.YBDialogAction;
import com.obterel.yuerbao.main.R;
import com.obterel.yuerbao.main.login.LoginActivity;
import com.obterel.yuerbao.main.login.request.QuickAccessRequest;
import com.obterel.yuerbao.main.login.uitl.PhoneValidator;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 绑定手机号界面
 */
@AnalysePage(pageName = "绑定手机页")
public class BindPhoneFragment extends BaseFragment implements View.OnClickListener {

    // 页面倒计时最大值
    private int countdownSeconds = 60;

    /**
     * Host activity, cast in onAttach; attaching to anything other than a LoginActivity throws
     * ClassCastException.
     */
    private LoginActivity activity;

    private TextView getCodeButton;
    private TextView bindButton;
    private EditText phoneInput;
    private EditText codeInput;

    private TextView nickView;
    private ImageView avatarView;

    /**
     * Last phone number read from the input, refreshed on each code request and on each submit.
     */
    private String phoneNum;
    /**
     * Created anew in each onCreateView; its pending messages are dropped in onDestroyView, and it
     * is nulled in onDetach.
     */
    private CountdownHandler countdownHandler;
    /**
     * Optional token from the arguments, sent with the bind request only when non-empty.
     */
    private String token;
    private ImageView clearPhoneIcon;

    public static BindPhoneFragment newInstance() {
        return new BindPhoneFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (LoginActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so a fragment made by newInstance without
        // setArguments throws at this line.
        token = getArguments().getString("token", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before any code request can succeed, because the CODE success branch sends its
        // first countdown tick through it.
        countdownHandler = new CountdownHandler(this);
        // Paired with unregister in onDestroyView, so AccountEvents reach this fragment only while
        // its views exist.
        EventBus.getDefault().register(this);
        View root = inflater.inflate(R.layout.fragment_bind_phone, container, false);
        bindViews(root);
        return root;
    }


    private void bindViews(View root) {
        phoneInput = (EditText) root.findViewById(R.id.et_phone_num);
        clearPhoneIcon = (ImageView) root.findViewById(R.id.iv_clear_phone);
        codeInput = (EditText) root.findViewById(R.id.et_verify_code);
        bindButton = (TextView) root.findViewById(R.id.bt_bind);
        getCodeButton = (TextView) root.findViewById(R.id.tv_get_verify);
        // Starts with the disabled-looking background; the text watchers switch it once both
        // fields hold non-blank text.
        bindButton.setBackgroundResource(R.drawable.shape_bt_solid_corner_un_clickable);

        root.findViewById(R.id.icon_close).setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);

        phoneInput.addTextChangedListener(phoneWatcher);
        // Posting runs the focus and keyboard request on a later main-loop pass, after the
        // inflated view has been added to the window.
        phoneInput.post(new Runnable() {
            @Override
            public void run() {
                phoneInput.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) phoneInput.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (inputManager != null)
                    inputManager.showSoftInput(phoneInput, InputMethodManager.SHOW_FORCED);
            }
        });

        codeInput.addTextChangedListener(codeWatcher);

        clearPhoneIcon.setOnClickListener(this);


        nickView = (TextView) root.findViewById(R.id.tv_name);
        avatarView = (ImageView) root.findViewById(R.id.iv_avatar);

        // Nick and avatar are optional; a missing or empty value hides the view with INVISIBLE,
        // which keeps its layout space.
        String nick = getArguments().getString("nick", null);
        if (TextUtils.isEmpty(nick)) {
            nickView.setVisibility(View.INVISIBLE);
        } else {
            nickView.setVisibility(View.VISIBLE);
            nickView.setText(nick);
        }

        String avatar = getArguments().getString("avatar", null);
        if (TextUtils.isEmpty(avatar)) {
            avatarView.setVisibility(View.INVISIBLE);
        } else {
            avatarView.setVisibility(View.VISIBLE);

            ImageLoader.with(getActivity()).load(avatar).into(avatarView);
        }
    }

    // 手机号文本变化监听
    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Input is trimmed, so whitespace-only text counts as empty; it hides the clear icon
            // and leaves the bind button disabled.
            if (!TextUtils.isEmpty(s.toString().trim())){
                clearPhoneIcon.setVisibility(View.VISIBLE);
            }else {
                clearPhoneIcon.setVisibility(View.GONE);
            }
            updateBindButton(s.toString().trim(), codeInput.getText().toString().trim());
        }
    };

    // 验证码文本变化监听
    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Arguments arrive as (code, phone), reversed from the phone watcher; this does no
            // harm, because updateBindButton only tests both for emptiness.
            updateBindButton(s.toString().trim(), phoneInput.getText().toString().trim());
        }
    };

    /**
     * Enables the bind button only when both values are non-empty; for example, a filled phone
     * number with an empty code leaves it unclickable with the grey background.
     */
    private void updateBindButton(String s, String number) {
        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(number)) {
            bindButton.setClickable(false);
            bindButton.setBackgroundResource(R.drawable.shape_bt_solid_corner_un_clickable);
            return;
        }
        bindButton.setClickable(true);
        bindButton.setBackgroundResource(R.drawable.shape_bt_solid_corner);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.tv_get_verify) {// 获取验证码
            // Untrimmed text is validated here, and the empty test short-circuits before
            // PhoneValidator is consulted.
            phoneNum = phoneInput.getText().toString();
            if (phoneNum.length() == 0 || !PhoneValidator.isPhoneNumber(phoneNum)) {// 手机号为空或者不合法,抖动输入框
                Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
                phoneInput.startAnimation(shake);
                ToastUtils.showShortToast("请输入正确的手机号");
                return;
            }

            // The result arrives asynchronously as an AccountEvent of type CODE, whose handler
            // hides the loading dialog shown below.
            AccountManager.getInstance().requestPhoneCode("yuerbao_quick_access", phoneNum);
            showDefaultLoading();
        } else if (vId == R.id.bt_bind) {// 提交绑定
            submitBind();
            this.analyse("手机号绑定按钮");
        } else if (vId == R.id.icon_close) {// 关闭
            this.analyse("手机号绑定页_返回");
            activity.onBackPressed();
        } else if (vId == R.id.iv_clear_phone){
            phoneInput.setText("");
        }
    }

    /**
     * 提交绑定
     */
    private void submitBind() {
        // Only emptiness is checked here, not the phone format that the code request validated.
        phoneNum = phoneInput.getText().toString();
        String code = codeInput.getText().toString();

        if (phoneNum.length() == 0) {// 手机号为空,抖动输入框
            Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
            phoneInput.startAnimation(shake);
            ToastUtils.showShortToast("手机号不能为空");
            return;
        }

        if (code.length() == 0) { // 验证码为空,抖动输入框
            Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
            codeInput.startAnimation(shake);
            ToastUtils.showShortToast("请输入正确的验证码");
            return;
        }

        QuickAccessRequest request = new QuickAccessRequest();
        request.setCode(code).setTel(phoneNum);
        // The token is attached only when present, so the same request serves binds with and
        // without one.
        if (!TextUtils.isEmpty(token)) {
            request.setToken(token);
        }

        showDefaultLoading();
        request.setCallback(new ResultCallback<AuthCodeData>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(AuthCodeData result) {
                // On success the loading dialog stays up; the FETCH branch of onEventMainThread
                // clears it or navigates once fetchUserInfo reports back.
                if (result.isSuccess()) {
                    AccountManager.getInstance().setSession(result.mSession);
                    AccountManager.getInstance().fetchUserInfo();
                } else {
                    hideLoadingDialog();
                    // A server-supplied message is preferred for the toast; without one, a generic
                    // server-error toast is shown.
                    if (result != null && !TextUtils.isEmpty(result.mMessage)) {// 后台错误信息
                        ToastUtils.showShortToast(result.mMessage);
                    } else {// 服务器异常
                        ToastUtils.showShortToast("服务器异常,请稍后重试");
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // A failed request only hides the loading dialog, without a toast.
                hideLoadingDialog();
            }
        });
        addRequest(request);
    }

    // 验证码及用户信息事件回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountEvent event) {
        // Any AccountEvent posted while this fragment is registered arrives here on the main
        // thread, whichever screen triggered it.
        switch (event.type) {
            case CODE:
                // The loading dialog shown by the code request is hidden for both outcomes.
                hideLoadingDialog();
                PhoneAuthCodeModel data = (PhoneAuthCodeModel) event.data;
                switch (event.process) {
                    case SUCCESS:
                        // The get-code button stays unclickable until the countdown reaches zero;
                        // the first tick is sent immediately, and the code field then takes focus.
                        getCodeButton.setClickable(false);
                        if (data != null && !TextUtils.isEmpty(data.mMessage)) {// 后台提示信息
                            ToastUtils.showShortToast(data.mMessage);
                        }
                        // 时间开始倒计时
                        countdownHandler.sendEmptyMessage(0);

                        // 聚焦验证码输入框并弹出键盘
                        codeInput.post(new Runnable() {
                            @Override
                            public void run() {
                                codeInput.requestFocus();
                                InputMethodManager inputManager = (InputMethodManager) codeInput.getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                if (inputManager != null)
                                    inputManager.showSoftInput(codeInput, InputMethodManager.SHOW_FORCED);
                            }
                        });
                        break;
                    case ERROR:
                        // A failed code request re-enables the button at once; an auth error code
                        // of 1 also offers the quick-login dialog.
                        getCodeButton.setClickable(true);
                        if (data != null && data.mAuthErrorCode == 1) {// 弹出快速登录框
                            showQuickLoginDialog();
                        }
                        break;
                }
                break;
            case FETCH:
                switch (event.process) {
                    case SUCCESS:
                        // Hands off to LoginActivity to finish the flow; the loading dialog is not
                        // hidden on this branch.
                        activity.finishLoginAndNavigate();
                        break;
                    case ERROR:
                        hideLoadingDialog();
                        break;
                }
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops any pending tick so none fires after detach; the handler is nulled here because
        // onDestroyView, which also uses it, runs before onDetach in the fragment lifecycle.
        countdownHandler.removeCallbacksAndMessages(null);
        countdownHandler = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onCreateView, and clearing the handler's messages stops a
        // running countdown when the view goes away.
        EventBus.getDefault().unregister(this);
        countdownHandler.removeCallbacksAndMessages(null);
        phoneInput.removeTextChangedListener(phoneWatcher);
        codeInput.removeTextChangedListener(codeWatcher);
    }

    // 倒计时控制的handler
    private static class CountdownHandler extends Handler {

        /**
         * The weak reference lets the fragment be collected while ticks are still queued; a
         * cleared reference ends the countdown silently.
         */
        WeakReference<BindPhoneFragment> fragmentRef;

        CountdownHandler(BindPhoneFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            final BindPhoneFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Each tick decrements first, then either schedules the next tick one second later or
            // resets. For example, starting at 60, the immediate first tick shows 59, and later
            // ticks show 58 down to 1. The tick about 59 s after the start reaches 0, restores the
            // label and re-enables the button.
            if (msg.what == 0) {
                fragment.countdownSeconds--;
                if (fragment.countdownSeconds == 0) {
                    fragment.getCodeButton.setText(R.string.get_verify_code);
                    fragment.getCodeButton.setClickable(true);
                    // Resetting here lets the next successful code request count down from 60
                    // again.
                    fragment.countdownSeconds = 60;
                } else {
                    fragment.getCodeButton.setText(fragment.getString(R.string.main_resend_seconds,
                            fragment.countdownSeconds));
                    sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    }

    // 使用快速登录弹出框
    private void showQuickLoginDialog() {
        // Skips the dialog when the host activity is already destroyed.
        if (AndroidUtils.isActivityDestroyed(getActivity())){
            return;
        }
        YBDialog.Builder builder = new YBDialog.Builder(getActivity());
        builder.setTitle("提示")
                .setCenterText()
                .setMessage(getString(R.string.bind_phone_err))
                .setPositiveText("快速登录")
                .setPositiveListener(new YBDialog.ActionListener() {
                    @Override
                    public void onAction(YBDialog dialog, YBDialogAction action) {
                        Bundle args = new Bundle();
                        // Passes the currently typed phone text under "phone_num" to the
                        // "guide_login_phone" fragment.
                        args.putString("phone_num", phoneInput.getText().toString());
                        ((LoginActivity) getActivity()).showFragment("guide_login_phone", args);
                    }
                })
                .setNegativeText("使用其他手机号")
                .setNegativeListener(new YBDialog.ActionListener() {
                    @Override
                    public void onAction(YBDialog dialog, YBDialogAction action) {
                        // Declining returns focus to the phone field so another number can be
                        // entered.
                        phoneInput.requestFocus();
                    }
                }).show();
    }
}
