/*
 * Hosts the sign-in flow in one container. It picks the first page from the router_target extra,
 * then swaps pages by name through showFragment. onCreate picks a page only on a fresh start, and
 * showInitialFragment maps each of the five routed paths to a page name. showFragment builds or
 * reuses the matching fragment and puts it in fragment_container. A back press either goes to the
 * default behaviour or calls f_().c(), depending on f_().e(), and every startActivity call here
 * adds a fade transition.
 */
package com.obterel.yuerbao.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.main.ResourceIds;
import com.obterel.yuerbao.main.login.fragment.BindPhoneFragment;
import com.obterel.yuerbao.main.login.fragment.LoginFragment;
import com.obterel.yuerbao.main.login.fragment.LoginGuideFragment;
import com.obterel.yuerbao.main.login.fragment.LoginPhoneFragment;
import com.obterel.yuerbao.main.login.fragment.RegisterFragment;
import com.valsaro.android.base.BaseActivity;

@Router(bundleName = "Main", login = false, value = {
        "yb/user/guide", "yb/user/login", "yb/user/register",
        "yb/user/phone_login", "yb/user/phone_bind"
})
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.activity_fragment_attach_no_top_bar);
        // The page is chosen only when there is no saved state, so a recreated activity does not
        // run showInitialFragment again.
        if (savedInstanceState == null) {
            showInitialFragment();
        }
    }

    private void showInitialFragment() {
        Bundle bundle = getIntent().getExtras();
        // With no extras at all, the guide page is the default.
        if (bundle == null) {
            showFragment("guide_function");
            return;
        }

        // A missing key yields an empty string, which matches no path below, so no page is shown.
        // For example, "yb/user/phone_bind" selects "guide_bind_phone", which builds a
        // BindPhoneFragment with no params.
        String targetPath = bundle.getString("router_target", "");
        if (TextUtils.equals("yb/user/guide", targetPath)) {
            showFragment("guide_function");
        } else if (TextUtils.equals("yb/user/login", targetPath)) {
            showFragment("guide_login_minebex");
        } else if (TextUtils.equals("yb/user/register", targetPath)) {
            showFragment("guide_register");
        } else if (TextUtils.equals("yb/user/phone_login", targetPath)) {
            showFragment("guide_login_phone");
        } else if (TextUtils.equals("yb/user/phone_bind", targetPath)) {
            showFragment("guide_bind_phone");
        }

    }

    // params reaches only the phone login and phone bind pages, and only when a new instance is
    // built; a reused instance keeps whatever it was built with. A page name with no case does
    // nothing, and a null page throws NullPointerException from the String switch.
    public void showFragment(String page,String... params) {
        switch (page) {
            case "guide_function":
                LoginGuideFragment guideFragment = (LoginGuideFragment) f_().a("LoginGuideFragment");
                // Each case first calls f_().a with the class-name string and builds a new
                // instance only when that yields null.
                if (guideFragment == null) {
                    guideFragment = LoginGuideFragment.newInstance();
                }
                // Unlike the other four cases, this chain has no .a(...) step with the tag before
                // b().
                f_().a()
                        .b(ResourceIds.id.fragment_container, guideFragment, "LoginGuideFragment").b();
                break;
            case "guide_login_minebex":
                LoginFragment loginFragment = (LoginFragment) f_().a("LoginFragment");
                if (loginFragment == null) {
                    loginFragment = LoginFragment.newInstance();
                }
                f_().a()
                        .b(ResourceIds.id.fragment_container, loginFragment, "LoginFragment")
                        .a("LoginFragment").b();
                break;
            case "guide_login_phone":
                LoginPhoneFragment loginPhoneFragment = (LoginPhoneFragment) f_().a("LoginPhoneFragment");
                if (loginPhoneFragment == null) {
                    loginPhoneFragment = LoginPhoneFragment.newInstance(params);
                }
                f_().a()
                        .b(ResourceIds.id.fragment_container, loginPhoneFragment, "LoginPhoneFragment")
                        .a("LoginPhoneFragment").b();
                break;
            case "guide_register":
                RegisterFragment registerFragment = (RegisterFragment) f_().a("RegisterFragment");
                if (registerFragment == null) {
                    registerFragment = RegisterFragment.newInstance();
                }
                f_().a()
                        .b(ResourceIds.id.fragment_container, registerFragment, "RegisterFragment")
                        .a("RegisterFragment").b();
                break;
            case "guide_bind_phone":
                BindPhoneFragment bindPhoneFragment = (BindPhoneFragment) f_().a("BindPhoneFragment");
                if (bindPhoneFragment == null) {
                    bindPhoneFragment = BindPhoneFragment.newInstance(params);
                }
                f_().a()
                        .b(ResourceIds.id.fragment_container, bindPhoneFragment, "BindPhoneFragment")
                        .a("BindPhoneFragment").b();
                break;
        }
    }

    /**
     * 转到主页
     */
    public void goToHome() {
        // Finishing right after the start takes the guide off the task, and the overridden
        // startActivity below adds the fade.
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        if (f_().e() == 0) {
            //Stack中只有一个Fragment的时候，关闭Activity。
            super.onBackPressed();
        } else {
            f_().c();
        }
    }

    /**
     * 切换动画
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); //activity 切换动画
    }
}
