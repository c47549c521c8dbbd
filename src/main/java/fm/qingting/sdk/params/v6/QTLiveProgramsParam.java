/*
 * Describes a program schedule request for one channel over chosen days of the week. The days are
 * kept as a raw list of strings, and getDayOfWeekString joins them with "/". toArgs emits the
 * channel id and that joined string. setAllDays fills the list with every day, and the m-prefixed
 * accessors share the same fields.
 */
package fm.qingting.sdk.params.v6;

import fm.qingting.common.QTBaseParam;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 电台节目单信息参数
 */
public class QTLiveProgramsParam extends QTBaseParam {
    /**
     * 电台id
     */
    private String channelId = "";

    /**
     * Raw list that is expected to hold Strings "1" to "7". getDayOfWeekString casts each element
     * to String, so any other element type throws ClassCastException.
     */
    private List dayOfWeek = new ArrayList();

    public QTLiveProgramsParam() {

    }

    public String getChannelId() {
        return this.channelId;
    }

    /**
     * 获取要获取节目单的日期
     *
     * @return 日期分别用字符1到7表示
     */
    public List getDayOfWeek() {
        return dayOfWeek;
    }

    /**
     * Appends each day followed by "/" and then drops the last slash. ["1","3","5"] becomes
     * "1/3/5", and an empty list gives "". A null list throws NullPointerException.
     */
    public String getDayOfWeekString() {
        StringBuilder sb = new StringBuilder();
        for (String value : (List<String>) dayOfWeek) {
            sb.append(value).append("/");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public String getmChannelId() {
        return this.channelId;
    }

    /**
     * Returns a new ArrayList, so changes to the result do not affect this param. getDayOfWeek, by
     * contrast, returns the live list.
     */
    public ArrayList getmDayOfWeek() {
        return new ArrayList(dayOfWeek);
    }

    public String getmDayOfWeekString() {
        return getDayOfWeekString();
    }

    /**
     * Clearing first avoids duplicates when this is called again; the joined string becomes
     * "1/2/3/4/5/6/7".
     */
    public void setAllDays() {
        dayOfWeek.clear();
        for (int i = 1; i <= 7; ++i) {
            dayOfWeek.add(String.valueOf(i));
        }
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setDayOfWeek(List dayOfWeek) {
        // Stores the caller's list itself, not a copy, so later edits by the caller change what
        // toArgs sends.
        this.dayOfWeek = dayOfWeek;
    }

    public void setmChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setmDayOfWeek(ArrayList dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    @Override
    public String[] toArgs() {
        // The channel id comes first and the joined days second, e.g. {"386", "1/2"}.
        return new String[]{channelId, getDayOfWeekString()};
    }

    @Override
    public String toString() {
        return "[channelId:" + channelId + ",dayOfWeek:" + getDayOfWeekString() + "," + super.toString() + "]";
    }

}
