/*
 * Holds a time of day as hour, minute and second, with the int constructors reducing each by
 * remainder, and orders, compares and hashes it by its seconds since midnight. Instances cross a
 * Parcel through CREATOR and writeToParcel, which must keep the same field order. makeAm and
 * makePm change the hour in place, so every holder of a shared instance sees the change.
 */
package com.valsaro.android.datetimepicker.time;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class Timepoint implements Parcelable, Comparable {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Rebuilds instances through the Parcel constructor, which reads the three ints without
     * reducing them.
     */
    public static final Parcelable.Creator<Timepoint> CREATOR = new Parcelable.Creator<Timepoint>() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public Timepoint createFromParcel(Parcel source) {
            if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{source}, this, changeQuickRedirect, false, 248)) {
                return (Timepoint) PatchProxy.accessDispatch(new Object[]{source}, this, changeQuickRedirect, false, 248);
            }
            return new Timepoint(source);
        }

        @Override
        public Timepoint[] newArray(int size) {
            if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(size)}, this, changeQuickRedirect, false, 249)) {
                return (Timepoint[]) PatchProxy.accessDispatch(new Object[]{new Integer(size)}, this, changeQuickRedirect, false, 249);
            }
            return new Timepoint[size];
        }
    };

    private int hour, minute, second;

    @Override
    public int compareTo(Object o) {
        // The sign follows differenceInSeconds; an argument that is not a Timepoint makes the cast
        // throw ClassCastException.
        return differenceInSeconds((Timepoint) o);
    }

    public enum TYPE {
        HOUR,
        MINUTE,
        SECOND;
        public static ChangeQuickRedirect changeQuickRedirect;
    }

    public Timepoint(Timepoint time) {
        this(time.hour, time.minute, time.second);
    }

    public Timepoint(int h, int m, int s) {
        // Inputs are reduced by remainder, e.g. (25, 61, 5) becomes 1:01:05; minute overflow does
        // not carry into the hour.
        hour = h % 24;
        minute = m % 60;
        second = s % 60;
    }

    public Timepoint(int h, int m) {
        this(h, m, 0);
    }

    public Timepoint(int h) {
        this(h, 0);
    }

    public Timepoint(Parcel in) {
        hour = in.readInt();
        minute = in.readInt();
        second = in.readInt();
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    /**
     * @return true if hour is between 0 and 11 (inclusive)
     */
    public boolean isAm() {
        return hour < 12;
    }

    /**
     * @return true if hour is between 12 and 23 (inclusive)
     */
    public boolean isPm() {
        return hour >= 12 && hour < 24;
    }

    public void makeAm() {
        if (hour >= 12) {
            // For example, 15 becomes 3 and 12 becomes 0; hours already below 12 are left alone.
            hour = hour % 12;
        }
    }

    public void makePm() {
        if (hour < 12) {
            // For example, 0 becomes 12 and 9 becomes 21.
            hour = (hour + 12) % 24;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{o}, this, changeQuickRedirect, false, 252)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[]{o}, this, changeQuickRedirect, false, 252);
        }
        if (o == null) {
            return false;
        }
        try {
            // A non-Timepoint argument fails this cast and is reported as unequal through the
            // catch; otherwise all three fields must match.
            Timepoint t = (Timepoint) o;
            return t.getHour() == hour && t.getMinute() == minute && t.getSecond() == second;
        } catch (ClassCastException e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Seconds since midnight, e.g. 01:02:03 gives 3723; equal times give equal hashes, in line
        // with equals.
        return (hour * 60 + minute) * 60 + second;
    }

    public int differenceInSeconds(Timepoint other) {
        // Signed difference, e.g. 10:00:00 against 09:30:15 gives 3600 - 1800 - 15 = 1785; the
        // result is negative when this time is earlier.
        return (hour - other.hour) * 3600 +
                (minute - other.minute) * 60 +
                (second - other.second);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{out, flags}, this, changeQuickRedirect, false, 253)) {
            PatchProxy.accessDispatchVoid(new Object[]{out, flags}, this, changeQuickRedirect, false, 253);
            return;
        }
        // The order hour, minute, second must match the reads in the Parcel constructor.
        out.writeInt(hour);
        out.writeInt(minute);
        out.writeInt(second);
    }
}
