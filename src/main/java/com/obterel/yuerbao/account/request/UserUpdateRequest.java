/*
 * Builds a yuerbao.user.update request in which each setter adds one parameter; the reply is
 * parsed as a plain ApiError.
 */
package com.obterel.yuerbao.account.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class UserUpdateRequest extends BaseApiRequest<ApiError> {

    public UserUpdateRequest(){
        setMethod("yuerbao.user.update");
        setRequestType(2147483646);
    }

    /**
     * These setters return void, so unlike the other request builders here they cannot be chained.
     */
    public void setGender(int gender) {
        addParam("gender", gender);
    }

    public void setNick(String nick) {
        addParam("nick",nick);
    }

    /**
     * Both birthday setters pass the long value through unconverted.
     */
    public void setBirthday(long birthday) {
        addParam("birthday",birthday);
    }

    public void setBabyBirthday(long babyBirthday) {
        addParam("baby_birthday", babyBirthday);
    }

    public void setBabyName(String babyName) {
        addParam("baby_name",babyName);
    }

    public void setBabyGender(int babyGender) {
        addParam("baby_gender", babyGender);
    }

    public void setIntroduce(String introduce) {
        addParam("introduce",introduce);
    }
}
