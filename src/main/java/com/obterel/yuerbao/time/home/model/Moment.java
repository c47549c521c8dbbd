/*
 * Holds one moment in three forms that share the same fields. Gson reads it from the feed through
 * the serialized names. The local database sees it through the long constructor and the column
 * aliases getDbType, getRenderType and getLocalUserId, and Parcelable passes it between screens.
 * Fields without a serialized name, such as momentType, videoId, status and the local extras, are
 * matched by Gson only under their Java names. The two upload progress fields are transient and
 * stay with the instance that set them. Equality follows the moment id alone.
 */
package com.obterel.yuerbao.time.home.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.google.gson.annotations.SerializedName;
import com.obterel.yuerbao.time.edit.model.MomentAddFirstEvent;
import com.obterel.yuerbao.time.smartalbum.model.PictureRecommend;
import com.valsaro.android.utils.GsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态：服务端 feed 里的一条记录，也是本地发布队列（MomentDao，表 MOMENT）里的一行。
 * dbType (MOMENT_TYPE): 0 服务端动态, 1 本地新建, 2 本地修改待上传; renderType (TYPE): 1 图片, 2 视频, 4 身高体重, 5 文字 ...
 * status: 0 已发布, 2 失败, 4/8 等待, 16 上传中。照片和视频不在 MOMENT 表里，由 PostDb 按 id 补上。
 */
public class Moment implements Parcelable, Serializable, Dated {

    /**
     * Boxed so it can be null; writeValue and readValue keep a null across a parcel.
     */
    private Long id;
    @SerializedName("baby_age")
    private String babyAge;
    @SerializedName("who_send")
    private String whoSend;
    @SerializedName("moment_id")
    private String momentId;
    /**
     * No serialized name, so Gson reads it only under the key momentType; getDbType and setDbType
     * reach the same field.
     */
    private int momentType;
    /**
     * Read through getType and also through the getRenderType alias; 8 marks an example card.
     */
    @SerializedName("type")
    private int type;
    @SerializedName("is_like")
    private boolean isLike;
    /**
     * likeCount and commentCount are kept as given and are never recomputed when likeUsers or
     * comments change.
     */
    @SerializedName("like_count")
    private int likeCount;
    @SerializedName("comment_count")
    private int commentCount;
    @SerializedName("content")
    private String content;
    @SerializedName("display_region")
    private String location;
    @SerializedName("can_delete")
    private boolean isCanDelete;
    /**
     * A count of its own, not derived from the photos list.
     */
    @SerializedName("img_count")
    private int photoCount;
    @SerializedName("gmt_record")
    private long recordTime;
    @SerializedName("gmt_modified")
    private long modifiedTime;
    @SerializedName("comments")
    private ArrayList<Comment> comments;
    @SerializedName("like_users")
    private ArrayList<String> likeUsers;
    @SerializedName("like_avatars")
    private ArrayList<String> likeAvatars;
    @SerializedName("event_id")
    private int eventId;
    @SerializedName("event_name")
    private String eventName;
    /**
     * Boxed like id so it can be null; it has no serialized name.
     */
    private Long videoId;
    /**
     * No serialized name, so Gson sets it only under the key status; it defaults to 0.
     */
    private int status;
    @SerializedName("lat")
    private double lat;
    @SerializedName("lon")
    private double lon;
    /**
     * Same field as the local user id accessors.
     */
    @SerializedName("uid")
    private long userId;
    @SerializedName("bid")
    private long babyId;
    @SerializedName("show_location")
    private int showLocation;
    /**
     * shareUrl, shareTitle and shareContent are public fields that also have getters and setters;
     * only the long title is private.
     */
    @SerializedName("share_target_url")
    public String shareUrl;
    @SerializedName("share_title")
    public String shareTitle;
    @SerializedName("share_title_detail")
    private String shareLongTitle;
    @SerializedName("share_content")
    public String shareContent;

    /**
     * May be null after Gson or a parcel; getPhotos replaces null with an empty list.
     */
    @SerializedName("imgs")
    private List<Photo> photos;
    @SerializedName("video_info")
    private Video video;
    /**
     * album, height, weight and targetUrl have getters but no setters, so only Gson or a parcel
     * fills them.
     */
    @SerializedName("album")
    private Album album;
    @SerializedName("height")
    private String height;
    @SerializedName("weight")
    private String weight;
    @SerializedName("target_url")
    private String targetUrl;
    @SerializedName("special_day")
    private String specialDay;
    /**
     * Optional; the getVisiblePermission accessors return 0 or null when it is absent.
     */
    @SerializedName("visible_permission")
    private VisablePermissionModel visiblePermission;
    /**
     * The card fields from here through shareInfo are public, have no accessors, are not set by
     * the long constructor, and do travel in the parcel.
     */
    @SerializedName("folder_imgs")
    public ArrayList<MomentFolderImg> mFolderImgs;
    @SerializedName("example_imgs")
    public MomentExampleImg mExampleImgs;
    @SerializedName("guide_img")
    public MomentGuideImg mGuideImg;
    @SerializedName("smart_img")
    public PictureRecommend mSmartImg;
    @SerializedName("target_content")
    public String mTargetContent;
    @SerializedName("comment_hint")
    public String mCommentContent;
    @SerializedName("like_content")
    public String mLikeContent;
    @SerializedName("share_info")
    public ShareInfo shareInfo;

    /** 本地：原始视频文件路径（剪辑前），发布后记入已上传视频列表 */
    private String originFilePath;
    /** 本地：发布时间的选择项（MomentAddDateActivity 的 date_select_index） */
    public int selectTimeIndex;
    /**
     * These two local flags have no serialized name and travel in the parcel as single bytes.
     */
    public boolean useSticker;
    public boolean syncToShortVideo;
    /** 上传进度：已完成部分与正在上传部分，和为 1 时上传完毕 */
    public transient float uploadedProgress;
    /**
     * Transient, so Gson and Java serialization skip both progress values. writeToParcel leaves
     * them out too, so a parcelled copy starts at 0.
     */
    public transient float uploadingProgress;

    /**
     * Gson can use this no-argument constructor, leaving every field at its default until set.
     */
    public Moment() {
    }

    /**
     * Sets the scalar, list and share fields. Photos, video, album, the card fields, share info
     * and the local extras stay at their defaults.
     */
    public Moment(Long id,
            String babyAge,
            String whoSend,
            String momentId,
            int momentType,
            int type,
            boolean isLike,
            int likeCount,
            int commentCount,
            String content,
            String location,
            boolean isCanDelete,
            int photoCount,
            long recordTime,
            long modifiedTime,
            ArrayList<Comment> comments,
            ArrayList<String> likeUsers,
            ArrayList<String> likeAvatars,
            int eventId,
            String eventName,
            Long videoId,
            int status,
            double lat,
            double lon,
            long userId,
            long babyId,
            int showLocation,
            String shareUrl,
            String shareTitle,
            String shareLongTitle,
            String shareContent) {
        this.id = id;
        this.babyAge = babyAge;
        this.whoSend = whoSend;
        this.momentId = momentId;
        this.momentType = momentType;
        this.type = type;
        this.isLike = isLike;
        this.likeCount = likeCount;
        this.commentCount = commentCount;
        this.content = content;
        this.location = location;
        this.isCanDelete = isCanDelete;
        this.photoCount = photoCount;
        this.recordTime = recordTime;
        this.modifiedTime = modifiedTime;
        this.comments = comments;
        this.likeUsers = likeUsers;
        this.likeAvatars = likeAvatars;
        this.eventId = eventId;
        this.eventName = eventName;
        this.videoId = videoId;
        this.status = status;
        this.lat = lat;
        this.lon = lon;
        this.userId = userId;
        this.babyId = babyId;
        this.showLocation = showLocation;
        this.shareUrl = shareUrl;
        this.shareTitle = shareTitle;
        this.shareLongTitle = shareLongTitle;
        this.shareContent = shareContent;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBabyAge() {
        return babyAge;
    }

    public void setBabyAge(String babyAge) {
        this.babyAge = babyAge;
    }

    public String getWhoSend() {
        return whoSend;
    }

    public void setWhoSend(String whoSend) {
        this.whoSend = whoSend;
    }

    public String getMomentId() {
        return momentId;
    }

    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }

    public int getMomentType() {
        return momentType;
    }

    public void setMomentType(int momentType) {
        this.momentType = momentType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getIsLike() {
        return isLike;
    }

    public void setIsLike(boolean isLike) {
        this.isLike = isLike;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Returns the same field as isCanDelete().
     */
    public boolean getIsCanDelete() {
        return isCanDelete;
    }

    public void setIsCanDelete(boolean isCanDelete) {
        this.isCanDelete = isCanDelete;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public ArrayList<String> getLikeUsers() {
        return likeUsers;
    }

    public void setLikeUsers(ArrayList<String> likeUsers) {
        this.likeUsers = likeUsers;
    }

    public ArrayList<String> getLikeAvatars() {
        return likeAvatars;
    }

    public void setLikeAvatars(ArrayList<String> likeAvatars) {
        this.likeAvatars = likeAvatars;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Long getVideoId() {
        return videoId;
    }

    public void setVideoId(Long videoId) {
        this.videoId = videoId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getBabyId() {
        return babyId;
    }

    public void setBabyId(long babyId) {
        this.babyId = babyId;
    }

    public int getShowLocation() {
        return showLocation;
    }

    public void setShowLocation(int showLocation) {
        this.showLocation = showLocation;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareLongTitle() {
        return shareLongTitle;
    }

    public void setShareLongTitle(String shareLongTitle) {
        this.shareLongTitle = shareLongTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    /** dbType 即 MOMENT_TYPE 列 */
    public int getDbType() {
        // Alias of getMomentType: both read momentType, so setting either name changes the other.
        return momentType;
    }

    public void setDbType(int dbType) {
        this.momentType = dbType;
    }

    /** renderType 即 TYPE 列 */
    public int getRenderType() {
        // Same field as getType, so setRenderType and setType overwrite each other.
        return type;
    }

    public void setRenderType(int renderType) {
        this.type = renderType;
    }

    /** 发布者的用户 id 即 USER_ID 列 */
    public long getLocalUserId() {
        return userId;
    }

    public void setLocalUserId(long localUserId) {
        this.userId = localUserId;
    }

    /** 示例图卡片（renderType 8） */
    public boolean isExampleType() {
        return type == 8;
    }

    public boolean isCanDelete() {
        return isCanDelete;
    }

    @Override
    public long getDate() {
        // Dated sees the record time as the moment's date.
        return recordTime;
    }

    public List<Photo> getPhotos() {
        // The empty list is stored, not just returned, so photos added to the result stay on the
        // moment.
        if (photos == null) {
            photos = new ArrayList<>(0);
        }
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    /** 大图浏览用的图片地址：已上传的照片加上尺寸后缀，本地照片用文件路径 */
    public ArrayList<String> getPreviewPhotoUrl(String sizeSuffix) {
        // Keeps photo order. For example, url a/b.jpg with suffix _480 gives a/b.jpg_480, while an
        // empty or null url yields the path unchanged, without the suffix.
        ArrayList<String> urls = new ArrayList<>(getPhotos().size());
        for (Photo photo : getPhotos()) {
            urls.add(TextUtils.isEmpty(photo.getUrl()) ? photo.getPath() : photo.getUrl() + sizeSuffix);
        }
        return urls;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public Album getAlbum() {
        return album;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getSpecialDay() {
        return specialDay;
    }

    public void setSpecialDay(String specialDay) {
        this.specialDay = specialDay;
    }

    public void setVisiblePermission(VisablePermissionModel visiblePermission) {
        this.visiblePermission = visiblePermission;
    }

    public int getVisiblePermissionType() {
        // Without a permission model the type reads as 0, the name and icon as null, and the icon
        // resource as 0.
        return visiblePermission != null ? visiblePermission.getPermission() : 0;
    }

    public String getVisiblePermissionName() {
        return visiblePermission != null ? visiblePermission.getName() : null;
    }

    public String getVisiblePermissionIcon() {
        return visiblePermission != null ? visiblePermission.getIcon() : null;
    }

    public int getVisiblePermissionIconSrcId() {
        return visiblePermission != null ? visiblePermission.getIconSrcId() : 0;
    }

    /** 记录“第一次”事件：事件 id 和名称随动态一起发布 */
    public void setFirstEvent(MomentAddFirstEvent event) {
        // A null event leaves the current event id and name in place.
        if (event != null) {
            this.eventId = event.eventId;
            this.eventName = event.eventName;
        }
    }

    public String getOriginFilePath() {
        return originFilePath;
    }

    public void setOriginFilePath(String originFilePath) {
        this.originFilePath = originFilePath;
    }

    /** 同一条动态：moment id 相同 */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Moment)) {
            return false;
        }
        // Moments without a moment id equal only themselves, even if every other field matches.
        // Otherwise TextUtils.equals compares the two ids as strings.
        return momentId != null && TextUtils.equals(momentId, ((Moment) o).momentId);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes. Moments without an id all hash to 0,
        // which is allowed because they never equal one another.
        return momentId != null ? momentId.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel constructor reads values in exactly this order. Any field added here must be
        // read at the same place there, or every later field is read from the wrong bytes.
        dest.writeValue(id);
        dest.writeString(babyAge);
        dest.writeString(whoSend);
        dest.writeString(momentId);
        dest.writeInt(momentType);
        dest.writeInt(type);
        // Booleans travel as one byte, 1 or 0, and read back as true when nonzero.
        dest.writeByte(isLike ? (byte) 1 : (byte) 0);
        dest.writeInt(likeCount);
        dest.writeInt(commentCount);
        dest.writeString(content);
        dest.writeString(location);
        dest.writeByte(isCanDelete ? (byte) 1 : (byte) 0);
        dest.writeInt(photoCount);
        dest.writeLong(recordTime);
        dest.writeLong(modifiedTime);
        // writeTypedList paired with createTypedArrayList keeps a null list as null, so comments,
        // photos and folder images may come back null.
        dest.writeTypedList(comments);
        dest.writeStringList(likeUsers);
        dest.writeStringList(likeAvatars);
        dest.writeInt(eventId);
        dest.writeString(eventName);
        // Written with writeValue like id, so a null video id survives too.
        dest.writeValue(videoId);
        dest.writeInt(status);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeLong(userId);
        dest.writeLong(babyId);
        dest.writeInt(showLocation);
        dest.writeString(shareUrl);
        dest.writeString(shareTitle);
        dest.writeString(shareLongTitle);
        dest.writeString(shareContent);
        dest.writeTypedList(photos);
        // writeParcelable records each object's class and the reads pass a class loader to find
        // it; a null object comes back null.
        dest.writeParcelable(video, flags);
        dest.writeParcelable(album, flags);
        dest.writeString(height);
        dest.writeString(weight);
        dest.writeString(targetUrl);
        dest.writeString(specialDay);
        dest.writeParcelable(visiblePermission, flags);
        dest.writeTypedList(mFolderImgs);
        dest.writeParcelable(mExampleImgs, flags);
        dest.writeParcelable(mGuideImg, flags);
        dest.writeParcelable(mSmartImg, flags);
        dest.writeString(mTargetContent);
        dest.writeString(mCommentContent);
        dest.writeString(mLikeContent);
        // shareInfo goes through Java serialization rather than Parcelable; the reader casts it
        // back.
        dest.writeSerializable(shareInfo);
        dest.writeString(originFilePath);
        dest.writeInt(selectTimeIndex);
        dest.writeByte(useSticker ? (byte) 1 : (byte) 0);
        dest.writeByte(syncToShortVideo ? (byte) 1 : (byte) 0);
    }

    /**
     * Called through CREATOR; each read mirrors the write at the same position in writeToParcel.
     */
    protected Moment(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        babyAge = in.readString();
        whoSend = in.readString();
        momentId = in.readString();
        momentType = in.readInt();
        type = in.readInt();
        isLike = in.readByte() != 0;
        likeCount = in.readInt();
        commentCount = in.readInt();
        content = in.readString();
        location = in.readString();
        isCanDelete = in.readByte() != 0;
        photoCount = in.readInt();
        recordTime = in.readLong();
        modifiedTime = in.readLong();
        comments = in.createTypedArrayList(Comment.CREATOR);
        likeUsers = in.createStringArrayList();
        likeAvatars = in.createStringArrayList();
        eventId = in.readInt();
        eventName = in.readString();
        videoId = (Long) in.readValue(Long.class.getClassLoader());
        status = in.readInt();
        lat = in.readDouble();
        lon = in.readDouble();
        userId = in.readLong();
        babyId = in.readLong();
        showLocation = in.readInt();
        shareUrl = in.readString();
        shareTitle = in.readString();
        shareLongTitle = in.readString();
        shareContent = in.readString();
        photos = in.createTypedArrayList(Photo.CREATOR);
        video = in.readParcelable(Video.class.getClassLoader());
        album = in.readParcelable(Album.class.getClassLoader());
        height = in.readString();
        weight = in.readString();
        targetUrl = in.readString();
        specialDay = in.readString();
        visiblePermission = in.readParcelable(VisablePermissionModel.class.getClassLoader());
        mFolderImgs = in.createTypedArrayList(MomentFolderImg.CREATOR);
        mExampleImgs = in.readParcelable(MomentExampleImg.class.getClassLoader());
        mGuideImg = in.readParcelable(MomentGuideImg.class.getClassLoader());
        mSmartImg = in.readParcelable(PictureRecommend.class.getClassLoader());
        mTargetContent = in.readString();
        mCommentContent = in.readString();
        mLikeContent = in.readString();
        shareInfo = (ShareInfo) in.readSerializable();
        originFilePath = in.readString();
        selectTimeIndex = in.readInt();
        useSticker = in.readByte() != 0;
        syncToShortVideo = in.readByte() != 0;
    }

    /**
     * Parcel rebuilds a Moment through this creator, which calls the protected parcel constructor;
     * newArray serves typed arrays.
     */
    public static final Creator<Moment> CREATOR = new Creator<Moment>() {
        @Override
        public Moment createFromParcel(Parcel source) {
            return new Moment(source);
        }

        @Override
        public Moment[] newArray(int size) {
            return new Moment[size];
        }
    };

    /** LIKE_USERS / LIKE_AVATARS 列：字符串列表存为一段 JSON */
    public static class StringListConverter extends ArrayListConverter<String> {
    }

    /** COMMENTS 列：评论列表存为一段 JSON，按 Comment 类型读回 */
    public static class CommentListConverter extends ArrayListConverter<Comment> {
        /**
         * Overrides only parsing; writing the list back to JSON is left to ArrayListConverter.
         */
        @Override
        public ArrayList<Comment> parseList(String json) {
            // Null or empty JSON gives an empty list rather than null.
            if (TextUtils.isEmpty(json)) {
                return new ArrayList<>(0);
            }
            // The TypeToken keeps the element type, so Gson builds Comment objects instead of
            // generic maps.
            return GsonUtils.fromJsonType(json, new TypeToken<ArrayList<Comment>>() {
            }.getType());
        }
    }
}
