/*
 * Holds one group tab as mapped by Gson from name, type, value and is_default. isDefault() is true
 * only when is_default equals 1, so both 0 and 2 give false.
 */
package com.valsaro.minebex.forum.post.request;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ForumPostsGroupTabItem extends ApiError {
    @SerializedName("name")
    public String mName;
    @SerializedName("type")
    public int mType;
    @SerializedName("value")
    public String mValue;
    @SerializedName("is_default")
    public int isDefault;   //是否默认标签


    public boolean isDefault(){
        return isDefault == 1;
    }
}
