/*
 * A RecyclerView that feeds every touch event to a gesture detector as well as its normal
 * handling. On each single tap it reports to a listener the adapter position of the child under
 * the tap, or -1 when no child spans the tap's height. The constructors chain down to the
 * three-argument one, which creates the detector with this view as its listener. Of the detector
 * callbacks, only onSingleTapUp does any work.
 */
package com.obterel.yuerbao.time.post.widget;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 空白区域可点击的recyclerview
 */
public class BlankAreaClickableRecyclerView extends RecyclerView implements GestureDetector.OnGestureListener {

    private GestureDetectorCompat gestureDetector;
    private BlankAreaClickListener blankAreaClickListener;


    public void setOnBlankAreaClickListener(BlankAreaClickListener blankAreaClickListener) {
        this.blankAreaClickListener = blankAreaClickListener;
    }

    public BlankAreaClickableRecyclerView(Context context) {
        this(context, null);
    }

    public BlankAreaClickableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlankAreaClickableRecyclerView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        gestureDetector = new GestureDetectorCompat(context, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The detector's result is ignored and super still runs, so scrolling and item handling
        // are unchanged and the detector only observes the stream.
        gestureDetector.onTouchEvent(e);
        return super.onTouchEvent(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        View view = findChildViewAt(e.getY());
        // -1 is the value passed when the tap falls between or after items; the listener is called
        // for taps on items too, with their position.
        int position = -1;
        if (view != null) {
            position = getChildAdapterPosition(view);
        }

        if (blankAreaClickListener != null) {
            blankAreaClickListener.onBlankAreaClick(position);
        }
        return false;
    }

    /**
     * Only the vertical coordinate is tested. Children are scanned last to first, so a later child
     * wins where bounds overlap. translationY shifts the bounds to where the child is drawn: top
     * 100, bottom 200 and translationY 20 match y from 120 to 220.
     */
    private View findChildViewAt(float y) {

        final int childCount = getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            final float translationY = ViewCompat.getTranslationY(child);
            if (y >= child.getTop() + translationY && y <= child.getBottom() + translationY) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public interface BlankAreaClickListener {
        void onBlankAreaClick(int pos);
    }
}
