/*
 * RecyclerView grid decoration that reserves space under each item and writes a label there. The
 * first item after the optional header is labelled "封面", and later items are labelled "1月", "2月"
 * and so on. setHasCover shifts every adapter position down by one, so the header gets no spacing
 * and no label. getItemOffsets spreads the given horizontal gap across the columns, and onDraw
 * centres each label under its item.
 */
package com.obterel.yuerbao.time.album.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ScreenUtils;

/**
 * @Description 照片列表装饰，在每项下方显示封面、1月、2月等
 */
public class AlbumMonthDecoration extends RecyclerView.ItemDecoration {
    private Paint textPaint;
    /**
     * bottomSpace is the requested spacing plus the label's height, which is measured once in the
     * constructor.
     */
    private int bottomSpace;


    private int totalWidth;
    private boolean hasCover;

    //"九月"这个字的高度
    private float textHeight;

    public AlbumMonthDecoration(int totalWidth, int bottomSpace) {
        // The height is measured from a TextView whose setTextSize(13) is in sp, while the drawing
        // paint uses 13 converted with dpToPx.
        TextView textView = new TextView(AndroidUtils.getAppContext());
        textView.setText("九月");
        textView.setTextSize(13);
        Paint.FontMetrics fm = textView.getPaint().getFontMetrics();
        textHeight = fm.bottom - fm.top;

        this.totalWidth = totalWidth;
        this.bottomSpace = (int) (bottomSpace + textHeight);
        textPaint = new Paint();
        textPaint.setTextSize(ScreenUtils.dpToPx(13));
        textPaint.setColor(Color.parseColor("#3d3d3d"));
    }

    public void setHasCover(boolean hasCover) {
        this.hasCover = hasCover;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Shifting by the cover flag makes position 0 the first item after the header, and the
        // header becomes -1.
        int position = parent.getChildAdapterPosition(view) - (hasCover ? 1 : 0);
        //分多少列
        int spanCount = getSpanCount(parent);
        if (position == 0) {
            //封面，下面留出空间用于画文字
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = bottomSpace;

        } else if (position > 0) {
            //封面之后的条目按列平分左右间距
            position = position - 1;
            int column = position % spanCount; // item column
            // With totalWidth 30 and 3 columns, the offsets are 0/20, 10/10 and 20/0. Neighbouring
            // items are then 30 apart, there is no outer margin, and every item gives up the same
            // 20 px.
            outRect.left = totalWidth * column / spanCount;
            outRect.right = totalWidth - (column + 1) * totalWidth / spanCount;
            outRect.bottom = bottomSpace;
        } else {
            // 位置小于0的条目不留间距
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        }


    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // 画月份
        super.onDraw(c, parent, state);
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = parent.getChildAt(i);
            // The same shift as in getItemOffsets, so the labels line up with the spacing given to
            // each item.
            int position = parent.getChildAdapterPosition(view) - (hasCover ? 1 : 0);
            if (position < 0)
                continue;
            //文字画在图片底部bottomSpace的距离
            int top = view.getBottom();
            int left = view.getLeft();
            int width = view.getRight() - left;
            String month;
            if (position == 0) {
                month = "封面";
            } else {
                // For example, with a header present, adapter position 3 becomes 2 and is labelled
                // "2月".
                month = position + "月";
            }
            float txtWidth = textPaint.measureText(month);
            // The label is centred horizontally on the item, and its baseline sits textHeight
            // below the item's bottom, inside the reserved bottom space.
            c.drawText(month, left + width / 2 - txtWidth / 2.0f, top + textHeight, textPaint);
        }
    }

    protected int getSpanCount(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        // Returns -1 when the layout manager is neither a GridLayoutManager nor a
        // StaggeredGridLayoutManager.
        return spanCount;
    }
}
