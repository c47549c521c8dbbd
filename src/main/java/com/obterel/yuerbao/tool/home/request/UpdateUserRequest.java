/*
 * Builds a POST to the user update API that always sends a full profile of seven fields. Each
 * public method sets the fields being changed from its arguments. It copies every other field from
 * the logged-in account's cached UserInfo. Both public methods add all seven parameters, so one
 * instance is filled by only one of them.
 */
package com.obterel.yuerbao.tool.home.request;

import com.valsaro.android.account.AccountManager;
import com.valsaro.android.account.model.UserInfo;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.netlibrary.HBNetRequest;
import com.valsaro.android.netlibrary.model.BaseModel;

public class UpdateUserRequest extends BaseApiRequest<BaseModel> {

    public UpdateUserRequest() {
        this.setApiMethod("yuerbao.user.update");
        this.setRequestType(HBNetRequest.RequestType.POST);
    }

    /**
     * The caller supplies only the baby's birthday and gender. Nick, own gender, own birthday,
     * introduce and baby name are resent from the cached account.
     */
    public void updateBabyProfile(long birthday, int gender) {
        setBabyBirthday(birthday);
        setBabyGender(gender);
        // Requires a logged-in account whose UserInfo is available, since its fields are read
        // without a null check.
        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        setNick(userInfo.mNick);
        setGender(userInfo.mGender);
        setBirthday(userInfo.mBirthday);
        setIntroduce(userInfo.mIntroduce);
        setBabyName(userInfo.mBabyName);
    }

    /**
     * Changes only the baby name. The baby's birthday and gender come from the account rather than
     * from arguments.
     */
    public void updateProfileWithBabyName(String babyName) {
        setBabyName(babyName);
        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        setNick(userInfo.mNick);
        setGender(userInfo.mGender);
        setBirthday(userInfo.mBirthday);
        setIntroduce(userInfo.mIntroduce);
        setBabyBirthday(userInfo.mBabyBirthday);
        setBabyGender(userInfo.mBabyGender);
    }

    private void setBabyBirthday(long birthday) {
        addParam("baby_birthday", birthday);
    }

    private void setBabyName(String babyName) {
        addParam("baby_name", babyName);
    }

    private void setBabyGender(int gender) {
        addParam("baby_gender", gender);
    }

    /**
     * The user's own gender, sent separately from baby_gender.
     */
    private void setGender(int gender) {
        addParam("gender", gender);
    }

    private void setNick(String nick) {
        addParam("nick", nick);
    }

    private void setBirthday(long birthday) {
        addParam("birthday", birthday);
    }

    private void setIntroduce(String introduce) {
        addParam("introduce", introduce);
    }
}
