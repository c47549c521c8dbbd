package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the user can post to, joined groups first. getList merges both lists, each under a
 * placeholder header.
 */
public class ForumPostGroupReqResult extends PageModel<ForumGroupData> {

    @Expose
    @SerializedName("my_groups")
    List<ForumGroupData> mMyGroupList;

    @Expose
    @SerializedName("other_groups")
    List<ForumGroupData> mOtherGrouList;


    /**
     * Example: 2 joined and 3 other groups give 7 rows: a header, 2 groups, a header, 3 groups. A
     * null or empty list adds no header.
     */
    @Override
    public List<ForumGroupData> getList() {
        List<ForumGroupData> list = new ArrayList<>();
        if (mMyGroupList!=null&&!mMyGroupList.isEmpty()){
            for (ForumGroupData data:mMyGroupList){
                // Joined groups are marked joined whatever the server sent.
                data.mJoined = ForumGroupData.GROUP_JOINED;
            }
            // The header goes into the returned list only, so repeated calls to getList add no more.
            list.add(ForumGroupData.generatePlaceHolder("我加入的群组"));
            list.addAll(mMyGroupList);
        }
        if (mOtherGrouList!=null&&!mOtherGrouList.isEmpty()){
            // Same for mOtherGrouList: the header goes into the returned list only.
            list.add(ForumGroupData.generatePlaceHolder("其他群组(发布时加入)"));
            list.addAll(mOtherGrouList);
        }
        return list;
    }
}
