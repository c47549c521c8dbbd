/*
 * A top bar with left, middle and right areas and a container for a custom middle view, plus
 * setters to show, hide, fill and color them. Items added on either side, and custom middle views,
 * route clicks to this bar's onClick. onClick passes the clicked view to the hosting Context, so
 * that Context has to implement OnTopBarSelectedListener. Listeners can tell items apart by the id
 * given when the item was added.
 */
package com.obterel.yuerbao.forum.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterel.yuerbao.forum.ForumResources;
import com.valsaro.android.utils.DisplayUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * topbar
 */
public class SimpleTopBar extends LinearLayout implements View.OnClickListener {
    private LinearLayout leftContainer;
    private LinearLayout rightContainer;
    private LinearLayout tuanContainer;
    private LinearLayout middleContainer;
    private TextView middleTextView;
    private View rootLayout;
    private ImageView middleImageView;

    public SimpleTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SimpleTopBar(Context context) {
        super(context);
        initViews();
    }

    public SimpleTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the layout into this bar and caches its children. Every constructor calls this
     * first, since all the setters rely on these fields.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(ForumResources.layout.simple_top, this);

        leftContainer = (LinearLayout) findViewById(ForumResources.id.ll_top_left);
        rightContainer = (LinearLayout) findViewById(ForumResources.id.ll_top_right);
        middleContainer = (LinearLayout) findViewById(ForumResources.id.ll_top_middle);
        middleTextView = (TextView) findViewById(ForumResources.id.tv_top_middle);
        tuanContainer = (LinearLayout) findViewById(ForumResources.id.ll_middle_tuan);
        rootLayout = findViewById(ForumResources.id.rl_main_layout);
        middleImageView = (ImageView) findViewById(ForumResources.id.iv_top_middle);

    }

    public void setLeftViewVisible(boolean isShow) {
        if (isShow) {
            leftContainer.setVisibility(VISIBLE);
        } else {
            leftContainer.setVisibility(GONE);
        }
    }

    public void setRightViewVisible(boolean isShow) {
        if (isShow) {
            rightContainer.setVisibility(VISIBLE);
        } else {
            rightContainer.setVisibility(GONE);
        }
    }

    public void setMiddleTextViewVisible(boolean isShow) {
        if (isShow) {
            middleTextView.setVisibility(VISIBLE);
        } else {
            middleTextView.setVisibility(GONE);
        }
    }

    /**
     *
     * 设置标题文字颜色的透明度
     */
    public void setMiddleTextViewTextAlpha(float alpha){
        //获取颜色的rgb值
        int colorValue = (int) alpha << 24 | middleTextView.getTextColors().getDefaultColor() & 0x00FFFFFF;
        // The result keeps the RGB of the current default text color and uses alpha, truncated to
        // an int, as the top byte. Values 0 to 255 map from transparent to opaque; for example,
        // 128 gives a half-transparent title.
        middleTextView.setTextColor(colorValue);

    }

    public void setmMiddleTextViewLength(int length) {
        // Caps the title width in ems, and longer text ends in an ellipsis.
        middleTextView.setMaxEms(length);
        middleTextView.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setMiddleTextSize(int size){
        // The int is passed to TextView.setTextSize, which treats it as scaled pixels (sp).
        middleTextView.setTextSize(size);
    }

    public void setMiddleTuanLayoutVisible(boolean isShow) {
        if (isShow) {
            tuanContainer.setVisibility(VISIBLE);
        } else {
            tuanContainer.setVisibility(GONE);
        }
    }

    /**
     * Replaces any earlier custom view. Clicks on the new view are routed to this bar's onClick.
     */
    public void setMiddleCustomView(View view) {
        tuanContainer.removeAllViews();
        view.setOnClickListener(this);
        tuanContainer.addView(view);
    }

    public void setMiddleCustomViewMatchParent(View view) {
        tuanContainer.removeAllViews();
        view.setOnClickListener(this);
        // The RelativeLayout params require middleContainer's parent to be a RelativeLayout. The
        // rules stretch the middle area across the space between the left and right containers.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.LEFT_OF, ForumResources.id.ll_top_right);
        params.addRule(RelativeLayout.RIGHT_OF, ForumResources.id.ll_top_left);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        middleContainer.setLayoutParams(params);
        tuanContainer.addView(view);
    }

    public void setBackground(String color) {
        // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on an unknown color string.
        rootLayout.setBackgroundColor(Color.parseColor(color));
    }

    @Override
    public void setBackgroundResource(int color) {
        // Overridden so the inner root layout gets the background, not this LinearLayout itself.
        rootLayout.setBackgroundResource(color);
    }

    public void setBackgroundAlpha(int alpha) {
        // mutate gives this view its own drawable state, so changing alpha does not affect other
        // views sharing the same background. A background must already be set, or getBackground
        // returns null.
        Drawable drawable = rootLayout.getBackground().mutate();
        drawable.setAlpha(alpha);
        rootLayout.setBackgroundDrawable(drawable);
    }


    public void setTitleColorResource(int colorId) {
        middleTextView.setTextColor(getResources().getColor(colorId));
    }


    public void setTitleColor(String colorId) {
        middleTextView.setTextColor(Color.parseColor(colorId));
    }

    public void setMiddleText(int textId) {
        middleTextView.setText(getResources().getString(textId));
    }

    public void setMiddleText(CharSequence text) {
        middleTextView.setText(text);
    }

    /**
     * Adds a text item only when imageId is 0 and textId is not, and an image item only in the
     * reverse case. If both or neither are nonzero, nothing is added.
     */
    public void addLeftItem(int id, int imageId, int textId, int resPressId) {
        if (imageId == 0 && textId != 0) {
            TextView textView = new TextView(getContext());
            textView.setTextSize(15);
            textView.setTextColor(getResources().getColor(ForumResources.color.color_ff4965));
            textView.setText(getResources().getString(textId));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            addLeftView(id, textView, resPressId);
        } else if (imageId != 0 && textId == 0) {
            ImageView iv = new ImageView(getContext());
            iv.setImageResource(imageId);
            addLeftView(id, iv, resPressId);
        }
    }

    public void addLeftView(int id, View view, int resPressId) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(params);
        view.setId(id);
        // Both sides get 7.5dp of horizontal padding. A resPressId of 0 or less falls back to the
        // default pressed background.
        view.setPadding(DisplayUtils.dp2px(getContext(), 7.5f), 0, DisplayUtils.dp2px(getContext(), 7.5f), 0);
        if (resPressId > 0) {
            view.setBackgroundResource(resPressId);
        } else {
            view.setBackgroundResource(ForumResources.drawable.home_btn_pressed);
        }
        view.setOnClickListener(this);
        leftContainer.addView(view);
    }


    /**
     * Mirrors addLeftItem for the right container, with the same rule about which of imageId and
     * textId must be 0.
     */
    public void addRightItem(int id, int imageId, int textId, int resPressId) {
        if (imageId == 0 && textId != 0) {
            TextView textView = new TextView(getContext());
            textView.setTextColor(getResources().getColor(ForumResources.color.color_ff4965));
            textView.setText(getResources().getString(textId));
            textView.setTextSize(15);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            addRightView(id, textView, resPressId);
        } else if (imageId != 0 && textId == 0) {
            ImageView iv = new ImageView(getContext());
            iv.setImageResource(imageId);
            addRightView(id, iv, resPressId);
        }
    }

    public void addRightView(int id, View view, int resPressId) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(params);
        view.setId(id);
        view.setPadding(DisplayUtils.dp2px(getContext(), 7.5f), 0, DisplayUtils.dp2px(getContext(), 7.5f), 0);
        // Same layout, padding and background rules as addLeftView, but the view is appended to
        // the right container.
        view.setOnClickListener(this);
        if (resPressId > 0) {
            view.setBackgroundResource(resPressId);
        } else {
            view.setBackgroundResource(ForumResources.drawable.home_btn_pressed);
        }

        rightContainer.addView(view);
    }

    /**
     * 设置顶部导航中间的imageView
     */
    public void setMiddleImageView(int imageRes) {
        // Made visible first, since the middle image may start hidden in the inflated layout.
        middleImageView.setVisibility(VISIBLE);
        middleImageView.setImageResource(imageRes);
    }

    public ImageView getMiddleImageView() {
        return middleImageView;
    }

    /**
     * Removes only added items and custom middle views. The title text and middle image are left
     * as they are.
     */
    public void clearAll() {
        rightContainer.removeAllViews();
        leftContainer.removeAllViews();
        tuanContainer.removeAllViews();
    }

    @Override
    public void onClick(View view) {
        // The click is reported for tracing before being handed to the hosting Context.
        NBSEventTrace.onClickEvent(view);
        ((OnTopBarSelectedListener) getContext()).onTopBarSelected(view);
    }

    /**
     * Implemented by the Context hosting the bar. It receives every clicked item and custom middle
     * view.
     */
    public interface OnTopBarSelectedListener {
        public void onTopBarSelected(View view);
    }
}
