package com.valsaro.android.image.filtershow.event;

import java.util.List;

/** The files written for the edited images, in input order; null or empty when rendering failed. */
public class ProcessedPathsEvent {
    public final List<String> paths;

    public ProcessedPathsEvent(List<String> paths) {
        this.paths = paths;
    }
}
