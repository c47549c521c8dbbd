/*
 * Holds a forum post being written (group, title, plain and rich body, pictures, poll, recipe
 * fields, tag and activity) so that Gson can serialize it under the JSON names below and it can
 * pass between Android components as a Parcelable. Setters and getters edit single fields, while
 * createPoll and clearPoll change poll and type together. writeToParcel and the Parcel constructor
 * must list every field in the same order.
 */
package com.valsaro.minebex.forum.sendpost.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子内容保存与存储的bean。
 */
public class SendPostBean implements Parcelable {

    /**
     * localId has no SerializedName, so Gson uses the field name itself as the JSON key; it is
     * also the first value parcelled.
     */
    public String localId;

    @SerializedName("post_id")
    private String postId;

    @SerializedName("group_id")
    private String groupId;

    @SerializedName("group_name")
    private String groupName;

    /**
     * 本地图片路径
     */
    @SerializedName("local_path_list")
    private List<String> localPaths;

    /**
     * 图片在服务器上的地址
     */
    @SerializedName("img_urls")
    private List<String> imageUrls;

    /**
     * 帖子标题
     */
    @SerializedName("post_title")
    private String title;

    @SerializedName("post_content")
    private String content;

    @SerializedName("post_rich_content")
    private SendContentBean richContent;

    /**
     * 帖子类型
     */
    @SerializedName("post_type")
    private int type;

    @SerializedName("post_poll")
    private SendPollBean poll;

    @SerializedName("recipe_mIngredients")
    private String recipeIngredients;

    @SerializedName("recipe_time")
    private int recipeTime;

    @SerializedName("recipe_age")
    private int recipeAge;

    /**
     * 话题ID
     */
    @SerializedName("tag_id")
    private String tagId;

    /**
     * 添加活动
     */
    @SerializedName("activity_id")
    private String activityId;

    @SerializedName("origin_type")
    private String originType;

    /**
     * @return 从bean中获取本地路径列表。
     */
    public List<String> getLocalPaths() {
        return localPaths;
    }

    /**
     * @param localPaths 本地路径
     */
    public void setLocalPaths(List<String> localPaths) {
        // Stores the given list as is. Unlike setImageUrls, null stays null, so getLocalPaths may
        // then return null.
        this.localPaths = localPaths;
    }

    /**
     * @param imageUrls 服务器图片地址列表，为null时置为空列表
     */
    public void setImageUrls(List<String> imageUrls) {
        // Null is stored as an empty list, so after this setter getImageUrls never needs to create
        // one.
        this.imageUrls = imageUrls == null ? new ArrayList<String>() : imageUrls;
    }

    /**
     * @return 服务器上的图片地址列表，不为null。
     */
    public List<String> getImageUrls() {
        // Replaces a null left by the no-arg constructor or by Gson when the key is absent, so
        // callers can add to the returned list directly; it is the stored list, not a copy.
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
        }
        return imageUrls;
    }

    public void createPoll(int multiple, String subject, List<String> itemLists) {
        poll = new SendPollBean(multiple, subject, itemLists);
        // type 1 marks the post as carrying a poll and clearPoll resets it to 0, so these two
        // methods keep poll and type in step, whereas setType writes type alone.
        type = 1;
    }

    public void clearPoll() {
        poll = null;
        type = 0;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the parcel format. The Parcel constructor reads in exactly this
        // sequence, so a new field must be added at the same position in both places.
        dest.writeString(this.localId);
        dest.writeString(this.postId);
        dest.writeString(this.groupId);
        dest.writeString(this.groupName);
        dest.writeStringList(this.localPaths);
        dest.writeStringList(this.imageUrls);
        dest.writeString(this.title);
        dest.writeString(this.content);
        // writeParcelable stores the class name before the data, so a null richContent or poll is
        // written and read back as null.
        dest.writeParcelable(this.richContent, flags);
        dest.writeInt(this.type);
        dest.writeParcelable(this.poll, flags);
        dest.writeString(this.recipeIngredients);
        dest.writeInt(this.recipeTime);
        dest.writeInt(this.recipeAge);
        dest.writeString(this.tagId);
        dest.writeString(this.activityId);
        dest.writeString(this.originType);
    }

    public SendPostBean() {
    }

    protected SendPostBean(Parcel in) {
        this.localId = in.readString();
        this.postId = in.readString();
        this.groupId = in.readString();
        this.groupName = in.readString();
        this.localPaths = in.createStringArrayList();
        this.imageUrls = in.createStringArrayList();
        this.title = in.readString();
        this.content = in.readString();
        // Each nested bean is read with its own class loader, matching the writeParcelable calls
        // above.
        this.richContent = in.readParcelable(SendContentBean.class.getClassLoader());
        this.type = in.readInt();
        this.poll = in.readParcelable(SendPollBean.class.getClassLoader());
        this.recipeIngredients = in.readString();
        this.recipeTime = in.readInt();
        this.recipeAge = in.readInt();
        this.tagId = in.readString();
        this.activityId = in.readString();
        this.originType = in.readString();
    }

    public static final Parcelable.Creator<SendPostBean> CREATOR = new Parcelable
            .Creator<SendPostBean>() {
        @Override
        public SendPostBean createFromParcel(Parcel source) {
            return new SendPostBean(source);
        }

        @Override
        public SendPostBean[] newArray(int size) {
            return new SendPostBean[size];
        }
    };

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        // An empty or null group id is stored as "0"; for example, setGroupId("") gives "0" while
        // setGroupId("12") keeps "12".
        this.groupId = TextUtils.isEmpty(groupId) ? "0" : groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public int getType() {
        return type;
    }

    /**
     * Sets type directly without touching poll.
     */
    public void setType(int mType) {
        this.type = mType;
    }

    public SendPollBean getPoll() {
        return poll;
    }

    public String getOriginType() {
        return originType;
    }

    public void setOriginType(String originType) {
        this.originType = originType;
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
        // recipeTime and recipeAge stay 0 until set, and Gson always writes primitive fields, so
        // that 0 appears in the JSON.
        this.recipeTime = recipeTime;
    }

    public int getRecipeAge() {
        return recipeAge;
    }

    public void setRecipeAge(int recipeAge) {
        this.recipeAge = recipeAge;
    }
}
