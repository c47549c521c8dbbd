/*
 * Gson page model for user search results whose list getter never hands back null.
 */
package com.obterel.yuerbao.tool.search.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;

public class SearchUserResult extends PageModel<SearchUser> {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Expose
    @SerializedName("users")
    public List<SearchUser> users;

    @Override
    public List<SearchUser> getList() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 7916,
                new Class[0], List.class)) {
            return (List<SearchUser>) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false,
                    7916, new Class[0], List.class);
        }
        // A missing users key leaves null here; an empty list is stored once, so later calls
        // return that same instance.
        if (users == null) {
            users = new ArrayList<>(0);
        }
        return users;
    }
}
