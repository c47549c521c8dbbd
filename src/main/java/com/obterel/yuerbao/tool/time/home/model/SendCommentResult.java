/*
 * Response model carrying the id of a newly created comment, read by Gson from comment_id.
 */
package com.obterel.yuerbao.tool.time.home.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

public class SendCommentResult extends BaseModel {

    @SerializedName("comment_id")
    public long mNewCommentID;
}
