/*
 * Event from a date header's select-all toggle, holding the new state and that day's paths.
 */
package com.valsaro.android.image.pick;

import java.util.List;

class SelectionChangeEvent {
    public boolean selectAll;
    public List<String> paths;

    public SelectionChangeEvent(boolean selectAll, List<String> paths) {
        this.selectAll = selectAll;
        this.paths = paths;
    }
}
