/*
 * Records one played item for the history. The play count starts at 1, the start and end times
 * default to 0, and the media identity is never null because its setter maps null to an empty
 * string. getType is fixed to play_history, and getUplevelType returns null.
 */
package fm.qingting.sdk.model.v6;

public class PlayHistoryInfo extends BaseInfo {

    @Override
    public String getType() {
        return "play_history";
    }

    @Override
    public String getUplevelType() {
        return null;
    }

    private String metaType;

    private String mediaIdentity = "";

    private String thumb;

    private int count = 1;

    private long startTime = 0;
    private long endTime = 0;

    public int getCount() {
        return count;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getMediaIdentity() {
        return mediaIdentity;
    }

    public String getMetaType() {
        return metaType;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getThumb() {
        return thumb;
    }

    /**
     * Adds one per call with no upper bound, so the int wraps to a negative value past
     * Integer.MAX_VALUE.
     */
    public void incrementCount() {
        count++;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;

    }

    public void setMediaIdentity(String mediaIdentity) {
        this.mediaIdentity = mediaIdentity == null ? "" : mediaIdentity;
    }

    public void setMetaType(String metaType) {
        this.metaType = metaType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;

    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

}
