/*
 * Signs a user in with an account and password, where the account must pass either the
 * phone-number or the email check. Submitting calls AccountManager.loginWithPassword, and the
 * outcome returns as AccountEvents on the EventBus, received between onCreateView and
 * onDestroyView. A LOGIN success stores the submitted account for prefill next time; a FETCH event
 * then finishes through the host LoginActivity or shows an error. From the third login failure on,
 * a dialog offering phone quick login replaces the error toast. The "from" argument picks between
 * a close icon and a back arrow.
 */
package com.obterel.yuerbao.main.login.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.account.AccountEvent;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.account.model.AuthResult;
import com.obterel.yuerbao.dialog.YBDialog;
import com.obterel.yuerbao.dialog.YBDialogAction;
import com.obterel.yuerbao.hybrid.WebActivity;
import com.obterel.yuerbao.main.R;
import com.obterel.yuerbao.main.login.LoginActivity;
import com.obterel.yuerbao.main.login.uitl.PhoneValidator;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 帐号密码登录界面
 */
@AnalysePage(pageName = "登录页")
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity, cast in onAttach; attaching to anything other than a LoginActivity throws
     * ClassCastException.
     */
    private LoginActivity activity;

    private ImageView closeIcon;
    private EditText accountInput;
    private EditText passwordInput;
    private TextView loginButton;

    /**
     * Set from the inputs on each submit and saved as "LoginID" on LOGIN success, so the stored
     * value is what was submitted, not what the field holds later.
     */
    private String account;
    private String password;

    // 登录失败次数
    private int loginErrorCount;

    private ImageView clearAccountIcon;
    private ImageView clearPasswordIcon;

    // 页面来源
    private int from;

    // 帐号文本变化监听
    TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed text decides the clear icon and, together with the password, the login
            // button state.
            if (!TextUtils.isEmpty(s.toString().trim())) {
                clearAccountIcon.setVisibility(View.VISIBLE);
            } else {
                clearAccountIcon.setVisibility(View.GONE);
            }
            updateLoginButton(s.toString().trim(), passwordInput.getText().toString().trim());
        }
    };

    // 密码文本变化监听
    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s.toString().trim())) {
                clearPasswordIcon.setVisibility(View.VISIBLE);
            } else {
                clearPasswordIcon.setVisibility(View.GONE);
            }
            // Argument order here matches updateLoginButton's (account, password) parameters.
            updateLoginButton(accountInput.getText().toString().trim(), s.toString().trim());
        }
    };

    /**
     * Sets only the "yb/user/login" analytics target; "from" is absent, so onCreate keeps its
     * default of 0.
     */
    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        args.putString("analyse_target", "yb/user/login");
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (LoginActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "from" defaults to 0 when absent; any nonzero value switches the close icon to a back
        // arrow in bindViews.
        if (getArguments() != null) {
            from = getArguments().getInt("from", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with unregister in onDestroyView, so login events reach this fragment only while
        // its views exist.
        EventBus.getDefault().register(this);
        View root = inflater.inflate(R.layout.fragment_login_minebex, container, false);
        bindViews(root);
        return root;
    }

    private void bindViews(View root) {
        closeIcon = (ImageView) root.findViewById(R.id.icon_close);
        accountInput = (EditText) root.findViewById(R.id.et_account);
        passwordInput = (EditText) root.findViewById(R.id.et_password);
        loginButton = (TextView) root.findViewById(R.id.bt_login);
        clearAccountIcon = (ImageView) root.findViewById(R.id.iv_clear_phone);
        clearPasswordIcon = (ImageView) root.findViewById(R.id.iv_clear_password);
        activity.setTitle("示例帐号登录");
        loginButton.setOnClickListener(this);

        // 填入上次登录的帐号
        if (!TextUtils.isEmpty(PreferenceUtils.getString(getActivity(), "LoginID"))) {
            // Prefill happens before the watchers are attached at the end of this method, so it
            // does not run accountWatcher. The clear icon is therefore shown by hand, and the
            // button keeps its disabled look until a field is edited.
            accountInput.setText(PreferenceUtils.getString(getActivity(), "LoginID"));
            clearAccountIcon.setVisibility(View.VISIBLE);
        }
        loginButton.setBackgroundResource(R.drawable.shape_bt_solid_corner_un_clickable);

        if (from == 0) {
            closeIcon.setImageResource(R.drawable.shequ_ic_sign_close);
        } else {
            closeIcon.setImageResource(R.drawable.ic_actbar_back);
        }
        closeIcon.setOnClickListener(this);
        clearAccountIcon.setOnClickListener(this);
        clearPasswordIcon.setOnClickListener(this);
        root.findViewById(R.id.btn_user_agree).setOnClickListener(this);

        accountInput.addTextChangedListener(accountWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
    }

    /**
     * Enables the login button only when both trimmed values are non-empty; for example, a
     * prefilled account with an empty password leaves it unclickable and grey.
     */
    private void updateLoginButton(String account, String password) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            loginButton.setClickable(false);
            loginButton.setBackgroundResource(R.drawable.shape_bt_solid_corner_un_clickable);
            return;
        }
        loginButton.setClickable(true);
        loginButton.setBackgroundResource(R.drawable.shape_bt_solid_corner);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.bt_login) {// 登录
            submitLogin();
        } else if (vId == R.id.icon_close) {// 关闭
            // Hides the keyboard before going back.
            AndroidUtils.hideKeyboard(v);
            activity.onBackPressed();
        } else if (vId == R.id.iv_clear_phone) {
            accountInput.setText("");
        } else if (vId == R.id.iv_clear_password) {
            passwordInput.setText("");
        } else if (vId == R.id.btn_user_agree) {// 用户协议
            // Opens the user agreement in the in-app WebActivity, with a title and sharing hidden.
            Intent intent = new Intent(getContext(), WebActivity.class);
            intent.putExtra("url", "https://pages.example/license.html?page_id=32440");
            intent.putExtra("title", "用户授权协议");
            intent.putExtra("hide_share", true);
            startActivity(intent);
        }
    }

    /**
     * 提交登录
     */
    private void submitLogin() {
        // Untrimmed text is checked here, so the emptiness checks below still reject any tap that
        // reaches this method with an empty field.
        account = accountInput.getText().toString();
        password = passwordInput.getText().toString();

        if (account.length() == 0) {// 帐号为空,抖动输入框
            Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
            accountInput.startAnimation(shake);
            ToastUtils.showShortToast("帐号不能为空");
            return;
        }

        if (password.length() == 0) {// 密码为空,抖动输入框
            Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
            passwordInput.startAnimation(shake);
            ToastUtils.showShortToast("密码不能为空");
            return;
        }

        // The account is accepted when either validator passes; for example, an email address
        // passes even though it fails the phone check.
        if (!PhoneValidator.isPhoneNumber(account) && !PhoneValidator.isEmail(account)) {// 帐号格式不合法,抖动输入框
            Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
            accountInput.startAnimation(shake);
            ToastUtils.showShortToast("帐号格式错误");
            return;
        }

        // The loading dialog stays up until a LOGIN error or a FETCH event hides it, or until
        // navigation finishes the flow.
        showLoadingDialog("加载中", false);
        AccountManager.getInstance().loginWithPassword(account, password);
    }

    // 登录及用户信息事件回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountEvent event) {
        switch (event.type) {
            case LOGIN:
                switch (event.process) {
                    // Loading is not hidden on LOGIN success; the following FETCH event either
                    // finishes login or hides it.
                    case SUCCESS: {
                        // 记住登录帐号
                        PreferenceUtils.putString(getActivity(), "LoginID", account);
                        AuthResult result = (AuthResult) event.data;
                        break;
                    }
                    case ERROR: {
                        hideLoadingDialog();
                        // The count only grows, and nothing in this fragment resets it. For
                        // example, the first and second failures show the server message, and
                        // every failure from the third on shows the quick-login dialog instead,
                        // without a toast.
                        loginErrorCount++;
                        if (loginErrorCount >= 3) {// 多次登录失败,弹出快速登录框
                            showQuickLoginDialog();
                            break;
                        }
                        AuthResult result = (AuthResult) event.data;
                        // A null result skips the toast, leaving only the hidden loading dialog as
                        // feedback.
                        if (result != null) {
                            ToastUtils.showShortToast(result.mMessage);
                        }
                        break;
                    }
                }
                break;
            // FETCH success finishes through the host; failure hides loading and shows a toast
            // asking the user to log in again.
            case FETCH:
                switch (event.process) {
                    case SUCCESS:
                        activity.finishLoginAndNavigate();
                        break;
                    case ERROR:
                        hideLoadingDialog();
                        ToastUtils.showShortToast("服务器错误,请重新登录");
                        break;
                }
                break;
        }
    }

    // 使用快速登录弹出框
    private void showQuickLoginDialog() {
        // Skips the dialog when the host activity is already destroyed.
        if (AndroidUtils.isActivityDestroyed(getActivity())) {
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
                        // Sends "from" = 1 to the "guide_login_phone" fragment; unlike the bind
                        // screen, no phone number is passed.
                        args.putInt("from", 1);
                        activity.showFragment("guide_login_phone", args);
                    }
                })
                .setNegativeText("使用其他手机号")
                .setNegativeListener(new YBDialog.ActionListener() {
                    @Override
                    public void onAction(YBDialog dialog, YBDialogAction action) {
                        // Declining puts focus back on the password field.
                        passwordInput.requestFocus();
                    }
                }).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops AccountEvent delivery and detaches both watchers, undoing the setup done in
        // onCreateView and bindViews.
        EventBus.getDefault().unregister(this);
        accountInput.removeTextChangedListener(accountWatcher);
        passwordInput.removeTextChangedListener(passwordWatcher);
    }
}
