/*
 * A playback-position label for the player skin: initView inflates a layout holding one TextView,
 * keeps a reference to it and adds the inflated view to this BaseView. setTextTimer turns a
 * millisecond position into text through TimerUtils, and reset puts back the "00:00" placeholder.
 */
package com.letv.skin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valsaro.android.letvsdk.R;
import com.lecloud.leutils.TimerUtils;
import com.letv.skin.BaseView;

/**
 * 
 * 以文本显示播放时间
 * 
 */
public class TextTimerView extends BaseView {


    /**
     * Assigned only in initView, so reset and setTextTimer rely on initView having run first.
     */
    private TextView positionView;

    public TextTimerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public TextTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public TextTimerView(Context context) {
        super(context);
    }

    @Override
    protected void initPlayer() {

    }

    @Override
    protected void initView(Context context) {
        // Inflated with no parent and then attached through addView below.
        View v = LayoutInflater.from(context).inflate(R.layout.letv_skin_controller_text_timer,
                null);

        positionView = (TextView) v.findViewById(R.id.skin_txt_timer);

        addView(v);

    }

    @Override
    public void reset() {
        positionView.setText("00:00");
    }

    public void setTextTimer(int msec) {
        // Integer division drops the sub-second part: 65999 ms becomes 65 seconds before
        // formatting.
        String text = TimerUtils.stringForTime(msec / 1000);
        positionView.setText(text);
    }
}
