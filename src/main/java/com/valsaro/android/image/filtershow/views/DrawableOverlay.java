/*
 * Keeps the stickers' HighlightViews in a list whose order is both the drawing order and the
 * reverse hit-test order, so the last entry is drawn on top and wins taps. A touch-down picks the
 * mode, checking the selected view's delete handle, then its resize handle, then the topmost body
 * under the finger. Later moves feed deltas to that view until the gesture ends.
 */
package com.valsaro.android.image.filtershow.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer above the edited photo that holds its stickers: a tap selects the sticker under the finger,
 * dragging moves it, the selected sticker's handles delete it or turn and size it.
 */
public class DrawableOverlay extends View {
    private final List<HighlightView> highlightViews = new ArrayList<>();
    /**
     * selected lasts across gestures and shows handles; touched is the view the current gesture
     * moves or resizes, and it is null between gestures.
     */
    private HighlightView selected;
    private HighlightView touched;
    private boolean resizing;
    private float lastX;
    private float lastY;

    public DrawableOverlay(Context context) {
        super(context);
    }

    public DrawableOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHighlightView(HighlightView view) {
        highlightViews.add(view);
        invalidate();
    }

    public void removeHighlightView(HighlightView view) {
        highlightViews.remove(view);
        // Clears the selection too, so later touches never hit-test the handles of a removed view.
        if (selected == view) {
            selected = null;
        }
        invalidate();
    }

    public void setSelectedHighlightView(HighlightView view) {
        if (selected != null) {
            selected.setSelected(false);
        }
        selected = view;
        if (view != null) {
            view.setSelected(true);
            // the selected sticker is drawn on top
            highlightViews.remove(view);
            highlightViews.add(view);
        }
        invalidate();
    }

    public void clearOverlays() {
        highlightViews.clear();
        selected = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (HighlightView view : highlightViews) {
            view.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = null;
                resizing = false;
                if (selected != null && selected.hitsDelete(x, y)) {
                    HighlightView deleted = selected;
                    // delete() only notifies the view's OnDeleteListener; taking the view off the
                    // overlay is left to that listener.
                    deleted.delete();
                    return true;
                }
                if (selected != null && selected.hitsResize(x, y)) {
                    touched = selected;
                    resizing = true;
                } else {
                    // Searched from the end so the topmost sticker wins where stickers overlap. A
                    // tap on empty space leaves touched null and deselects every sticker.
                    for (int i = highlightViews.size() - 1; i >= 0; i--) {
                        if (highlightViews.get(i).contains(x, y)) {
                            touched = highlightViews.get(i);
                            break;
                        }
                    }
                    setSelectedHighlightView(touched);
                }
                lastX = x;
                lastY = y;
                // Returning false on a down that hit nothing makes Android send this view no more
                // events of that gesture.
                return touched != null;
            case MotionEvent.ACTION_MOVE:
                if (touched != null) {
                    if (resizing) {
                        touched.rotateAndScale(lastX, lastY, x, y);
                    } else {
                        // Deltas come from the previous event, not from the down point, so each
                        // move adds only the newest step.
                        touched.move(x - lastX, y - lastY);
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return touched != null;
            default:
                // Up, cancel and a second finger down all land here, so a second finger stops the
                // drag.
                touched = null;
                return super.onTouchEvent(event);
        }
    }
}
