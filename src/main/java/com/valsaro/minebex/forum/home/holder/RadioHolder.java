/*
 * Binds the audio card of the home feed: a growth tip line with an icon and a bold label, and an
 * audio entry with cover, title and duration that opens the audio page on tap. The tip line is
 * hidden when its text is empty. The audio entry is filled only when audio is present.
 */
package com.valsaro.minebex.forum.home.holder;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.obterel.yuerbao.hybrid.UrlRouter;
import com.valsaro.android.widget.VerticallyCenteredImageSpan;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.home.model.YuerHomeItem;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 渲染YuerHomeItem，今日成长音频卡片
 */
public class RadioHolder extends BaseHolder {
    private TextView growthText;
    private RoundedImageView albumImage;
    private TextView titleText;
    private TextView durationText;

    private SpannableStringBuilder contentBuilder = new SpannableStringBuilder();

    public RadioHolder(View view, Fragment fragment, long babyId) {
        super(view, fragment, babyId);
        growthText = (TextView) view.findViewById(R.id.tv_baby_growth);
        albumImage = (RoundedImageView) view.findViewById(R.id.iv_radio_album);
        titleText = (TextView) view.findViewById(R.id.tv_radio_title);
        durationText = (TextView) view.findViewById(R.id.tv_radio_duration);
    }

    @Override
    public void bind(YuerHomeItem item) {
        // A null item or growAudio returns early and leaves the previous binding in place.
        if (item == null || item.growAudio == null) return;

        if (item.growAudio.growthTip == null || TextUtils.isEmpty(item.growAudio.growthTip.content_detail)) {
            growthText.setVisibility(View.GONE);
        } else {
            growthText.setVisibility(View.VISIBLE);
            contentBuilder.clear();
            contentBuilder.append("icon ");
            contentBuilder.setSpan(new VerticallyCenteredImageSpan(context, R.drawable.yuer_social_ic_funfalt_grown),
                    0, contentBuilder.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            contentBuilder.append("今日成长：");
            // Example: "icon " is 5 characters and the label adds 5 more, so the length is 10 and
            // bold covers 5 to 9, the four characters before the full-width colon.
            contentBuilder.setSpan(new StyleSpan(Typeface.BOLD), contentBuilder.length() - 5,
                    contentBuilder.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentBuilder.append(item.growAudio.growthTip.content_detail);

            growthText.setText(contentBuilder);
            growthText.setOnClickListener(v -> {
                trackEvent("育儿_今日成长音频版");
                UrlRouter.openUrl(item.growAudio.growthTip.target_url, context);
            });
        }

        // When audio is null, the title, duration, cover and listener keep what an earlier bind
        // set.
        if (item.growAudio.audio != null) {
            titleText.setText(item.growAudio.audio.audio_title);
            durationText.setText(item.growAudio.audio.duration);

            ImageLoader.with(context).load(item.growAudio.audio.img).applyAlbumStyle().applyDefaults().into(albumImage);

            ((View) titleText.getParent()).setOnClickListener(v -> {
                // Opens with the tapped view's context. The listener sits on the title's parent,
                // so the whole container around the title is the tap target.
                UrlRouter.openUrl(item.growAudio.audio.target_url, v.getContext());
            });
        }
    }
}
