/*
 * Holds one page of the forum home response: posts, the user's groups, recommended groups,
 * categories, a top tip and pop-up recommendation groups. getList gives the posts to the PageModel
 * paging base. The two head-list methods merge my groups and recommended groups into a new list.
 * They differ in whether they add client-made placeholder and function items or flag the
 * recommended entries.
 */
package com.obterel.yuerbao.forum.home.model;

import com.obterel.yuerbao.forum.utils.ForumCollectionUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ForumHomeReqResult extends PageModel<ForumPostData>{

    @Expose
    @SerializedName("posts")
    public List<ForumPostData> mPostList;

    @Expose
    @SerializedName("my_groups")
    public List<ForumGroupData> mMyGroups;

    @Expose
    @SerializedName("recommend_groups")
    public List<ForumGroupData> mRecommendGroups;

    @Expose
    @SerializedName("categories")
    public List<CategoryItem> mCategoryList;

    @Expose
    @SerializedName("top_tip")
    public TopTipItem mTopTips;

    @Expose
    @SerializedName("rec_groups")
    public List<RecommendGroup> mPopRecommendGroups;
    
    @Expose
    @SerializedName("group_desc")
    public String mGroupDesc;


    @Override
    public List<ForumPostData> getList(){
        // Returns null when the response carries no posts key, since Gson leaves absent fields
        // unset.
        return mPostList;
    }

    /**
     * With 2 joined and 3 recommended groups the result is 2 + placeholder + 3 + function = 7
     * items. With neither list it holds only the function item, and the placeholder appears only
     * when both lists are non-empty.
     */
    public List<ForumGroupData> getHeadGroupList(){
        List<ForumGroupData> headGroupData = new ArrayList<>();

        boolean hasGroup = mMyGroups != null && !mMyGroups.isEmpty();
        boolean hasRecomment = mRecommendGroups != null && !mRecommendGroups.isEmpty();

        if (hasGroup)
            headGroupData.addAll(mMyGroups);

        if (hasGroup && hasRecomment)
            headGroupData.add(ForumGroupData.generatePlaceHolder());

        if (hasRecomment)
            headGroupData.addAll(mRecommendGroups);


        headGroupData.add(ForumGroupData.generateFunctionHolder());

        return headGroupData;
    }
    
    /**
     * Adds no placeholder or function item and sets isRecommandGroup on every recommended group.
     * That changes the objects inside mRecommendGroups themselves, so the flag stays set for later
     * readers of that list.
     */
    public List<ForumGroupData> getHeadGroupListGai(){
    	List<ForumGroupData> headGroupData = new ArrayList<>();
    	if (this.mMyGroups != null)
    		headGroupData.addAll(this.mMyGroups);
		
    	Iterator<ForumGroupData> recommendDatas;
    	if(ForumCollectionUtils.isNotEmpty(mRecommendGroups)){
    		recommendDatas = this.mRecommendGroups.iterator();
    		while(recommendDatas.hasNext()){
				recommendDatas.next().isRecommandGroup = true;
			}
    		headGroupData.addAll(this.mRecommendGroups);
    	}

        return headGroupData;
    }

    public static class CategoryItem{

        @Expose
        @SerializedName("category_id")
        public String categoryId;      //分组ID

        @Expose
        @SerializedName("name")
        public String name;            //分组名称
    }

    public static class TopTipItem{

        @Expose
        @SerializedName("title")
        public String title;        //标题

        @Expose
        @SerializedName("sub_title")
        public String subTitle;     //子标题
    }
}
