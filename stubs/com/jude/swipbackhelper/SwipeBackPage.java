/* Stand-in for the SwipeBackHelper library (com.jude:swipebackhelper, not served): the swipe-back
   settings of one activity and the layout that follows the finger and finishes the activity when
   the page is dragged past the close fraction. */
package com.jude.swipbackhelper;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackPage {
    private final Activity activity;
    private boolean enable = true;
    private float edgePercent = 0.1f;
    private float sensitivity = 0.5f;
    private float closePercent = 0.3f;
    private boolean relateEnable;
    private int relateOffset;
    private SwipeLayout layout;

    SwipeBackPage(Activity activity) {
        this.activity = activity;
    }

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public SwipeBackPage setSwipeEdgePercent(float percent) {
        this.edgePercent = percent;
        return this;
    }

    public SwipeBackPage setSwipeSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
        return this;
    }

    public SwipeBackPage setClosePercent(float percent) {
        this.closePercent = percent;
        return this;
    }

    /** Moving the page below along with this one is not drawn by this stand-in. */
    public SwipeBackPage setSwipeRelateEnable(boolean enable) {
        this.relateEnable = enable;
        return this;
    }

    /**
     * The offset is only stored, and nothing in this stub reads it.
     */
    public SwipeBackPage setSwipeRelateOffset(int offset) {
        this.relateOffset = offset;
        return this;
    }

    void attach() {
        if (layout != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor.getChildCount() == 0) {
            return;
        }
        View content = decor.getChildAt(0);
        decor.removeView(content);
        layout = new SwipeLayout(activity);
        layout.addView(content);
        decor.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private class SwipeLayout extends FrameLayout {
        private final int touchSlop;
        private float downX;
        private float downY;
        private boolean fromEdge;
        private boolean dragging;

        SwipeLayout(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        private View content() {
            return getChildCount() > 0 ? getChildAt(0) : null;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!enable) {
                return false;
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    fromEdge = downX <= getWidth() * edgePercent;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - downX;
                    float dy = Math.abs(ev.getY() - downY);
                    // a lower sensitivity needs a longer move before the drag starts
                    if (fromEdge && dx > touchSlop / Math.max(sensitivity, 0.01f) * 0.5f && dx > dy) {
                        dragging = true;
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!enable) {
                return super.onTouchEvent(ev);
            }
            View content = content();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    fromEdge = downX <= getWidth() * edgePercent;
                    return fromEdge;
                case MotionEvent.ACTION_MOVE:
                    if (fromEdge && content != null) {
                        dragging = true;
                        content.setTranslationX(Math.max(0, ev.getX() - downX));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release this stub moves the page at once, either to full width before
                    // finishing with no transition, or back to zero; the library animates the
                    // slide with its drag helper, and a fling can also close the page.
                    if (dragging && content != null) {
                        float moved = Math.max(0, ev.getX() - downX);
                        if (ev.getActionMasked() == MotionEvent.ACTION_UP && moved >= getWidth() * closePercent) {
                            content.setTranslationX(getWidth());
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        } else {
                            content.setTranslationX(0);
                        }
                    }
                    dragging = false;
                    fromEdge = false;
                    return true;
                default:
                    return true;
            }
        }
    }
}
