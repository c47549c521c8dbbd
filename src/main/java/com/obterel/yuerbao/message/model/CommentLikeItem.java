/*
 * Gson-mapped notice entry for an interaction, plus getMessage, which turns mAction into the line
 * of text shown for the entry. These entries arrive in the notices list of CommentLikeItems, and
 * the action codes below are the values getMessage switches on.
 */
package com.obterel.yuerbao.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class CommentLikeItem extends ApiError {
    /**
     * Action codes compared against mAction in getMessage. Codes 1, 101 and 102 share one branch,
     * while codes 2 to 5 are matched as bare literals.
     */
    public static final int ACTION_TYPE_LIKE = 1;
    public static final int ACTION_FORUM_POST_COMMENT = 100;
    public static final int ACTION_FORUM_POST_LIKE = 101;
    public static final int ACTION_FORUM_POST_COMMENT_LIKE = 102;
    public static final int ACTION_FORUM_WIKI_COMMENT = 103;
    @Expose
    @SerializedName("gmt_create")
    public String mGmtCreate;

    @Expose
    @SerializedName("id")
    public String mId;

    /**
     * 人的别名
     */
    @Expose
    @SerializedName("from_nick")
    public String mNick;

    /**
     * uid
     */
    @Expose
    @SerializedName("from_uid")
    public String mFromUid;

    @Expose
    @SerializedName("from_avatar")
    public String mAvaTar;

    @Expose
    @SerializedName("action")
    public int mAction;

    @Expose
    @SerializedName("content")
    public String mContent;

    @Expose
    @SerializedName("type")
    public int mType;

    @Expose
    @SerializedName("redirect_type")
    public int mRedirectType;

    @Expose
    @SerializedName("uid")
    public String mUid;

    @Expose
    @SerializedName("status")
    public int mStatus;

    @Expose
    @SerializedName("img")
    public String mImg;

    @Expose
    @SerializedName("iid")
    public String mItemId;

    @Expose
    @SerializedName("followed")
    public int mIsFollow;

    @Expose
    @SerializedName("correlation_id")
    public String mCorrelationId;

    /**
     * Builds the text by appending a fixed prefix for the action, then mContent where the branch
     * uses it. An action with no case leaves the builder empty, so the result is "" rather than
     * null. Example: mAction 3 with mContent hi gives the case-3 prefix followed by hi in curly
     * quotes. A null mContent is appended as the four letters null, as StringBuilder does.
     */
    public String getMessage() {
        StringBuilder sb = new StringBuilder("");
        switch (mAction) {
            case ACTION_FORUM_POST_COMMENT:
                sb.append("").append(mContent);
                break;
            case 2:
                sb.append("评论了：").append("“").append(mContent).append("”");
                break;
            case 3:
                sb.append("回复了：").append("“").append(mContent).append("”");
                break;
            case 4:
                sb.append("关注了你");
                break;
            case 5:
                sb.append("@你：").append(mContent);
                break;
            case ACTION_FORUM_POST_LIKE:
            case ACTION_FORUM_POST_COMMENT_LIKE:
            case ACTION_TYPE_LIKE:
                sb.append("喜欢了");
                break;
            case ACTION_FORUM_WIKI_COMMENT:
                sb.append("").append(mContent);
                break;
        }
        return sb.toString();
    }
}
