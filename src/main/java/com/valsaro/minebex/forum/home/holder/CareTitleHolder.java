/*
 * Binds a care-reminder title row of the home feed from item.toolTitle, loading its image and text
 * into the row. On tap it tracks an analytics event, posts a HomeItemChangedEvent for the item on
 * the default EventBus, routes to the title's target URL and saves the care id in preferences. The
 * four tap steps run in that order on every click.
 */
package com.valsaro.minebex.forum.home.holder;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.hybrid.UrlRouter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.home.event.HomeItemChangedEvent;
import com.valsaro.minebex.forum.home.model.YuerHomeItem;
import com.valsaro.minebex.imageloader.ImageLoader;

import org.greenrobot.eventbus.EventBus;

public class CareTitleHolder extends BaseHolder {

    private ImageView titleIcon;
    private TextView titleText;

    public CareTitleHolder(View itemView, Fragment fragment, long bid) {
        super(itemView, fragment, bid);
        titleIcon = itemView.findViewById(R.id.iv_title_icon);
        titleText = itemView.findViewById(R.id.tv_title);
    }

    @Override
    public void bind(final YuerHomeItem item) {
        ImageLoader.with(context).load(item.toolTitle.img).centerCrop().dontAnimate().into(titleIcon);
        titleText.setText(item.toolTitle.content);
        itemView.setOnClickListener(view -> {
            trackEvent("育儿_关爱提醒");
            EventBus.getDefault().post(new HomeItemChangedEvent(item));
            UrlRouter.openUrl(item.toolTitle.target_url, context);
            // The key is babyId followed by "_yuer_care_click", e.g. babyId 42 gives
            // "42_yuer_care_click", so each baby keeps its own last-clicked care id and each later
            // click overwrites it.
            PreferenceUtils.putLong(AndroidUtils.getAppContext(), babyId + "_yuer_care_click", item.toolTitle.id);
        });
    }
}
