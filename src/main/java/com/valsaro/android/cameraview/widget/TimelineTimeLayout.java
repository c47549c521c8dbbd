/*
 * Wraps a recording timeline made of a TimeProgress bar and an elapsed-time label, both supplied
 * later through bind. Most methods forward straight to the bar, so bind must run before any of
 * them. updateTime also drives the label, hiding it at zero and showing seconds otherwise. The
 * last duration and position pushed through updateProgress are kept, so setDurationRange can
 * reapply the current position.
 */
package com.valsaro.android.cameraview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.android.cameraview.R;

public class TimelineTimeLayout extends RelativeLayout {
    /**
     * Last values sent through updateProgress; positionMillis is reused when only the duration
     * changes.
     */
    long positionMillis = 0;
    long durationMillis = 0;

    TextView timeLabel;
    TimeProgress progress;

    public TimelineTimeLayout(Context context) {
        this(context, null);
    }

    public TimelineTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public TimelineTimeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(TextView timeLabel, TimeProgress progress) {
        this.timeLabel = timeLabel;
        // The label stays invisible until the first nonzero updateTime call.
        timeLabel.setVisibility(INVISIBLE);
        this.progress = progress;
        progress.setVisibility(VISIBLE);
    }


    public void updateProgress(long durationMillis, long position) {
        this.durationMillis = durationMillis;
        this.positionMillis = position;
        progress.setProgress(durationMillis, position);
    }

    /** The longest recording, which the bar spans. */
    public void setDurationRange(long minMillis, long maxMillis) {
        // Passes maxMillis as the bar's total duration while keeping the stored position.
        updateProgress(maxMillis, positionMillis);
    }

    public void selectLastPart() {
        progress.selectLastPart();
    }

    public void deleteSelectedPart() {
        progress.deleteSelectedPart();
    }

    public void startProgress() {
        progress.start();
    }

    public void stopProgress() {
        progress.stop();
    }

    public void updateTime(long position) {
        if (progress != null) {
            progress.update(position);
        }

        // Zero is treated as the empty state: the label is removed from layout (GONE) rather than
        // just hidden.
        if (position == 0) {
            timeLabel.setVisibility(GONE);
        } else {
            timeLabel.setVisibility(VISIBLE);
            // The position is converted to seconds for the format string; for example, 12345 ms is
            // passed as 12.345f.
            String time = getResources().getString(R.string.cameraview_recorder_timeline_time_format, position / 1000f);
            timeLabel.setText(time);
        }
    }

    public void setPause(long position) {
        progress.setPause(position);
    }

    public void reset() {
        // Clears the label through updateTime(0) before resetting the bar.
        updateTime(0);
        progress.reset();
    }
}
