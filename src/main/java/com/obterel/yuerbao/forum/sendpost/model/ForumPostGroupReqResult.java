/*
 * Flattens the group-list response into one sectioned list for display: a header placeholder then
 * the user's own groups, then a second header then the other groups.
 */
package com.obterel.yuerbao.forum.sendpost.model;

import com.obterel.yuerbao.forum.home.model.ForumGroupData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;

import java.util.ArrayList;
import java.util.List;

public class ForumPostGroupReqResult extends PageModel<ForumGroupData> {
    @Expose
    @SerializedName("my_groups")
    List<ForumGroupData> mMyGroupList;
    @Expose
    @SerializedName("other_groups")
    List<ForumGroupData> mOtherGrouList;


    /**
     * Each section appears only when its list is non-null and non-empty; with two own groups and
     * no others, the result has three items. Own groups are marked joined on the shared objects
     * themselves.
     */
    @Override
    public List<ForumGroupData> getList() {
        List<ForumGroupData> ret = new ArrayList<>();
        if (mMyGroupList != null && !mMyGroupList.isEmpty()) {
            for (ForumGroupData data : mMyGroupList) {
                data.mJoined = 1;
            }
            // The header goes into the returned list only, so repeated calls to getList add no more.
            ret.add(ForumGroupData.generatePlaceHolder("我加入的群组"));
            ret.addAll(mMyGroupList);
        }
        if (mOtherGrouList != null && !mOtherGrouList.isEmpty()) {
            ret.add(ForumGroupData.generatePlaceHolder("其他群组(发布时加入)"));
            ret.addAll(mOtherGrouList);
        }
        return ret;
    }


}
