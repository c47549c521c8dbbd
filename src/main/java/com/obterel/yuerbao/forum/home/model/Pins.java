/*
 * Describes one badge on a post, a title plus a numeric type, and maps that type to a drawable
 * resource. getDrawableRes returns 0 for any type without a case, including TYPE_DING's neighbours
 * TYPE_HOT_ACTIVITY and TYPE_RECOMMEND_GROUP and any unknown value, so 0 means no matching
 * drawable.
 */
package com.obterel.yuerbao.forum.home.model;

import com.obterel.yuerbao.forum.ForumResource;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

public class Pins extends BaseModel{
	
	/**
	操作类型：
	1 投票；
	2 热推荐；
	3 热门；
	4 精华；
	5 文字投票；
	6 精品；
	7 首发；
*/
	public static final int TYPE_VOTE = 1;
	public static final int TYPE_RECOMMEND = 2;		//热推荐、首页推荐跳转
	public static final int TYPE_DING = 3;
	public static final int TYPE_JING = 4;
	public static final int TYPE_VOTE_SIMPLE = 5;
	public static final int TYPE_PRAISE = 6;
	public static final int TYPE_FIRST = 7;
	public static final int TYPE_HOT_ACTIVITY = 8;
	public static final int TYPE_RECOMMEND_GROUP = 9;
	
	@SerializedName("title")
	@Expose
	public String mTitle;
	
	@SerializedName("type")
	@Expose
	public int mType;
	
	/**
	 * Lets client code build a badge directly. The class has no no-argument constructor, so Gson
	 * creates parsed instances without running this.
	 */
	public Pins(String title, int type){
		mTitle = title;
		mType = type;
	}
	
	public int getDrawableRes(){
		int res = 0;
		
		switch(mType){
		case TYPE_DING :
			res = ForumResource.drawable.shequ_img_ding;
			break;
		case TYPE_JING :
			res = ForumResource.drawable.shequ_img_jing;
			break;
		case TYPE_PRAISE :
			res = ForumResource.drawable.shequ_img_shang;
			break;
		case TYPE_FIRST :
			res = ForumResource.drawable.shequ_img_shou;
			break;
		case TYPE_RECOMMEND :
			res = ForumResource.drawable.img_shequ_xbtj;
			break;
		case TYPE_VOTE :
			res = ForumResource.drawable.shequ_ic_list_toupiao;
			break;
		case TYPE_VOTE_SIMPLE :
			res = ForumResource.drawable.ic_shequ_list_toupiao;
			break;
		}
		return res;
	}
}
