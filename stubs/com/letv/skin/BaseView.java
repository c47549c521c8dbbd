/* Stand-in for the LeCloud player skin (com.letv.skin, not served). Replaces BaseView, the base of the skin's
 * controller widgets: a FrameLayout that builds its content (initView) and is bound to the player (initPlayer). */
package com.letv.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseView extends FrameLayout {

    public BaseView(Context context) {
        super(context);
        initView(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    protected abstract void initView(Context context);

    protected abstract void initPlayer();

    public abstract void reset();
}
