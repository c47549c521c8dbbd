/*
 * Describes one forum group as read from JSON, plus client-side fields that let one list mix real
 * groups with placeholder and function cells. The factory methods build those non-server items by
 * setting clientType. ForumHomeReqResult inserts them and flags recommended groups through
 * isRecommandGroup.
 */
package com.obterel.yuerbao.forum.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

public class ForumGroupData extends BaseModel{
	public static final int GROUP_JOINED = 1;
	public static final int GROUP_UNJOIN = 0; //未加入

	public static final int PLACEHOLDER_TYPE = 1;

	public static final int FUNCTION_TYPE = 2;

	@Expose
	@SerializedName("category_id")
    public int mCategoryId;

	@Expose
	@SerializedName("img")
    public String mGroupAvatar;
	
	@Expose
	@SerializedName("joined")
    public int mJoined;					//0 没加入; 1 加入
	
	@Expose
	@SerializedName("member_count")
    public String mMemberCount;
	
	@Expose
	@SerializedName("name")
    public String mGroupName;
	
	@Expose
	@SerializedName("post_count")
    public String mPostCount;
	
	@Expose
	@SerializedName("group_id")
    public String mGroupId;

    @Expose
    @SerializedName("sub_name")
    public String mSubName;

	public boolean isRecommandGroup;
	/**
	 * Has no JSON key and defaults to 0 unless set, a value equal to neither PLACEHOLDER_TYPE nor
	 * FUNCTION_TYPE, which sets parsed groups apart from client-made cells.
	 */
	public int clientType;
	public String mPlaceHoldName;

    public static ForumGroupData generatePlaceHolder(){
		ForumGroupData data = new ForumGroupData();
		data.clientType = PLACEHOLDER_TYPE;

        return data;
    }

	/**
	 * Like the no-argument form, but also stores a label in mPlaceHoldName; every server field
	 * stays null or 0.
	 */
	public static ForumGroupData generatePlaceHolder(String groupName){
		ForumGroupData data = new ForumGroupData();
		data.clientType = PLACEHOLDER_TYPE;
		data.mPlaceHoldName = groupName;
		
        return data;
    }

	public static ForumGroupData generateFunctionHolder(){
		ForumGroupData data = new ForumGroupData();
		data.clientType = FUNCTION_TYPE;

		return data;
	}
}
