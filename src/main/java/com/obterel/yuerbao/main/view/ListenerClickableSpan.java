/*
 * Draws a clickable text span in a fixed color with no underline, and passes each tap on to a
 * View.OnClickListener given to its constructor.
 */
package com.obterel.yuerbao.main.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ListenerClickableSpan extends ClickableSpan {
    private Context context;
    private View.OnClickListener listener;

    @Override
    public void onClick(View view) {
        // A null listener is allowed; the span then ignores taps.
        if (listener != null)
            listener.onClick(view);
    }

    public ListenerClickableSpan(Context context, View.OnClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false); //不显示下划线
        ds.setColor(Color.parseColor("#4FACFC"));
    }
}
