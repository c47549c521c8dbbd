/*
 * Event carrying one media path; the grid's checkbox tap posts it with selected left false.
 */
package com.valsaro.android.image.pick;

class ImagePathEvent {
    public String path;
    public boolean selected;

    public ImagePathEvent(String path) {
        this.path = path;
    }

    public ImagePathEvent(String path, boolean selected) {
        this.path = path;
        this.selected = selected;
    }
}
