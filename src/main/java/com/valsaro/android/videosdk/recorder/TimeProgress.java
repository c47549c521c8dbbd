/*
 * Draws a bar whose full width stands for maxDuration. It paints a faint background, the recorded
 * progress, the last part's span when that part is marked, a thin tick at every part end and a
 * tick at minDuration. Callers change state through the package-private setters, and each setter
 * calls invalidate so onDraw repaints from the fields.
 */
package com.valsaro.android.videosdk.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The recording bar: how much of the longest video is recorded, where each part ends, the shortest length allowed,
 * and the last part marked when it is about to be deleted.
 */
public class TimeProgress extends View {
    private final Paint paint = new Paint();
    /**
     * Positions in the same unit as progress, in the order they were added; the last entry is
     * where the newest part ends.
     */
    private final List<Long> partEnds = new ArrayList<>();
    private long minDuration;
    /**
     * Starts at 1, and setDurationLimits keeps it at least 1, so timeToX never divides by zero.
     */
    private long maxDuration = 1;
    private long progress;
    private boolean lastPartSelected;

    public TimeProgress(Context context) {
        super(context);
    }

    public TimeProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setDurationLimits(long minDuration, long maxDuration) {
        this.minDuration = minDuration;
        this.maxDuration = Math.max(1, maxDuration);
        invalidate();
    }

    void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    /** A part ends at position. */
    void addPartEnd(long position) {
        partEnds.add(position);
        invalidate();
    }

    void setLastPartSelected(boolean selected) {
        lastPartSelected = selected;
        invalidate();
    }

    void removeLastPart() {
        if (!partEnds.isEmpty()) {
            partEnds.remove(partEnds.size() - 1);
        }
        lastPartSelected = false;
        invalidate();
    }

    void reset() {
        partEnds.clear();
        progress = 0;
        lastPartSelected = false;
        invalidate();
    }

    private float timeToX(long position) {
        // Fraction of maxDuration, capped at 1, times the width: with width 1000 and maxDuration
        // 15000, position 6000 maps to x 400 and 20000 to 1000.
        return getWidth() * Math.min(1f, (float) position / maxDuration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        paint.setColor(0x33FFFFFF);
        canvas.drawRect(0, 0, getWidth(), h, paint);
        paint.setColor(0xFFFF4965);
        canvas.drawRect(0, 0, timeToX(progress), h, paint);
        if (lastPartSelected && !partEnds.isEmpty()) {
            // The marked part runs from the previous part end, or from 0 when there is only one
            // part, to the last end.
            long start = partEnds.size() > 1 ? partEnds.get(partEnds.size() - 2) : 0;
            paint.setColor(0xFF9B1B30);
            canvas.drawRect(timeToX(start), 0, timeToX(partEnds.get(partEnds.size() - 1)), h, paint);
        }
        paint.setColor(0xFFFFFFFF);
        for (long end : partEnds) {
            // Each tick is 2 pixels wide, centred on the end's x.
            canvas.drawRect(timeToX(end) - 1, 0, timeToX(end) + 1, h, paint);
        }
        paint.setColor(0xFFFFD700);
        canvas.drawRect(timeToX(minDuration) - 1, 0, timeToX(minDuration) + 1, h, paint);
    }
}
