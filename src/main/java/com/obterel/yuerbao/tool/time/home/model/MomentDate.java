/*
 * Date entry holding a timestamp plus baby age and special day strings set by the constructor;
 * getDate and setDate read and overwrite only the timestamp, and setDate returns this for
 * chaining.
 */
package com.obterel.yuerbao.tool.time.home.model;

import com.meituan.robust.ChangeQuickRedirect;

public class MomentDate implements MomentAdapterUI {
    public static ChangeQuickRedirect changeQuickRedirect;
    public String mBabyAge;
    public String mSpecialDay;
    public long mDate;

    public MomentDate(long date, String babyAgeStr, String specialDay) {

        mDate = date;
        mBabyAge = babyAgeStr;
        mSpecialDay = specialDay;
    }

    @Override
    public long getDate() {
        return mDate;
    }

    @Override
    public MomentAdapterUI setDate(long date) {
        mDate = date;
        return this;
    }


}
