/*
 * Shielded-user model whose identity is its uid alone: equals and hashCode look only at mUid. An
 * instance built with the constructor therefore matches one parsed from JSON with the same uid.
 */
package com.obterel.yuerbao.im.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * 屏蔽用户对象
 *
 */

public class IMShieldUser extends ApiError {

    public IMShieldUser(String uid) {
        mUid = uid;
    }

    @Expose
    @SerializedName("uid")
    public String mUid;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Example: a null uid gives 31*1+0 = 31, and uid "a" gives 31 + 97 = 128.
        result = prime * result + ((mUid == null) ? 0 : mUid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals an IMShieldUser.
        if (getClass() != obj.getClass())
            return false;
        IMShieldUser other = (IMShieldUser)obj;
        if (mUid == null) {
            if (other.mUid != null)
                return false;
        } else if (!TextUtils.equals(mUid, other.mUid))
            return false;
        return true;
    }

}
