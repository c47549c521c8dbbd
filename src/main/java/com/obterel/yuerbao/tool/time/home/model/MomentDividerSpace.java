/*
 * Entry whose only state is a time: setDate stores it and returns this, getDate returns it, and a
 * new instance reports 0 until setDate runs.
 */
package com.obterel.yuerbao.tool.time.home.model;

import com.meituan.robust.ChangeQuickRedirect;

public class MomentDividerSpace implements MomentAdapterUI {
    public static ChangeQuickRedirect changeQuickRedirect;
    private long mRecordTime;

    @Override
    public long getDate() {
        return mRecordTime;
    }


    @Override
    public MomentAdapterUI setDate(long date) {
        mRecordTime = date;
        return this;
    }
}
