/*
 * Models an on-demand program and turns its list of media bitrates into three play paths. isValid
 * can screen raw JSON before fromJson runs. fromJson fills the ProgramInfo fields, thumbnails and
 * media id, then hands the bitrates_url array to parseBitrates, which stores the low, mid and high
 * file paths. getPlayPath picks one of those by Bitrate and lets MediaCenter build the final path,
 * and getPlayUrl puts the first server host in front of it.
 */
package fm.qingting.sdk.model.v6;

import android.content.Context;

import fm.qingting.MediaCenter;
import fm.qingting.sdk.Bitrate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnDemandProgramInfo extends ProgramInfo {

    private String thumb;
    private int mediaId;
    private String lowBRPath;
    private String midBRPath;
    private String highBRPath;

    public OnDemandProgramInfo() {
        super.setType("program_ondemand");
    }

    /**
     * Takes the smallest bitrate as low and the largest as high, using strict comparisons so ties
     * keep the first index. With one or two entries, mid copies the high path. With three or more,
     * mid is the first of indexes 1, 2 and 0 that is neither the low nor the high index: for [24,
     * 48, 64] low is 0 and high is 2, so mid is index 1; for [48, 24, 64] low is 1 and high is 2,
     * so mid is index 0. An empty array leaves lowIndex at -1, and the lookup then throws
     * JSONException.
     */
    private void parseBitrates(JSONArray bitrates) throws JSONException {
        int low = Integer.MAX_VALUE;
        int lowIndex = -1;
        int high = Integer.MIN_VALUE;
        int highIndex = -1;

        for (int i = 0, size = bitrates.length(); i < size; i++) {
            JSONObject bitrate = bitrates.getJSONObject(i);
            int bitr = bitrate.getInt("bitrate");
            if (bitr > high) {
                high = bitr;
                highIndex = i;
            }

            if (bitr < low) {
                low = bitr;
                lowIndex = i;
            }
        }

        int size = bitrates.length();
        if (size <= 2) {
            setLowBRPath(bitrates.getJSONObject(lowIndex).getString("file_path"));
            setHighBRPath(bitrates.getJSONObject(highIndex).getString("file_path"));
            setMidBRPath(bitrates.getJSONObject(highIndex)
                    .getString("file_path"));
        } else {
            setLowBRPath(bitrates.getJSONObject(lowIndex).getString("file_path"));
            setHighBRPath(bitrates.getJSONObject(highIndex).getString("file_path"));
            if (lowIndex == 1 || highIndex == 1) {
                if (lowIndex == 2 || highIndex == 2) {
                    if (lowIndex != 0 && highIndex != 0) {
                        setMidBRPath(bitrates.getJSONObject(0).getString(
                                "file_path"));
                    }
                } else {
                    setMidBRPath(bitrates.getJSONObject(2).getString(
                            "file_path"));
                }
            } else {
                setMidBRPath(bitrates.getJSONObject(1)
                        .getString("file_path"));
            }
        }
    }

    /**
     * Accepts only JSON whose type is program_ondemand or program_temp, ignoring case, and whose
     * mediainfo object has a bitrates_url key. A missing key, a value of the wrong kind or a null
     * argument raises an exception, which is caught and reported as false.
     */
    public static boolean isValid(JSONObject data) {
        try {
            return (data.getString("type").equalsIgnoreCase("program_ondemand") || data.getString("type")
                    .equalsIgnoreCase("program_temp")) && data.getJSONObject("mediainfo").has("bitrates_url");
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        super.fromJson(json);

        setId(Integer.toString(json.getInt("id")));

        try {
            JSONObject thumbs = json.getJSONObject("thumbs");

            if (thumbs.has("small_thumb")) {
                setSmallThumb(thumbs.getString("small_thumb"));
            }
            if (thumbs.has("medium_thumb")) {
                setMediumThumb(thumbs.getString("medium_thumb"));
            }
            if (thumbs.has("large_thumb")) {
                setLargeThumb(thumbs.getString("large_thumb"));
            }

        } catch (Exception e) {
            // 缩略图解析失败时忽略
        }

        setProgramType(json.getString("type"));
        if (getProgramType().equalsIgnoreCase("program_temp")) {
            throw new JSONException("Invalid program type.");
        } else {
            setDescription(json.getString("description"));
        }
        setUpdateTime(json.getString("update_time"));
        setDuration(json.getDouble("duration"));
        setChatGroupId(json.getLong("chatgroup_id"));

        if (json.has("mediainfo")) {
            JSONObject mediaInfo = json.getJSONObject("mediainfo");

            if (mediaInfo != null) {
                setMediaId(mediaInfo.getInt("id"));
                //最小码率对应低码率，最大码率对应高码率，其余的一个对应中码率；只有一两种码率时中码率取最大码率
                if (mediaInfo.has("bitrates_url")) {  // mediainfo < bitrates_url < n x bitrate < file_path
                    JSONArray bitrates = mediaInfo.getJSONArray("bitrates_url");
                    parseBitrates(bitrates);
                }
            }
        }
    }

    /**
     * 只用于temp节目显示结束时间
     */
    public String getEndTime() {
        // Only objects whose getType matches program_temp, ignoring case, pass this guard; any
        // other type throws IllegalArgumentException, and getStartTime uses the same guard.
        if (!"program_temp".equalsIgnoreCase(getType())) {
            throw new IllegalArgumentException(
                    "Program type is not program_temp");
        }
        return highBRPath;
    }

    public String getHighBRPath() {
        return highBRPath;
    }

    public String getLowBRPath() {
        return lowBRPath;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getMidBRPath() {
        return midBRPath;
    }

    @Override
    public String getPlayPath(Context context, Bitrate quality) {
        String path;
        // LOW and MEDIUM map to their own paths, and every other value, HIGH included, falls to
        // the high path; a null quality throws NullPointerException at the switch.
        switch (quality) {
            case LOW:
                path = lowBRPath;
                break;

            case MEDIUM:
                path = midBRPath;
                break;

            default:
                path = highBRPath;
                break;
        }
        return MediaCenter.getInstance().getPlayPath(context, path);
    }

    public String getPlayUrl(Context context, Bitrate quality) {
        // Takes the first configured server host and builds an http URL from it and the path that
        // getPlayPath returns.
        String url = (String) MediaCenter.getInstance().getServerHosts().get(0);
        return "http://" + url + getPlayPath(context, quality);
    }

    /**
     * 只用于temp节目显示开始时间
     */
    public String getStartTime() {
        if (!"program_temp".equalsIgnoreCase(getType())) {
            throw new IllegalArgumentException(
                    "Program type is not program_temp");
        }
        return lowBRPath;
    }

    public String getThumb() {
        return thumb;
    }

    @Override
    public String getUplevelType() {
        return "channel_ondemand";
    }

    @Override
    public boolean isLive() {
        return false;
    }

    public void setHighBRPath(String highBRPath) {
        this.highBRPath = highBRPath;
    }

    public void setLowBRPath(String lowBRPath) {
        this.lowBRPath = lowBRPath;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setMidBRPath(String midBRPath) {
        this.midBRPath = midBRPath;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        return "OnDemandProgramInfo{" +
                "mThumb='" + thumb + '\'' +
                ", mMediaId=" + mediaId +
                ", mLowBRPath='" + lowBRPath + '\'' +
                ", mMidBRPath='" + midBRPath + '\'' +
                ", mHighBRPath='" + highBRPath + '\'' +
                ", mProgramType='" + getProgramType() + '\'' +
                '}';
    }

}
