/*
 * RecyclerView that passes every touch event to a gesture detector before its own handling. On a
 * single tap it reports the adapter position of the child under the tap, or -1. The detector's
 * return value is ignored and every gesture callback returns false, so scrolling and item clicks
 * behave as in a plain RecyclerView.
 */
package com.obterel.yuerbao.tool.time.post.widget;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class BlankAreaClickableRecyclerView extends RecyclerView implements GestureDetector.OnGestureListener {
    public static ChangeQuickRedirect redirectPatch;

    private OnBlankAreaClickListener blankAreaListener;
    /**
     * Created in the three-argument constructor, which the other two constructors reach through
     * this(...), so it is never null in onTouchEvent.
     */
    private GestureDetectorCompat gestureDetector;

    /**
     * 主要处理空白区域的点击。
     * 用GestureDetector做手势的检测，单击时回调被点中的item位置，点在空白区域时为-1
     */

    public void setOnBlankAreaClickListener(OnBlankAreaClickListener blankAreaListener) {
        this.blankAreaListener = blankAreaListener;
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
    public boolean onTouchEvent(MotionEvent ev) {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[]{ev}, this, redirectPatch, false, 3666)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[]{ev}, this, redirectPatch, false, 3666);
        } else {
            gestureDetector.onTouchEvent(ev);
            return super.onTouchEvent(ev);
        }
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
        if (redirectPatch != null && PatchProxy.isSupport(new Object[]{e}, this, redirectPatch, false, 3667)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[]{e}, this, redirectPatch, false, 3667);
        } else {
            // Only the tap's y is tested; x is ignored. getChildAdapterPosition can also yield -1
            // for a child with no adapter position, so -1 does not always mean a blank area.
            View view = findChildAt(e.getY());
            int position = -1;
            if (view != null) {
                position = getChildAdapterPosition(view);
            }

            if (blankAreaListener != null) {
                // The listener fires on every single tap, whether on blank space or on an item.
                blankAreaListener.onBlankAreaClick(position);
            }
            return false;
        }
    }

    private View findChildAt(float y) {
        if (redirectPatch != null && PatchProxy.isSupport(new Object[]{new Float(y)}, this, redirectPatch, false, 3668)) {
            return (View) PatchProxy.accessDispatch(new Object[]{new Float(y)}, this, redirectPatch, false, 3668);
        } else {
            final int childCount = getChildCount();
            // Children are scanned from last to first, so where children overlap, the one with the
            // highest index wins. The bounds include translationY: a child with top 100, bottom
            // 200 and translationY 20 matches y from 120 to 220 inclusive.
            for (int i = childCount - 1; i >= 0; i--) {
                View child = getChildAt(i);
                float translationY = ViewCompat.getTranslationY(child);
                if (y >= child.getTop() + translationY && y
                        <= child.getBottom() + translationY) {
                    return child;
                }
            }
            return null;
        }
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

    public interface OnBlankAreaClickListener {
        void onBlankAreaClick(int position);
    }
}
