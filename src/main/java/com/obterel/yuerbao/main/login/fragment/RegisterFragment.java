/*
 * Drives the phone-number registration screen: it collects a phone number, an SMS verification
 * code and a password, asks AccountManager for a code and then for registration, and reacts to the
 * resulting AccountEvent messages delivered through EventBus. Three text watchers keep the
 * register button's clickable state and background in step with whether all three fields are
 * non-empty. A successful code request starts a once-per-second countdown on a static Handler that
 * relabels the "get code" view until it re-enables it. The EventBus subscription and the pending
 * countdown messages are tied to the view lifecycle: registered in onCreateView and released in
 * onDestroyView.
 */
package com.obterel.yuerbao.main.login.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.account.AccountEvent;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.account.model.PhoneAuthCodeModel;
import com.obterel.yuerbao.account.model.RegisterData;
import com.obterel.yuerbao.config.ConfigManager;
import com.obterel.yuerbao.dialog.InputDialog;
import com.obterel.yuerbao.dialog.YBDialogAction;
import com.obterel.yuerbao.hybrid.HybridRouter;
import com.obterel.yuerbao.main.R;
import com.obterel.yuerbao.main.login.LoginActivity;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.utils.PrefUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.utils.UiUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registration fragment; views are looked up once in initViews and used afterwards by the
 * listeners, the event callback and the countdown handler.
 */
public class RegisterFragment extends BaseFragment {

    private View closeIcon;
    private EditText phoneEdit;
    private ImageView clearPhoneView;
    private EditText verifyCodeEdit;
    private TextView verifyCodeView;
    private EditText pwdEdit;
    private TextView registerButton;
    private CheckBox hidePswCheck;
    private TextView yuerbaoLawView;
    private TextView minebexLawView;
    private CheckBox agreeLawCheck;
    private FrameLayout recommendContainer;
    private ImageView recommendImage;

    /**
     * Created in onCreateView before any code request can be made, so the null checks in the event
     * callback only matter if an event arrives before the view exists.
     */
    private CountdownHandler countdownHandler;

    /**
     * Remaining countdown seconds, read and written only by CountdownHandler; it is reset to 30
     * when the countdown reaches zero, ready for the next request.
     */
    private int countdownSeconds = 30; //验证码 倒计时

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The handler holds the fragment weakly, so queued countdown messages do not keep the
        // fragment alive.
        countdownHandler = new CountdownHandler(this);
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        // Loading a large background bitmap can exhaust memory; on OutOfMemoryError the screen
        // falls back to a plain white background instead of crashing.
        try {
            view.setBackgroundResource(R.drawable.shequ_img_sign_bg);
        } catch (OutOfMemoryError e) {
            view.setBackgroundColor(Color.WHITE);
        }
        initViews(view);
        // Paired with the unregister call in onDestroyView; without it, code, registration and
        // fetch results would never reach onEventMainThread.
        EventBus.getDefault().register(this);
        return view;
    }

    public void initViews(View view) {
        closeIcon = view.findViewById(R.id.icon_close);
        phoneEdit = (EditText) view.findViewById(R.id.et_phone_num);
        clearPhoneView = (ImageView) view.findViewById(R.id.iv_clear_phone);
        verifyCodeEdit = (EditText) view.findViewById(R.id.et_verify_code);
        pwdEdit = (EditText) view.findViewById(R.id.register_edt_pwd);
        verifyCodeView = (TextView) view.findViewById(R.id.tv_get_verify);
        registerButton = (TextView) view.findViewById(R.id.btn_register);
        hidePswCheck = (CheckBox) view.findViewById(R.id.iv_hide_psw);
        yuerbaoLawView = (TextView) view.findViewById(R.id.register_tv_yuerbao_law);
        minebexLawView = (TextView) view.findViewById(R.id.register_tv_bebei_law);
        agreeLawCheck = (CheckBox) view.findViewById(R.id.cb_agree_law);

        //默认添加同意
        agreeLawCheck.setChecked(true);
        // Starts with the disabled-looking background because all three inputs are empty at this
        // point; the text watchers switch it once every field has text.
        registerButton.setBackgroundResource(R.drawable.shape_bt_solid_corner_un_clickable);

        recommendContainer = (FrameLayout) view.findViewById(R.id.fl_recommend_container);
        recommendImage = (ImageView) view.findViewById(R.id.iv_recommend);
        // The recommendation banner is shown only when the remote config supplies an image
        // address; otherwise its container is removed from the layout.
        final String url = ConfigManager.getString("register_recommend_img");
        if (!TextUtils.isEmpty(url)) {
            recommendContainer.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recommendContainer.getLayoutParams();
            // The cast assumes the container's parent is a LinearLayout; the image takes the full
            // screen width minus the container's left and right margins.
            recommendImage.getLayoutParams().width = UiUtils.getScreenWidth(UiUtils.getAppContext()) - layoutParams.leftMargin - layoutParams.rightMargin;
            // Keeps a 260:80 aspect ratio using integer division, e.g. a 1080px screen with 30px
            // margins on each side gives a width of 1020 and a height of 1020*80/260 = 313.
            recommendImage.getLayoutParams().height = recommendImage.getLayoutParams().width * 80 / 260;
            ImageLoader.with(this).load(url).into(recommendImage);
        } else {
            recommendContainer.setVisibility(View.GONE);
        }


        // Hides the keyboard before going back so it does not stay open over the previous screen.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.hideSoftInput(v);
                getActivity().onBackPressed();
            }
        });

        // Switches the password field between visible and masked input; afterwards the cursor is
        // placed at the length of the trimmed text.
        hidePswCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                //切换后将光标移到末尾
                pwdEdit.setSelection(pwdEdit.getText().toString().trim().length());
            }
        });

        verifyCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bad number only shakes the field and shows a toast; the code is requested only
                // for a number that passes PhoneUtils.isValidPhone.
                if (checkPhoneValid(phoneEdit.getText().toString())) { //检测 手机号是否输入正确

                    showLoadingDialog("加载中", false);
                    // Blocks repeated taps while the request is in flight; the CODE event either
                    // keeps it blocked and starts the countdown, or re-enables it on error.
                    verifyCodeView.setClickable(false);
                    AccountManager.getInstance().requestAuthCode("yuerbao_register", phoneEdit.getText().toString());
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegister();
            }
        });

        yuerbaoLawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HybridRouter.open("http://m.app.example/help/protocol.html", RegisterFragment.this.getContext());
            }
        });

        minebexLawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HybridRouter.open("http://m.shop.example/login/agreement.html", RegisterFragment.this.getContext());
            }
        });

        // Each watcher recomputes the button state from all three fields, so an edit to any one of
        // them can enable or disable registration.
        phoneEdit.addTextChangedListener(phoneWatcher);
        verifyCodeEdit.addTextChangedListener(verifyWatcher);
        pwdEdit.addTextChangedListener(pwdWatcher);

        clearPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires phoneWatcher, which hides this clear icon and disables
                // the register button again.
                phoneEdit.setText("");
            }
        });

    }


    /**
     * Also controls the clear icon: it is visible only while the trimmed phone text is non-empty.
     */
    TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (!TextUtils.isEmpty(s.toString().trim())) {
                clearPhoneView.setVisibility(View.VISIBLE);
            } else {
                clearPhoneView.setVisibility(View.GONE);
            }
            // Values are trimmed first, so a field holding only spaces counts as empty.
            updateRegisterButton(s.toString().trim(), verifyCodeEdit.getText().toString().trim(), pwdEdit.getText().toString().trim());
        }
    };

    /**
     * updateRegisterButton only tests whether each string is empty, so the order in which the
     * three values are passed does not change the result.
     */
    TextWatcher verifyWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateRegisterButton(s.toString().trim(), phoneEdit.getText().toString().trim(), pwdEdit.getText().toString().trim());
        }
    };

    TextWatcher pwdWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateRegisterButton(s.toString().trim(), phoneEdit.getText().toString().trim(), verifyCodeEdit.getText().toString().trim());
        }
    };

    /**
     * 更新注册按钮状态：三项输入均不为空时可点击
     */
    private void updateRegisterButton(String phoneNum, String pwdStr, String verCode) {
        // Only emptiness is checked here; format and length rules are enforced later by
        // validateInput when the button is pressed.
        if (phoneNum.isEmpty() || pwdStr.isEmpty() || verCode.isEmpty()) {
            registerButton.setClickable(false);
            registerButton.setBackgroundResource(R.drawable.shape_bt_solid_corner_un_clickable);
        } else {
            registerButton.setClickable(true);
            registerButton.setBackgroundResource(R.drawable.shape_bt_solid_corner);
        }
    }

    /**
     * 检测 手机号是否有效
     */
    private boolean checkPhoneValid(String phoneNum) {
        String phoneStr = phoneNum;
        // The empty check runs first, so isValidPhone is reached only for non-empty input; on
        // failure the field shakes and a toast asks for a correct number.
        if (phoneStr.length() == 0 || !com.obterel.yuerbao.main.login.uitl.PhoneUtils.isValidPhone(phoneStr)) {
            Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
            phoneEdit.startAnimation(shake);
            ToastUtils.show("请输入正确的手机号");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 输入验证操作
     */
    private boolean validateInput() {
        // Checks run in a fixed order, phone, then code, then password, then agreement, and stop
        // at the first failure, so the user sees one error at a time.
        if (checkPhoneValid(phoneEdit.getText().toString())) {
            if (TextUtils.isEmpty(verifyCodeEdit.getText())) {
                Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                verifyCodeEdit.startAnimation(shake);
                ToastUtils.show("请输入正确的验证码");
                return false;
            } else if (TextUtils.isEmpty(pwdEdit.getText()) || pwdEdit.getText().toString().length() < 6 || pwdEdit.getText().toString().length() > 16) {
                Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                pwdEdit.startAnimation(shake);
                ToastUtils.show("请输入6-16位的密码");
                return false;
            } else if (!agreeLawCheck.isChecked()) {
                ToastUtils.show(getResources().getText(R.string.register_deal_notice));
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 注册操作
     */
    private void doRegister() {
        if (!validateInput())
            return;
        // Fires the request and returns; its outcome arrives later as a REGIST event, and a FETCH
        // event leads to the login-success call.
        AccountManager.getInstance()
                .register(phoneEdit.getText().toString(), pwdEdit.getText().toString(), verifyCodeEdit.getText().toString());

    }

    /**
     * Runs on the main thread so it can touch views directly; it branches first on the event type,
     * then on its status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountEvent event) {
        switch (event.type) {
            case CODE:
                // 注册阶段获取验证码
                PhoneAuthCodeModel model = (PhoneAuthCodeModel) event.data;
                dismissLoadingDialog();
                switch (event.status) {
                    case SUCCESS:
                        // Kept unclickable while the countdown runs; the handler re-enables it
                        // when the count reaches zero.
                        verifyCodeView.setClickable(false);
                        ToastUtils.show(model.mMessage);
                        // Sending message 1 right away makes the first tick drop 30 to 29 at once,
                        // so the label counts down from 29 and the view is re-enabled about 29
                        // seconds later.
                        if (countdownHandler != null)
                            countdownHandler.sendEmptyMessage(1);
                        break;
                    case ERROR:
                        // Stops any running countdown so its later ticks cannot overwrite the
                        // reset label set just below.
                        if (countdownHandler != null)
                            countdownHandler.removeCallbacksAndMessages(null);
                        verifyCodeView.setClickable(true);
                        verifyCodeView.setTextColor(Color.parseColor("#ff4965"));
                        verifyCodeView.setText("获取验证码");

                        // An auth error code of 1 leads to the dialog offering quick login with
                        // this number instead of registering.
                        if (model != null && model.mAuthErrorCode == 1)
                            showBindPhoneDialog();
                        break;
                    default:
                        break;
                }
                break;
            case REGIST:
                RegisterData registerResult = (RegisterData) event.data;
                switch (event.status) {
                    case SUCCESS:
                        //缓存注册成功的手机号
                        PrefUtils.putString(getActivity(), "LoginID", phoneEdit.getText().toString());
                        ToastUtils.show("注册成功");
                        break;
                    case ERROR:
                        if (registerResult != null && !TextUtils.isEmpty(registerResult.mMessage))
                            ToastUtils.show(registerResult.mMessage);
                        else
                            ToastUtils.show("服务器异常,请稍后重试");
                        break;
                    default:
                        break;
                }
                break;
            case FETCH:
                switch (event.status) {
                    // On success the cast assumes the host activity is LoginActivity, which
                    // completes the login flow.
                    case SUCCESS:
                        ((LoginActivity) getActivity()).onLoginSuccess();
                        break;
                    case ERROR:
                        // Only the fetch error path dismisses the loading dialog here before
                        // showing a retry-login message.
                        dismissLoadingDialog();
                        ToastUtils.show("服务器异常,请重新登录");
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    private void showBindPhoneDialog() {
        // Skips the dialog when the fragment is detached or its activity is closing, since it
        // could not be shown there.
        if (getActivity() == null || getActivity().isFinishing())
            return;

        new InputDialog.InputDialogBuilder(getActivity())
                .title((CharSequence) "提示")
                .titleCentered()
                .content(getString(R.string.bind_phone_err))
                .positiveText("快速登录")
                .onPositive(new InputDialog.YBDialogCallback() {
                    @Override
                    public void onClick(InputDialog dialog, YBDialogAction action) {
                        Bundle bundle = new Bundle();
                        // Hands the typed number to the phone-login fragment so the user does not
                        // need to enter it again.
                        bundle.putString("phone_num", phoneEdit.getText().toString());
                        ((LoginActivity) getActivity()).switchFragment("guide_login_phone", bundle);
                    }
                })
                .negativeText("使用其他手机号")
                .onNegative(new InputDialog.YBDialogCallback() {
                    @Override
                    public void onClick(InputDialog dialog, YBDialogAction action) {
                        // Returns focus to the phone field so the user can type a different
                        // number.
                        phoneEdit.requestFocus();
                    }
                })
                .show();
    }

    /**
     * Drives the resend countdown: each message 1 lowers the count by one and, until zero,
     * schedules the next tick one second later.
     */
    private static class CountdownHandler extends Handler {
        WeakReference<RegisterFragment> fragmentRef;

        CountdownHandler(RegisterFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has been collected or the message is not 1, nothing happens and no
            // further tick is scheduled, which ends the chain.
            RegisterFragment fragment = fragmentRef.get();
            if (fragment != null && msg.what == 1) {
                fragment.countdownSeconds--;
                // At zero the label and color revert and the view becomes clickable again; the
                // count is reset to 30 for the next request.
                if (fragment.countdownSeconds == 0) {
                    fragment.verifyCodeView.setTextColor(Color.parseColor("#ff4965"));
                    fragment.verifyCodeView.setText(R.string.get_verify_code);
                    fragment.verifyCodeView.setClickable(true);
                    fragment.countdownSeconds = 30;
                } else {
                    fragment.verifyCodeView.setTextColor(Color.parseColor("#cccccc"));
                    fragment.verifyCodeView.setText(fragment.getString(R.string.main_resend_seconds, fragment.countdownSeconds));
                    // Re-posting from inside handleMessage is what makes the countdown repeat;
                    // removing pending messages stops it.
                    sendEmptyMessageDelayed(1, 1000);
                }
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops events from reaching listeners that refer to views being torn
        // down.
        EventBus.getDefault().unregister(this);
        // Drops any queued countdown tick so the handler does not update this fragment's views
        // after they are destroyed.
        if (countdownHandler != null)
            countdownHandler.removeCallbacksAndMessages(null);
        phoneEdit.removeTextChangedListener(phoneWatcher);
        verifyCodeEdit.removeTextChangedListener(verifyWatcher);
        pwdEdit.removeTextChangedListener(pwdWatcher);
    }
}
