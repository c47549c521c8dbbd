/*
 * Holds either a due date or a baby's birth date, picked by a type flag, and turns it into a
 * labelled year/month/day text. Instances come only from createInstance, which returns null when
 * the time is zero. getBirthDayText multiplies the stored value by 1000 before formatting, so the
 * stored value is treated as seconds.
 */
package com.valsaro.minebex.forum.post.model;

import com.valsaro.android.net.model.ApiError;

import java.util.Calendar;

public class BirthDayModel extends ApiError {

    /** 预产期类型*/
    public static final int TYPE_DEU = 0;
    /**宝宝出生日期*/
    public static final int TYPE_BIRTH_DAY = 1;

    private int mirthDayType;
    private long mBirthDayMilli;


    public int getMirthDayType() {
        return mirthDayType;
    }

    public long getmBirthDayMilli() {
        return mBirthDayMilli;
    }




    public String getBirthDayText(){
        String type = "";
        if(mirthDayType == TYPE_DEU){
            type = "预产期";
        }else {
            type = "宝宝生日";
        }
        // The stored value times 1000 gives milliseconds; for example 1500000000 becomes
        // 1500000000000 before formatting.
        return type + getDataStr(mBirthDayMilli * 1000);
    }

    public static BirthDayModel createInstance(int type, long timeMili){
        if(timeMili == 0){
            return null;
        }else {
            return new BirthDayModel(type, timeMili);
        }
    }
    private BirthDayModel(int type, long timeMill){
        mirthDayType = type;
        mBirthDayMilli = timeMill;
    }

    /**
     * All calls share this one Calendar; each call sets its time first and then reads the year,
     * month and day.
     */
    public static Calendar calendar = Calendar.getInstance();
    public static String getDataStr(long timeMill) {
        calendar.setTimeInMillis(timeMill);
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added to give 1 to 12.
        int moth = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return String.format("%d/%d/%d", year, moth, day);
    }
}
