/*
 * Models an on-demand channel on top of ChannelInfo. The constructor marks the type as
 * "channel_ondemand", and fromJson fills the inherited fields plus the record flag and latest
 * program. The plain, m-prefixed and is/getIs accessors are aliases that read and write the same
 * few fields.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public class OnDemandChannelInfo extends ChannelInfo {

    /**
     * Holds whatever a caller attaches through setDetail; fromJson clears it, so a reparsed object
     * never keeps detail from an earlier response.
     */
    private Object detail;
    /**
     * 是否可以录制 1可以录制,0不可以录制
     */
    private boolean recordEnabled;
    /**
     * fromJson never sets this, so it stays false until setAutoPlay or setIsAutoPlay runs.
     */
    private boolean autoPlay;
    private String latestProgram;

    public OnDemandChannelInfo() {
        super.setType("channel_ondemand");
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        super.fromJson(json);

        setDescription(json.getString("description"));
        setUpdateTime(json.getString("update_time"));
        setCategoryId(json.getInt("category_id"));
        setRecordEnabled(json.getInt("record_enabled") == 1);
        setLatestProgram(json.getString("latest_program"));

        detail = null;
    }

    public Object getDetail() {
        return detail;
    }

    public Boolean getIsAutoPlay() {
        return autoPlay;
    }

    public Boolean getIsRecordEnabled() {
        return recordEnabled;
    }

    public String getLatestProgram() {
        return latestProgram;
    }

    @Override
    public String getUplevelType() {
        return "category";
    }

    public String getmDescription() {
        return getDescription();
    }

    /**
     * Converts the inherited string id back to an int; a null or non-numeric id throws
     * NumberFormatException.
     */
    public int getmId() {
        return Integer.parseInt(getId());
    }

    public String getmTitle() {
        return getTitle();
    }

    public String getmUpdateTime() {
        return getUpdateTime();
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isRecordEnabled() {
        return recordEnabled;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setDetail(Object detail) {
        this.detail = detail;
    }

    /**
     * The Boolean is unboxed, so null throws NullPointerException, and setIsRecordEnabled behaves
     * the same way.
     */
    public void setIsAutoPlay(Boolean mIsAutoPlay) {
        this.autoPlay = mIsAutoPlay;
    }

    public void setIsRecordEnabled(Boolean mIsRecordEnabled) {
        this.recordEnabled = mIsRecordEnabled;
    }

    public void setLatestProgram(String latest) {
        this.latestProgram = latest == null ? "" : latest;
    }

    public void setRecordEnabled(boolean recordEnabled) {
        this.recordEnabled = recordEnabled;
    }

    public void setmDescription(String description) {
        setDescription(description);
    }

    public void setmId(int mId) {
        setId(String.valueOf(mId));
    }

    public void setmTitle(String title) {
        setTitle(title);
    }

    public void setmUpdateTime(String updateTime) {
        setUpdateTime(updateTime);
    }
}
