/*
 * Runs the share screen for a local image file whose path, business id, business type and mode
 * arrive as intent extras. Each share button maps to a channel code that ShareHelper receives
 * together with the file path. The screen also loads one ad position, picked by mode, and draws
 * the ads it gets back over EventBus as tappable banners. Tapping 完成 or an ad broadcasts a
 * completion event and closes the screen. A successful share comes back as a ShareCancelEvent,
 * which this screen consumes and reports. Registration in onCreate and unregistration in onDestroy
 * bracket all of this event handling.
 */
package com.obterel.yuerbao.time.share;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.share.ShareHelper;
import com.obterel.yuerbao.tool.ToolResources.IdRes;
import com.obterel.yuerbao.tool.ToolResources.LayoutRes;
import com.obterel.yuerbao.utils.ShareActionApi;
import com.valsaro.android.ad.AdEvent;
import com.valsaro.android.ad.AdItem;
import com.valsaro.android.ad.AdRequests;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.image.sticker.event.StickerEventBase;
import com.valsaro.android.share.ShareParams;
import com.valsaro.android.share.event.ShareCancelEvent;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@AnalysePage(pageName = "保存并分享")
@Router(bundleName = "Tool", value = {"yb/tool/share"})
/**
 * 保存后的分享页面
 * 拼图和贴纸共用
 * 分享可得5积分
 * */
public class TimeShareActivity extends SwipeBackActivity implements View.OnClickListener {

    private String shareFilePath; //分享文件路径
    private int bizId;//id,如 albumid等
    private int bizType;//业务类型
    // Holds the ad banners. It stays null when no file path was passed, and that makes the ad
    // handler return at once.
    private LinearLayout adsContainer;

    // 1 selects the sticker (贴纸) variant: its analytics labels, ad position 509 and
    // StickerEventBase on 完成. Any other value, including the default 0, selects the collage (拼图)
    // variant.
    private int shareType = 0;

    @Override
    protected void onCreate(Bundle arg) {
        super.onCreate(arg);
        // Registered before the path check, so the unregister in onDestroy always has a matching
        // registration, even when no file path arrives.
        EventBus.getDefault().register(this);
        shareFilePath = getIntent().getStringExtra("share_local_file_path");
        bizId = getIntent().getIntExtra("biz_id", 0);
        bizType = getIntent().getIntExtra("biz_type", 0);
        shareType = getIntent().getIntExtra("share_type", 0); //未设置的话,默认为拼图分享

        // With no path, only a toast is shown. No layout is set, no buttons are bound, no ad is
        // requested and the activity does not finish by itself.
        if (TextUtils.isEmpty(shareFilePath)) {
            ToastUtils.showShortToast("文件找不到");
        } else {
            setContentView(LayoutRes.time_activity_share);
            setCenterTitle("保存并分享");
            //分享友好提示
            TextView tvPoint = (TextView) findViewById(IdRes.tv_point);
            String pStr = "直接分享得5积分哦";
            SpannableString spanText = new SpannableString(pStr);
            // Indices 5 to 8, end exclusive, cover "5积分" in "直接分享得5积分哦" (直0 接1 分2 享3 得4 5→5 积6
            // 分7), so only the points text is coloured.
            spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4965")), 5, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvPoint.setText(spanText);

            //绑定分享按钮
            findViewById(IdRes.tv_share_timeline).setOnClickListener(this);
            findViewById(IdRes.tv_share_wx).setOnClickListener(this);
            findViewById(IdRes.tv_share_zone).setOnClickListener(this);
            findViewById(IdRes.tv_share_qq).setOnClickListener(this);
            adsContainer = (LinearLayout) findViewById(IdRes.ll_ads_container);
            // The ad handler below accepts both 508 and 509, so an event for either position is
            // drawn, whichever mode requested it.
            int ad = shareType == 1 ? 509 : 508;
            AdRequests.createRequest(ad).load(); //分享友好的广告
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        // Menu.FIRST is the id that onOptionsItemSelected checks to recognise this 完成 item.
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == Menu.FIRST) {
            if (shareType == 1) {
                analyse("贴纸-完成按钮点击");
                EventBus.getDefault().post(new StickerEventBase()); //广播
            } else {
                analyse("拼图-完成按钮点击");
                EventBus.getDefault().post(new ShareFinishedEvent());// 广播
            }
            // Finishes only after the broadcast is posted, so listeners learn of completion even
            // though this screen is closing.
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        // -1 marks a view that is not one of the four buttons, and the type > 0 check below skips
        // sharing for it. The codes 3, 2, 1 and 5 go to ShareHelper unchanged.
        int type = -1;
        if (IdRes.tv_share_timeline == v.getId()) {
            if (shareType == 1) {
                analyse("贴纸-分享朋友圈点击");
            } else {
                analyse("拼图-分享朋友圈点击");
            }
            type = 3;
        } else if (IdRes.tv_share_wx == v.getId()) {
            if (shareType == 1) {
                analyse("贴纸-分享微信点击");
            } else {
                analyse("拼图-分享微信点击");
            }
            type = 2;
        } else if (IdRes.tv_share_zone == v.getId()) {
            if (shareType == 1) {
                analyse("贴纸-分享QQ空间点击");
            } else {
                analyse("拼图-分享QQ空间点击");
            }
            type = 1;
        } else if (IdRes.tv_share_qq == v.getId()) {
            if (shareType == 1) {
                analyse("贴纸-分享QQ好友点击");
            } else {
                analyse("拼图-分享QQ好友点击");
            }
            type = 5;
        }

        if (type > 0) {
            ShareParams shareParams = new ShareParams();
            // Shares the saved local image file itself instead of a web link.
            shareParams.shareLocalImage = true;
            shareParams.localFilePath = shareFilePath;
            ShareHelper.share(this, shareParams, type);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdEvent event) {
        // 分享友好的广告
        if (adsContainer == null) {
            return;
        }
        // Hides the container on a null event, an unrelated ad position or an empty item list. For
        // a matching event, each item adds one banner view.
        if (event == null || (event.position != 508 && event.position != 509) || CollectionUtils.isEmpty(event.items)) {
            adsContainer.setVisibility(View.GONE);
            return;
        }
        for (final AdItem item : event.items) {
            ImageView img = new ImageView(mContext);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Height keeps a 700:280 ratio of the width left after the 12dp side margins (24dp in
            // total). For example, 1080px wide at 3x density gives (1080 - 72) * 280 / 700 =
            // 403px. The multiplication comes before the division, so integer division loses
            // little.
            int viewHeight = (AndroidUtils.getScreenWidth(mContext) - AndroidUtils.dp2px(24.0F)) * 280 / 700;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
            lp.bottomMargin = AndroidUtils.dp2px(12.0F);
            lp.rightMargin = lp.leftMargin = AndroidUtils.dp2px(12.0F);
            adsContainer.addView(img, lp);
            ImageLoader.with(mContext).load(item.img).centerCrop().dontAnimate().into(img);
            // Tapping an ad opens its target, broadcasts the same completion event as the 完成
            // button and closes this screen.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlRouter.openUrl(item.target, mContext);
                    EventBus.getDefault().post(new ShareFinishedEvent());
                    finish();
                }
            });
        }
    }

    // EventBus lets a subscriber cancel delivery only in POSTING mode, despite this method's name.
    // Priority 4 runs this before lower-priority subscribers, and cancelling stops the event from
    // reaching them, whatever the result code is.
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 4)
    public void onEventMainThread(ShareCancelEvent event) {
        EventBus.getDefault().cancelEventDelivery(event);
        // Result code 0 is treated as success. The report sends the current baby's babyId as the
        // uid, together with bizType and bizId from the intent.
        if (event.resultCode == 0) {
            // 分享成功后上报
            long uid = BabyManager.getInstance().getCurrentBaby().babyId;
            ShareActionApi.sendShareActionWithBid(uid, bizType, bizId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
