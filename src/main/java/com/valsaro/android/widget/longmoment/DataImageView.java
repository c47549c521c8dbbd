/*
 * An ImageView whose measured height can be forced to a fixed multiple of the width given by its
 * parent, and which also carries a file path for its callers.
 */
package com.valsaro.android.widget.longmoment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可以自定义长/宽比例的ImageView
 */
public class DataImageView extends ImageView {
    private boolean useRatio = false;
    private String absolutePath;

    public DataImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DataImageView(Context context) {
        this(context, null);
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    /**
     * Height is ratioScale / ratioBase times the width; ratioBase must be non-zero whenever the
     * ratio is applied.
     */
    public int ratioBase = 1;
    public int ratioScale = 1;

    /**
     * When useRatio is set, the height spec is replaced by an EXACTLY spec of ratioScale * width /
     * ratioBase in integer math: width 300, scale 3 and base 4 give 225. Otherwise the parent's
     * height spec is used.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //设定图片的比例
        super.onMeasure(widthMeasureSpec, useRatio
                ? MeasureSpec.makeMeasureSpec(ratioScale * MeasureSpec.getSize(widthMeasureSpec) / ratioBase, MeasureSpec.EXACTLY)
                : heightMeasureSpec);
    }
}
