package com.obterel.yuerbao.forum.views;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class CanDisableEditText extends EditText {
    public CanDisableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * While disabled, touches are not handled and false is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isEnabled() && super.onTouchEvent(event);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }



    /**
     * The view's tag holds the key listener while disabled, so any other use of setTag here would
     * be overwritten. Enabling without an earlier disable, or disabling twice, keeps the key listener.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // 禁用时把 KeyListener 存到 tag 里，启用时再取回
        if(enabled){
            if (getTag() != null) {
                setKeyListener((KeyListener) getTag());
            }
        }else if (getKeyListener() != null) {
            setTag(getKeyListener());
            setKeyListener(null);
        }
    }

    /**
     * After non-empty text is set, the caret moves to its end.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if(!TextUtils.isEmpty(text)){
            setSelection(getText().length());
        }
    }
}
