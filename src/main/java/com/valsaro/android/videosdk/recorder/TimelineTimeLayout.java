/*
 * Holds the label and bar handed in by setViews and forwards recording events to them. Progress
 * updates move the bar and rewrite the seconds label, pauses add part ends, and selection, removal
 * and reset go straight to TimeProgress. setViews must run before the update methods, which use
 * both views without null checks.
 */
package com.valsaro.android.videosdk.recorder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * The recording timeline: the bar of the recorded parts (TimeProgress) and the recorded length in seconds.
 */
public class TimelineTimeLayout extends RelativeLayout {
    private TextView timeText;
    private TimeProgress progress;
    private long minDuration;
    private long maxDuration;

    public TimelineTimeLayout(Context context) {
        super(context);
    }

    public TimelineTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViews(TextView timeText, TimeProgress progress) {
        this.timeText = timeText;
        this.progress = progress;
        // Limits set before the views arrived are applied here; with no earlier setDurationLimits
        // call both are 0, and TimeProgress raises the max to 1.
        progress.setDurationLimits(minDuration, maxDuration);
    }

    public void setDurationLimits(int minDurationMs, int maxDurationMs) {
        minDuration = minDurationMs;
        maxDuration = maxDurationMs;
        if (progress != null) {
            progress.setDurationLimits(minDuration, maxDuration);
        }
    }

    /** The recorded length so far, in milliseconds. */
    public void updateProgress(long durationMs) {
        progress.setProgress(durationMs);
        // One decimal of seconds followed by the suffix: 12340 ms becomes 12.34 and shows as 12.3.
        timeText.setText(String.format(Locale.US, "%.1f秒", durationMs / 1000f));
    }

    /** Recording paused: a part ends at durationMs. */
    public void setPause(int durationMs) {
        progress.addPartEnd(durationMs);
    }

    public void selectLastPart() {
        progress.setLastPartSelected(true);
    }

    public void removeLastPart() {
        progress.removeLastPart();
    }

    public void reset() {
        progress.reset();
        timeText.setText(String.format(Locale.US, "%.1f秒", 0f));
    }
}
