/*
 * Gson-mapped pin (label) on a post, holding a title, target URL and integer type. getDrawableRes
 * turns the type into an icon resource from R.drawable, and the TYPE_* constants list the type
 * codes it and its callers check.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.minebex.forum.R;

public class Pins extends ApiError {

    /**
     * Builds a pin in code with only a title and type, so mTargetUrl stays null. With no no-arg
     * constructor, Gson creates its instances without running this constructor.
     */
    public Pins(String title, int type) {
        mTitle = title;
        mType = type;
    }

    @Expose
    @SerializedName("title")
    public String mTitle;

    @Expose
    @SerializedName("target_url")
    public String mTargetUrl;

    @Expose
    @SerializedName("type")
    public int mType;

    /**
     * The type codes run 1 to 7 and then 10 to 13. 8 and 9 have no constant.
     */
    public static final int TYPE_VOTE = 1;// "投票"
    public static final int TYPE_RECOMMEND = 2;//"小贝推荐"
    public static final int TYPE_DING = 3;//"顶"
    public static final int TYPE_JING = 4;// "精"
    public static final int TYPE_VOTE_SIMPLE = 5;// "投"
    public static final int TYPE_PRAISE = 6;//"赏"
    public static final int TYPE_FIRST = 7;//"首"
    public static final int TYPE_ACTIVITY = 10;//"活动标签"
    public static final int TYPE_FOR_HELP = 11;//"求助"
    public static final int TYPE_VIDEO = 12;//"视频"
    public static final int TYPE_QUESTION = 13;//"问答"

    /**
     * Starts from 0 and replaces it only for a matching case. For example, type 4 gives
     * shequ_img_jing and type 13 gives social_img_ask. TYPE_FOR_HELP (11), TYPE_VIDEO (12) and any
     * unknown code have no case and return 0, so callers must check for 0 before using the value
     * as a resource.
     */
    public int getDrawableRes() {
        int drawableId = 0;
        switch (mType) {
            case TYPE_JING:
                drawableId = R.drawable.shequ_img_jing;
                break;
            case TYPE_DING:
                drawableId = R.drawable.shequ_img_ding;
                break;
            // TYPE_VOTE_SIMPLE (5) and TYPE_VOTE (1) map to two different vote drawables.
            case TYPE_VOTE_SIMPLE:
                drawableId = R.drawable.ic_shequ_list_toupiao;
                break;
            case TYPE_VOTE:
                drawableId = R.drawable.shequ_ic_list_toupiao;
                break;
            case TYPE_RECOMMEND:
                drawableId = R.drawable.img_shequ_xbtj;
                break;
            case TYPE_PRAISE:
                drawableId = R.drawable.shequ_img_shang;
                break;
            case TYPE_FIRST:
                drawableId = R.drawable.shequ_img_shou;
                break;
            case TYPE_ACTIVITY:
                drawableId = R.drawable.shequ_img_liebiao_huodong;
                break;
            case TYPE_QUESTION:
                drawableId = R.drawable.social_img_ask;
                break;
        }
        return drawableId;
    }

}
