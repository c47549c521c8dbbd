/*
 * A horizontal button built from an inflated layout holding an icon, a title and a count, filled
 * from InviteButtonData, whose fields Gson reads from JSON through the SerializedName keys.
 * setData hides the whole view when there is no data or no button text. Otherwise it shows the
 * text and the count and, when an image URL is present, loads that image into the icon. A click
 * records an analytics event and, if the stored data has a URL, passes it to UrlRouter.
 */
package com.obterel.yuerbao.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.hybrid.UrlRouter;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.yuerbaobase.R;
import com.valsaro.minebex.imageloader.ImageLoader;

/**
 * 邀请按钮
 */
public class InviteButton extends LinearLayout implements View.OnClickListener {
    private TextView titleView;
    private TextView countView;
    private ImageView iconView;

    /**
     * Set by setData and read on click; while it is null, a click only records the event.
     */
    public InviteButtonData buttonInfo;

    public InviteButton(Context context) {
        this(context, null);
    }

    public InviteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InviteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public InviteButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * The child views exist once the constructor returns, before setData or setIcon can be called.
     */
    private void initView(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(ScreenUtils.dpToPx(6), 0, ScreenUtils.dpToPx(6), 0);
        setBackgroundResource(R.drawable.time_header_invite_btn_bg);
        // Inflates into this view itself, so the ids below are found among its own children.
        inflate(context, R.layout.time_invite_button, this);

        iconView = (ImageView) findViewById(R.id.iv_family_fans_img);
        titleView = (TextView) findViewById(R.id.tv_family_fans_text);
        countView = (TextView) findViewById(R.id.tv_family_fans_count);
        setOnClickListener(this);
    }

    public void setData(InviteButtonData data) {
        this.buttonInfo = data;

        // Null data or an empty button text hides the whole button, whatever the other fields
        // hold.
        if (data == null || TextUtils.isEmpty(data.buttonText)) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(data.buttonText)) {
                titleView.setText(data.buttonText);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }

            // The count is set as given; a null string shows as empty text.
            countView.setText(data.buttonNum);

            // Without an image URL the icon view is hidden, including any image set earlier
            // through setIcon.
            if (!TextUtils.isEmpty(data.buttonImage)) {
                iconView.setVisibility(View.VISIBLE);
                ImageLoader.with(getContext()).load(data.buttonImage).into(iconView);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null icon is ignored and the current image is kept; the icon's visibility is not changed.
     */
    public void setIcon(Drawable icon) {
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }
    }

    @Override
    public void onClick(View v) {
        // Only clicks on this view itself are handled, since it is the only view given this
        // listener here.
        if (v == this) {
            AnalyseManager.getInstance().onEventWithPage(getContext(), "首页-邀请亲友", null);

            if (buttonInfo != null && !TextUtils.isEmpty(buttonInfo.buttonUrl)) {
                UrlRouter.openUrl(buttonInfo.buttonUrl, getContext());
            }
        }
    }

    /**
     * The bubble fields are filled from JSON but are not read by this class.
     */
    public static class InviteButtonData {
        @SerializedName("button_txt")
        public String buttonText;
        @SerializedName("button_num")
        public String buttonNum;
        @SerializedName("button_img")
        public String buttonImage;
        @SerializedName("button_url")
        public String buttonUrl;

        @SerializedName("bubble_txt")
        public String bubbleText;
        @SerializedName("bubble_img")
        public String bubbleImage;
    }
}
