/*
 * Declares the account operations as abstract methods and hands out one shared implementation, an
 * AccountManagerImpl built on the app context, through a lazily created singleton. The
 * asynchronous operations return nothing and report their outcome as AccountEvent posts.
 */
package com.obterel.yuerbao.account;

import android.content.Context;

import com.obterel.yuerbao.account.model.Profile;
import com.obterel.yuerbao.account.model.UserInfo;
import com.valsaro.android.utils.AndroidUtils;

/**
 * 账号管理类，除实现账号相关功能外，同时提供持久化
 *
 * Event Process:
 * 1. LOGIN 全过程，包括密码登录、注册，成功或失败
 * 2. OAUTH token 验证
 * 3. CODE 请求验证码
 * 4. FETCH 获取用户信息数据
 * 5. UPDATE 更新用户信息
 */
public abstract class AccountManager {

    //单例
    private static volatile AccountManager instance;
    /**
     * Uses double-checked locking: once the instance exists, the outer null test skips the lock
     * entirely.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            // Locking on the class object means only one thread at a time can reach the creation
            // step.
            synchronized (AccountManager.class) {
                // Checked again under the lock because another thread may have built the instance
                // while this one waited; without it, two instances could be created.
                if (instance == null) {
                    // The volatile field makes sure other threads see this object only after it is
                    // fully constructed.
                    instance = new AccountManagerImpl(AndroidUtils.getAppContext());
                }
            }
        }
        return instance;
    }

    /**
     * Accepts the context but keeps nothing from it; subclasses use it themselves, as
     * AccountManagerImpl does to open its preferences.
     */
    protected AccountManager(Context context) {
    }

    /**
     * 检查当前登录状态
     */
    public abstract boolean isLoggedIn();

    /**
     * 登出
     */
    public abstract void logout();

    /**
     * 通过第三方授权来登陆
     */
    public abstract void fetchAuthCode(String openId, String accessToken);

    /**
     * 设置session
     */
    public abstract void setSession(String session);

    /**
     * 登录（用户名+密码）
     */
    public abstract void loginWithPassword(String userName, String pwd);

    /**
     * 获取用户信息
     */
    public abstract void fetchUserInfo();

    /**
     * 获取SharedPreference中的session
     */
    public abstract String getSession();

    /**
     * 获取用户信息
     */
    public abstract UserInfo getUserInfo();

    /**
     * 注册，需要验证码
     */
    public abstract void registerWithCode(String tel, String code);

    /**
     * 获取用户验证码
     *
     * @param tel 手机号
     */
    public abstract void requestPhoneCode(String hash, String tel);

    /**
     * 更新用户信息
     */
    public abstract void updateProfile(Profile profile);

}
