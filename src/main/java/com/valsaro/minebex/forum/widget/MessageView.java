/*
 * Draws a message icon centred in a frame, with a 6dp dot at its top-end corner. The dot is set
 * from the badge counts in the constructor, and again only when refreshUnreadBadge is called.
 */
package com.valsaro.minebex.forum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obterel.yuerbao.badge.BadgeManager;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.forum.R;

/**
 * Message-center button of a toolbar: an icon with a red dot while there are unread messages.
 */
public class MessageView extends FrameLayout {

    private ImageView iconView;
    private View badgeView;

    public MessageView(Context context) {
        this(context, null);
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.shequ_ic_personal_message);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        badgeView = new View(context);
        badgeView.setBackgroundResource(R.drawable.yb_shape_dot_ff4965);
        int size = AndroidUtils.dp2px(6);
        addView(badgeView, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
        refreshUnreadBadge();
    }

    /**
     * Only the icon changes; the dot keeps its state.
     */
    public void setMessageViewResource(int resId) {
        iconView.setImageResource(resId);
    }

    /**
     * Shows the dot when the badge counts hold unread messages.
     */
    public void refreshUnreadBadge() {
        // Reads the total at the moment of the call, so callers must call this again after the
        // counts change; any count above zero shows the dot.
        badgeView.setVisibility(BadgeManager.getTotalCount() > 0 ? VISIBLE : GONE);
    }
}
