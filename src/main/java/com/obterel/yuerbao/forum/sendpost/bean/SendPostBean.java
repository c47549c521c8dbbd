/*
 * Carries what is needed to send a forum post: post and group IDs, group name, title, plain and
 * rich content, a local path list and an image URL list, an optional poll and recipe fields.
 * setPoll and clearPoll keep the poll and postType in step by setting the type to 1 or 0. The bean
 * is annotated for Gson under its SerializedName keys and parceled field by field, so the write
 * and read orders must stay identical.
 */
package com.obterel.yuerbao.forum.sendpost.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SendPostBean implements Parcelable {

    @SerializedName("post_id")
    private String postId;
    @SerializedName("group_id")
    private String groupId;
    @SerializedName("group_name")
    private String groupName;
    @SerializedName("local_path_list")
    private List<String> localPathList;
    @SerializedName("img_urls")
    private List<String> imgUrls;
    @SerializedName("post_title")
    private String postTitle;
    @SerializedName("post_rich_content")
    private SendContentBean postRichContent;
    @SerializedName("post_content")
    private String postContent;
    /**
     * postType is 1 after setPoll and 0 after clearPoll; apart from those, only setPostType
     * changes it.
     */
    @SerializedName("post_type")
    private int postType;
    @SerializedName("post_poll")
    private SendPollBean postPoll;
    /**
     * The JSON key recipe_mIngredients differs from the field name, and Gson uses the key exactly
     * as written here.
     */
    @SerializedName("recipe_mIngredients")
    private String recipeIngredients; // 食材
    @SerializedName("recipe_age")
    private int recipeAge; // 适用月龄选项
    @SerializedName("recipe_time")
    private int recipeTime; // 烹饪时间选项

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Normalizes null or empty group IDs to "0": setGroupId("") stores "0", while setGroupId("12")
     * stores "12".
     */
    public void setGroupId(String groupId) {
        this.groupId = TextUtils.isEmpty(groupId) ? "0" : groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public void setImgUrls(List<String> imgUrls) {
        this.imgUrls = imgUrls;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public SendPollBean getPostPoll() {
        return postPoll;
    }

    public List<String> getLocalPathList() {
        return localPathList;
    }

    public void setLocalPathList(List<String> localPathList) {
        this.localPathList = localPathList;
    }

    /**
     * Replaces any existing poll and marks the post type as 1; the option strings are wrapped in
     * new option beans at this point, so later changes to the caller's list don't reach the poll.
     */
    public void setPoll(int multiple, String subject, List<String> options) {
        this.postPoll = new SendPollBean(multiple, subject, options);
        this.postType = 1;
    }

    /**
     * Drops the poll and resets postType to 0, undoing setPoll.
     */
    public void clearPoll() {
        this.postPoll = null;
        this.postType = 0;
    }

    public SendPostBean() {
    }

    public String getRecipeIngredients() {
        return recipeIngredients;
    }

    public void setRecipeIngredients(String recipeIngredients) {
        this.recipeIngredients = recipeIngredients;
    }

    public int getRecipeTime() {
        return recipeTime;
    }

    public void setRecipeTime(int recipeTime) {
        this.recipeTime = recipeTime;
    }

    public int getRecipeAge() {
        return recipeAge;
    }

    public void setRecipeAge(int recipeAge) {
        this.recipeAge = recipeAge;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back one for one; the
     * nested rich content and poll go through writeParcelable, so either can be null and still
     * round-trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.postId);
        dest.writeString(this.groupId);
        dest.writeString(this.groupName);
        dest.writeStringList(this.localPathList);
        dest.writeStringList(this.imgUrls);
        dest.writeString(this.postTitle);
        dest.writeParcelable(this.postRichContent, flags);
        dest.writeString(this.postContent);
        dest.writeInt(this.postType);
        dest.writeParcelable(this.postPoll, flags);
        dest.writeString(this.recipeIngredients);
        dest.writeInt(this.recipeAge);
        dest.writeInt(this.recipeTime);
    }

    /**
     * Mirrors writeToParcel exactly; a new field must be added at the same position in both
     * methods, or every later field is read misaligned. The class loaders let readParcelable find
     * SendContentBean and SendPollBean.
     */
    protected SendPostBean(Parcel in) {
        this.postId = in.readString();
        this.groupId = in.readString();
        this.groupName = in.readString();
        this.localPathList = in.createStringArrayList();
        this.imgUrls = in.createStringArrayList();
        this.postTitle = in.readString();
        this.postRichContent = in.readParcelable(SendContentBean.class.getClassLoader());
        this.postContent = in.readString();
        this.postType = in.readInt();
        this.postPoll = in.readParcelable(SendPollBean.class.getClassLoader());
        this.recipeIngredients = in.readString();
        this.recipeAge = in.readInt();
        this.recipeTime = in.readInt();
    }

    public static final Creator<SendPostBean> CREATOR = new Creator<SendPostBean>() {
        @Override
        public SendPostBean createFromParcel(Parcel source) {
            return new SendPostBean(source);
        }

        @Override
        public SendPostBean[] newArray(int size) {
            return new SendPostBean[size];
        }
    };
}
