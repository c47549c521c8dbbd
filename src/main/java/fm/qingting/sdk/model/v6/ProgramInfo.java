/*
 * Abstract base for programs: it holds the fields shared by program types and leaves getPlayPath
 * and isLive to subclasses, as OnDemandProgramInfo does by choosing among its bitrate paths. Each
 * new instance gets an expiry one day ahead, and getDisplayName falls back to the title when no
 * usable display name is set.
 */
package fm.qingting.sdk.model.v6;

import android.content.Context;
import android.text.TextUtils;

import fm.qingting.sdk.Bitrate;

public abstract class ProgramInfo extends BaseInfo implements ContentInterface {

    /**
     * 无效的播放地址
     */
    public static final String NO_PLAY_URL = "NO_PLAY_URL";

    private String programType;

    private double duration;

    private String description;

    private String channelId;

    private String programId;

    private String categoryId;

    private long chatGroupId;

    private String smallThumb;

    private String mediumThumb;

    private String largeThumb;

    private String displayName;

    private String displayAvatarUrl;

    public ProgramInfo() {
        // Sets the inherited expiredTime to now plus 24 × 3600 × 1000 = 86,400,000 ms, which is
        // one day after construction.
        expiredTime = System.currentTimeMillis() + 24 * 360_0L * 1000L;
    }

    @Override
    public String getCategoryId() {
        return categoryId;
    }

    public String getChannelId() {
        return channelId;
    }

    public long getChatGroupId() {
        return chatGroupId;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String getDisplayAvatarUrl() {
        return displayAvatarUrl;
    }

    @Override
    public String getDisplayName() {
        // A null, empty or whitespace-only display name such as "  " yields getTitle(); any other
        // value is returned as stored, without trimming.
        return (displayName == null || TextUtils
                .isEmpty(displayName.trim())) ? getTitle() : displayName;
    }

    public double getDuration() {
        return duration;
    }

    public String getLargeThumb() {
        return largeThumb;
    }

    public String getMediumThumb() {
        return mediumThumb;
    }

    /**
     * Subclasses turn the requested Bitrate into a path; OnDemandProgramInfo maps LOW, MEDIUM and
     * everything else to its three stored paths.
     */
    abstract public String getPlayPath(Context context, Bitrate quality);

    public String getProgramId() {
        return programId;
    }

    public String getProgramType() {
        return programType;
    }

    public String getSmallThumb() {
        return smallThumb;
    }

    public abstract boolean isLive();

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChatGroupId(long chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayAvatarUrl(String avatarUrl) {
        this.displayAvatarUrl = avatarUrl;
    }

    /**
     * This is final, so subclasses cannot change how the value that getDisplayName reads gets
     * stored.
     */
    public final void setDisplayName(String name) {
        this.displayName = name;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setLargeThumb(String largeThumb) {
        this.largeThumb = largeThumb;
    }

    public void setMediumThumb(String mediumThumb) {
        this.mediumThumb = mediumThumb;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }

    public void setSmallThumb(String smallThumb) {
        this.smallThumb = smallThumb;
    }

}
