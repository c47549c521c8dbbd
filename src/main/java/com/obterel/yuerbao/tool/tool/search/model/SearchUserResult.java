/*
 * Page of user search hits read from the "users" key, the reply type of the user search request
 * used by the results fragment.
 */
package com.obterel.yuerbao.tool.tool.search.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;

public class SearchUserResult extends PageModel<SearchUser> {

    public static ChangeQuickRedirect changeQuickRedirect;
    @Expose
    @SerializedName("users")
    public List<SearchUser> users;

    /**
     * Turns a missing "users" list into an empty one kept in the field, so the fragment's
     * emptiness check and addAll need no null handling; PatchProxy answers instead when
     * changeQuickRedirect is set and supports the call.
     */
    @Override
    public List<SearchUser> getList() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4230)) {
            return (List<SearchUser>) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4230);
        } else {
            if (users == null) {
                users = new ArrayList<>(0);
            }
            return users;
        }
    }
}
