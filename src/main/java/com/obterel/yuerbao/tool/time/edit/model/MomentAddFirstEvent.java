/*
 * Gson-mapped event with id, name and icon, plus a local selected flag that the server fields do
 * not carry. It implements Parcelable so that an event can travel between components with its
 * selection state included.
 */
package com.obterel.yuerbao.tool.time.edit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MomentAddFirstEvent implements Parcelable{

    @SerializedName("event_id")
    public int eventId;

    @SerializedName("event_name")
    public String eventName;

    @SerializedName("icon")
    public String icon;

    /**
     * Selection state for the UI, declared without a SerializedName. It survives parcelling as a
     * single byte.
     */
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order (id, name, icon, selected) must match the reads in the parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.eventId);
        dest.writeString(this.eventName);
        dest.writeString(this.icon);
        // Booleans are stored as one byte, and any non-zero byte reads back as true.
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
    }

    public MomentAddFirstEvent() {
    }

    protected MomentAddFirstEvent(Parcel in) {
        this.eventId = in.readInt();
        this.eventName = in.readString();
        this.icon = in.readString();
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<MomentAddFirstEvent> CREATOR = new Parcelable.Creator<MomentAddFirstEvent>() {
        @Override
        public MomentAddFirstEvent createFromParcel(Parcel source) {
            return new MomentAddFirstEvent(source);
        }

        @Override
        public MomentAddFirstEvent[] newArray(int size) {
            return new MomentAddFirstEvent[size];
        }
    };
}
