/*
 * Maps millisecond times onto the bar's width and redraws after every setter. onDraw paints the
 * background, then the recorded part up to position, then the selected last segment in white, then
 * a one-density-pixel tick at each pause. Deleting a segment steps position back to the previous
 * pause.
 */
package com.valsaro.android.cameraview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The recording bar: how much of the allowed duration is recorded, with a mark where each recorded
 * segment ended (setPause); the last segment can be marked (selectLastPart) and deleted.
 */
public class TimeProgress extends View {
    private final Paint backgroundPaint = new Paint();
    private final Paint progressPaint = new Paint();
    private final Paint markPaint = new Paint();
    /**
     * End positions in milliseconds of finished segments, kept in call order; selection and
     * deletion act on the last one.
     */
    private final List<Long> pauses = new ArrayList<>();
    private long durationMillis;
    private long position;
    private boolean recording;
    private boolean lastPartSelected;

    public TimeProgress(Context context) {
        this(context, null);
    }

    public TimeProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.argb(0x66, 0, 0, 0));
        progressPaint.setColor(Color.parseColor("#ff4965"));
        markPaint.setColor(Color.WHITE);
    }

    public void setProgress(long durationMillis, long position) {
        this.durationMillis = durationMillis;
        this.position = position;
        invalidate();
    }

    public void update(long position) {
        this.position = position;
        invalidate();
    }

    public void start() {
        recording = true;
        invalidate();
    }

    public void stop() {
        recording = false;
        invalidate();
    }

    public void setPause(long position) {
        pauses.add(position);
        invalidate();
    }

    /** Marks the last recorded segment, before it is deleted. */
    public void selectLastPart() {
        // With no finished segment nothing can be selected, which keeps onDraw's reads of the last
        // pause in range.
        lastPartSelected = !pauses.isEmpty();
        invalidate();
    }

    /** Deletes the marked last segment: its end mark goes and the bar ends where the one before ended. */
    public void deleteSelectedPart() {
        if (lastPartSelected && !pauses.isEmpty()) {
            pauses.remove(pauses.size() - 1);
            // With pauses 2000 and 5000, deleting removes 5000 and moves the bar back to 2000;
            // deleting the only pause moves it to 0.
            position = pauses.isEmpty() ? 0 : pauses.get(pauses.size() - 1);
        }
        lastPartSelected = false;
        invalidate();
    }

    public void reset() {
        lastPartSelected = false;
        pauses.clear();
        position = 0;
        recording = false;
        invalidate();
    }

    private float timeToX(long millis) {
        // For a 10000 ms duration on a 500 px bar, 2500 ms maps to 125 px. Times past the duration
        // stop at the right edge, and a duration of zero or less maps everything to 0.
        return durationMillis <= 0 ? 0 : getWidth() * Math.min(1f, (float) millis / durationMillis);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        canvas.drawRect(0, 0, timeToX(position), getHeight(), progressPaint);
        if (lastPartSelected) {
            // The selected segment starts at the pause before the last one, or at 0 when there is
            // only one pause.
            long start = pauses.size() > 1 ? pauses.get(pauses.size() - 2) : 0;
            canvas.drawRect(timeToX(start), 0, timeToX(pauses.get(pauses.size() - 1)), getHeight(), markPaint);
        }
        float markWidth = getResources().getDisplayMetrics().density;
        for (long pause : pauses) {
            float x = timeToX(pause);
            // Each tick ends at its pause, so it lies inside the part it closes.
            canvas.drawRect(x - markWidth, 0, x, getHeight(), markPaint);
        }
    }
}
