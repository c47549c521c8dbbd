/*
 * Carries out account operations by building one request per call, attaching a callback and
 * enqueuing it, then turning each reply into AccountEvent posts on the default EventBus. Login and
 * registration store the returned session and then start fetchUserInfo. A successful fetch caches
 * the UserInfo, sets the crash report user id and passes the baby list to BabyManager.
 * updateProfile sends only filled-in fields and, on success, merges the same fields into the
 * cached UserInfo. getUserInfo looks first in memory, then in the stored JSON, and otherwise
 * returns an empty UserInfo.
 */
package com.obterel.yuerbao.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.account.model.AuthCodeData;
import com.obterel.yuerbao.account.model.AuthResult;
import com.obterel.yuerbao.account.model.PhoneAuthCodeModel;
import com.obterel.yuerbao.account.model.Profile;
import com.obterel.yuerbao.account.model.UserInfo;
import com.obterel.yuerbao.account.request.AuthRequest;
import com.obterel.yuerbao.account.request.OpenAppAuthRequest;
import com.obterel.yuerbao.account.request.PhoneAuthCodeRequest;
import com.obterel.yuerbao.account.request.UserInfoRequest;
import com.obterel.yuerbao.account.request.UserUpdateRequest;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.android.utils.ToastUtils;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the session and a JSON copy of UserInfo in the private "account" preferences, plus an
 * in-memory UserInfo cache. Each request creates one SUCCESS or ERROR event and then a COMPLETE
 * event in onFinish. Events from onError carry no data.
 */
class AccountManagerImpl extends AccountManager {
    /**
     * The private "account" preferences file, holding both the session key and the UserInfo JSON
     * key.
     */
    private SharedPreferences mPref;
    /**
     * In-memory copy of the user; null until saveUserInfo or getUserInfo fills it, and reset to
     * null by logout.
     */
    private UserInfo mUserInfo;

    AccountManagerImpl(Context context) {
        super(context);
        mPref = context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    @Override
    public boolean isLoggedIn() {
        // Logged in means a non-empty stored session; the "" default makes a missing key count as
        // logged out.
        return !TextUtils.isEmpty(mPref.getString("minebex_pref_session", ""));
    }

    @Override
    public void logout() {
        // commit writes synchronously, so both keys are gone from disk before the cache is cleared
        // and the method returns.
        mPref.edit().remove("minebex_pref_session").remove("minebex_pref_user").commit();
        mUserInfo = null;
    }

    @Override
    public void loginWithPassword(String userName, String password) {
        final AuthRequest authRequest = new AuthRequest();
        authRequest.setPassport(userName, password).setCallback(new ResultCallback<AuthResult>() {
            @Override
            public void onFinish() {
                // COMPLETE marks the end of the request, as PROCESS documents for onFinish.
                EventBus.getDefault().post(new AccountEvent(AccountEvent.TYPE.LOGIN, AccountEvent.PROCESS.COMPLETE));
            }

            @Override
            public void onSuccess(AuthResult result) {
                // isSuccess comes from ApiError: a reply that arrives but reports failure takes
                // the else branch, while exceptions go to onError instead.
                if (result.isSuccess()) {
                    String session = result.mSession;
                    // Prefers the session field and falls back to data only when session is empty
                    // and data is not; e.g. session "" and data "s1" stores "s1", while both empty
                    // leaves isLoggedIn false.
                    if (TextUtils.isEmpty(session) && !TextUtils.isEmpty(result.mData)) {
                        session = result.mData;
                    }
                    // persistSession commits synchronously, so the session is written before
                    // fetchUserInfo builds and enqueues its request.
                    persistSession(session);
                    fetchUserInfo();

                    // Posted right after fetchUserInfo returns; the user info itself arrives later
                    // through separate FETCH events.
                    EventBus.getDefault().post(new AccountEvent<AuthResult>(result, AccountEvent.TYPE.LOGIN));
                } else {
                    Toast.makeText(AndroidUtils.getAppContext(), result.mMessage,
                            Toast.LENGTH_SHORT).show();
                    // The failed result is attached as data so subscribers can read its message
                    // and code.
                    EventBus.getDefault().post(new AccountEvent<AuthResult>(result, AccountEvent.TYPE.LOGIN,
                            AccountEvent.PROCESS.ERROR));
                }
            }

            @Override
            public void onError(Exception e) {
                EventBus.getDefault().post(new AccountEvent(AccountEvent.TYPE.LOGIN, AccountEvent.PROCESS.ERROR));
            }
        }).enqueue();
    }

    @Override
    public void fetchAuthCode(String openId, String accessToken) {
        OpenAppAuthRequest openAppAuthRequest = new OpenAppAuthRequest(openId, accessToken);
        openAppAuthRequest.setCallback(new ResultCallback<AuthCodeData>() {
            @Override
            public void onFinish() {
                EventBus.getDefault().post(new AccountEvent<AuthCodeData>(AccountEvent.TYPE.OAUTH, AccountEvent.PROCESS.COMPLETE));
            }

            @Override
            public void onSuccess(AuthCodeData obj) {
                // The OAUTH success event carries the reply's session, token and user info, but
                // nothing is stored here; subscribers must act on it, for example through
                // setSession.
                if (obj.isSuccess()) {
                    EventBus.getDefault().post(new AccountEvent<AuthCodeData>(obj, AccountEvent.TYPE.OAUTH));
                } else {
                    ToastUtils.showShortToast(obj.mMessage);
                    EventBus.getDefault().post(new AccountEvent<AuthCodeData>(obj, AccountEvent.TYPE.OAUTH,
                            AccountEvent.PROCESS.ERROR));
                }
            }

            @Override
            public void onError(Exception e) {
                EventBus.getDefault().post(new AccountEvent<AuthCodeData>(AccountEvent.TYPE.OAUTH, AccountEvent.PROCESS.ERROR));
            }
        }).enqueue();
    }

    @Override
    public void registerWithCode(String tel, String code) {
        // Follows the same flow as loginWithPassword, but builds the request from phone number and
        // code, and its events use TYPE.LOGIN rather than REGIST.
        final AuthRequest mAuthRequest = new AuthRequest();
        mAuthRequest.setPassportTel(tel, code).setCallback(new ResultCallback<AuthResult>() {
            @Override
            public void onFinish() {
                EventBus.getDefault().post(new AccountEvent(AccountEvent.TYPE.LOGIN, AccountEvent.PROCESS.COMPLETE));
            }

            @Override
            public void onSuccess(AuthResult result) {
                if (result.isSuccess()) {
                    String session = result.mSession;
                    if (TextUtils.isEmpty(session) && !TextUtils.isEmpty(result.mData)) {
                        session = result.mData;
                    }
                    persistSession(session);
                    fetchUserInfo();

                    EventBus.getDefault().post(new AccountEvent<AuthResult>(result, AccountEvent.TYPE.LOGIN));
                } else {
                    Toast.makeText(AndroidUtils.getAppContext(), result.mMessage,
                            Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new AccountEvent<AuthResult>(result, AccountEvent.TYPE.LOGIN,
                            AccountEvent.PROCESS.ERROR));
                }
            }

            @Override
            public void onError(Exception e) {
                EventBus.getDefault().post(new AccountEvent(AccountEvent.TYPE.LOGIN, AccountEvent.PROCESS.ERROR));
            }
        }).enqueue();
    }

    @Override
    public void requestPhoneCode(String type, String tel) {
        final PhoneAuthCodeRequest mRequest = new PhoneAuthCodeRequest();
        mRequest.setType(type).setTel(tel).setCallback(new ResultCallback<PhoneAuthCodeModel>() {

            @Override
            public void onFinish() {
                EventBus.getDefault().post(new AccountEvent<PhoneAuthCodeModel>(AccountEvent.TYPE.CODE,
                        AccountEvent.PROCESS.COMPLETE));
            }

            @Override
            public void onSuccess(PhoneAuthCodeModel obj) {
                //成功
                if (obj.isSuccess()) {
                    EventBus.getDefault().post(new AccountEvent<PhoneAuthCodeModel>(obj, AccountEvent.TYPE.CODE));
                } else {// 失败
                    // The toast appears only when mAuthErrorCode is 0; e.g. code 1
                    // (ERROR_PHONE_NUM_HAS_REGISTED) suppresses it, and the ERROR event still
                    // carries obj so subscribers can react to the code.
                    if (obj.mAuthErrorCode == 0) {
                        ToastUtils.showShortToast(obj.mMessage);
                    }
                    EventBus.getDefault().post(new AccountEvent<PhoneAuthCodeModel>(obj, AccountEvent.TYPE.CODE,
                            AccountEvent.PROCESS.ERROR));
                }
            }

            @Override
            public void onError(Exception e) {
                EventBus.getDefault().post(new AccountEvent<PhoneAuthCodeModel>(AccountEvent.TYPE.CODE, AccountEvent.PROCESS.ERROR));
            }
        }).enqueue();
    }

    private void persistSession(String session) {
        // Uses commit rather than apply, so the write has finished before the caller goes on.
        mPref.edit().putString("minebex_pref_session", session).commit();
    }

    @Override
    public void fetchUserInfo() {
        UserInfoRequest request = new UserInfoRequest();
        request.setCallback(new ResultCallback<UserInfo>() {
            @Override
            public void onFinish() {
                EventBus.getDefault().post(new AccountEvent<>(AccountEvent.TYPE.FETCH,
                        AccountEvent.PROCESS.COMPLETE));
            }

            @Override
            public void onSuccess(UserInfo obj) {
                if (obj.isSuccess()) {
                    // saveUserInfo sets mUserInfo to obj at once, so the getUserInfo call below
                    // reads this object's baby list when this object is the singleton.
                    saveUserInfo(obj);

                    // 设置bugly用户ID
                    CrashReport.setUserId(obj.mUId + "");

                    BabyManager.getInstance().setBabies(AccountManager.getInstance().
                            getUserInfo().mBabyList);

                    // Unlike LOGIN success, FETCH SUCCESS carries no data; subscribers read the
                    // user through getUserInfo.
                    EventBus.getDefault().post(new AccountEvent<UserInfo>(
                            AccountEvent.TYPE.FETCH, AccountEvent.PROCESS.SUCCESS));
                } else {
                    EventBus.getDefault().post(new AccountEvent<UserInfo>(
                            AccountEvent.TYPE.FETCH, AccountEvent.PROCESS.ERROR));
                }
            }

            @Override
            public void onError(Exception e) {
                EventBus.getDefault().post(new AccountEvent<UserInfo>(
                        AccountEvent.TYPE.FETCH, AccountEvent.PROCESS.ERROR));
            }
        }).enqueue();
    }

    @Override
    public void updateProfile(final Profile profile) {
        UserUpdateRequest updateRequest = new UserUpdateRequest();

        // Only non-empty strings and non-zero numbers are sent, so this method cannot clear a
        // field or set it to 0; e.g. mNick "" with mGender 2 sends just the gender.
        if (!TextUtils.isEmpty(profile.mNick)) {
            updateRequest.setNick(profile.mNick);
        }

        if (!TextUtils.isEmpty(profile.mBabyName)) {
            updateRequest.setBabyName(profile.mBabyName);
        }

        if (!TextUtils.isEmpty(profile.mIntroduce)) {
            updateRequest.setIntroduce(profile.mIntroduce);
        }

        if (profile.mGender != 0) {
            updateRequest.setGender(profile.mGender);
        }

        if (profile.mBabyGender != 0) {
            updateRequest.setBabyGender(profile.mBabyGender);
        }

        if (profile.mBirthDay != 0) {
            updateRequest.setBirthday(profile.mBirthDay);
        }

        if (profile.mBabyBirthday != 0) {
            updateRequest.setBabyBirthday(profile.mBabyBirthday);
        }

        updateRequest.setCallback(new ResultCallback<ApiError>() {
            @Override
            public void onFinish() {
                EventBus.getDefault().post(new AccountEvent<ApiError>(AccountEvent.TYPE.UPDATE,
                        AccountEvent.PROCESS.COMPLETE));
            }

            @Override
            public void onSuccess(ApiError result) {
                if (result.isSuccess()) {
                    // The profile is merged only after the server accepts the update, so a failed
                    // update leaves the cache unchanged.
                    cacheProfile(profile);
                    EventBus.getDefault().post(new AccountEvent<ApiError>(AccountEvent.TYPE.UPDATE,
                            AccountEvent.PROCESS.SUCCESS));
                } else {
                    ToastUtils.showShortToast(result.mMessage);
                    EventBus.getDefault().post(new AccountEvent<ApiError>(AccountEvent.TYPE.UPDATE,
                            AccountEvent.PROCESS.ERROR));
                }
            }

            @Override
            public void onError(Exception e) {
                EventBus.getDefault().post(new AccountEvent<ApiError>(AccountEvent.TYPE.UPDATE,
                        AccountEvent.PROCESS.ERROR));
            }
        }).enqueue();
    }

    /**
     * 缓存修改后的profile
     */
    private void cacheProfile(Profile profile) {
        // getUserInfo may return a fresh empty UserInfo when nothing is stored; assigning it here
        // means the merge lands in that object, which saveUserInfo then keeps.
        mUserInfo = getUserInfo();
        // Uses the same emptiness and zero tests as updateProfile, so the cache receives exactly
        // the fields that were sent.
        if (!TextUtils.isEmpty(profile.mNick)) {
            mUserInfo.mNick = profile.mNick;
        }

        if (!TextUtils.isEmpty(profile.mBabyName)) {
            mUserInfo.mBabyName = profile.mBabyName;
        }

        if (profile.mBabyGender != 0) {
            mUserInfo.mBabyGender = profile.mBabyGender;
        }

        if (profile.mBabyBirthday != 0) {
            mUserInfo.mBabyBirthday = profile.mBabyBirthday;
        }


        if (profile.mGender != 0) {
            mUserInfo.mGender = profile.mGender;
        }

        if (profile.mBirthDay != 0) {
            mUserInfo.mBirthDay = profile.mBirthDay;
        }

        if (!TextUtils.isEmpty(profile.mIntroduce)) {
            mUserInfo.mIntroduce = profile.mIntroduce;
        }

        saveUserInfo(mUserInfo);
    }

    @Override
    public String getSession() {
        // Returns "" when no session is stored, the same value that isLoggedIn treats as logged
        // out.
        return mPref.getString("minebex_pref_session", "");
    }

    @Override
    public void setSession(String session) {
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // unlike the commit in persistSession.
        mPref.edit().putString("minebex_pref_session", session).apply();
    }

    /**
     * Public but not declared in AccountManager; fetchUserInfo and cacheProfile rely on it
     * updating the cache before it returns.
     */
    public void saveUserInfo(final UserInfo user) {
        // The JSON write runs on the shared executor, so the object is serialized only when the
        // task runs and includes any changes made to it before then.
        AndroidUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                mPref.edit().putString("minebex_pref_user", GsonUtils.toJson(user)).apply();
            }
        });
        // The cache is replaced on the calling thread, so getUserInfo sees the new object at once,
        // even before the preference write finishes.
        if (mUserInfo == null || mUserInfo != user) {
            mUserInfo = user;
        }
    }

    @Override
    public UserInfo getUserInfo() {
        if (mUserInfo != null) {
            return mUserInfo;
        }
        String json = mPref.getString("minebex_pref_user", "");
        if (!TextUtils.isEmpty(json)) {
            // A parsed result is cached, so later calls skip the JSON.
            mUserInfo = GsonUtils.fromJson(json, UserInfo.class);
        }
        if (mUserInfo == null) {
            // This empty fallback is not cached, so each call made while nothing is stored returns
            // a new object.
            return new UserInfo();
        }
        return mUserInfo;
    }
}
