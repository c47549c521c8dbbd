package com.valsaro.android.image.filtershow.event;

/** The filter picked for the image being edited (an index of FilterImageUtils.createFilter). */
public class FilterTypeChangedEvent {
    public final int filterType;

    public FilterTypeChangedEvent(int filterType) {
        this.filterType = filterType;
    }
}
