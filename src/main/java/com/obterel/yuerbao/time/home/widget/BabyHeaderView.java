/*
 * Home-screen header for the current baby. onInitViews looks up the child views, and
 * bindHomeResult fills the avatar, name and date from BabyManager's current baby. It then uses
 * babyStage and the days left until birthdayTime to choose between a born icon and a due-date
 * label. onClick repeats the same stage-and-days test to decide which profile activity to open.
 * homeResult, babyStage and babyId are inherited fields. The invite bubble is shown, bounced and
 * dismissed from homeResult's invite data, and its running animator is kept in the bubble view's
 * tag so a later bind or dismissal can stop it.
 */
package com.obterel.yuerbao.time.home.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.dialog.YBDialog;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.time.baby.BabyProfileActivity;
import com.obterel.yuerbao.time.baby.PregnantBabyProfileActivity;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.widget.InviteButton;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.TimeUtils;
import com.valsaro.minebex.imageloader.ImageLoadListener;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

public class BabyHeaderView extends HomeHeaderView {

    public ImageView headerBackground;
    private ImageView bgForeground;

    private View babyInfoLayout, bornIcon;
    private RoundedImageView avatarImage;
    private TextView nameText, dateText, pregnantText;

    public View profileTop;

    private View inviteBubble;
    private ImageView inviteBubbleIcon;
    private TextView inviteBubbleText;
    private InviteButton inviteBtn;

    public BabyHeaderView(Context context) {
        super(context);
    }

    /**
     * Loads the current baby's backgroundUrl at large size, center-cropped with no fade, and
     * reports load progress to the caller's listener. onInitViews must already have run so that
     * headerBackground is set.
     */
    public void setBabyBackground(ImageLoadListener listener) {
        ImageLoader.with(getContext()).load(BabyManager.getInstance().getCurrentBaby().backgroundUrl).large().noFade().listener(listener).centerCrop().into(headerBackground);
    }

    @Override
    protected void onInitViews() {
        profileTop = findViewById(ToolResources.id.rl_baby_profile_top);
        profileTop.setOnClickListener(this);
        headerBackground = (ImageView) findViewById(ToolResources.id.iv_baby_bg);
        bgForeground = (ImageView) findViewById(ToolResources.id.iv_baby_bg_foreground);
        // A static overlay drawn over the background, loaded center-cropped with no fade and
        // without the memory cache.
        ImageLoader.with(getContext()).load(ToolResources.drawable.shequ_img_top_zhezhao).noFade().centerCrop().skipMemoryCache().into(bgForeground);

        babyInfoLayout = findViewById(ToolResources.id.ll_baby_info);
        babyInfoLayout.setOnClickListener(this);
        avatarImage = (RoundedImageView) findViewById(ToolResources.id.iv_baby_avatar);
        nameText = (TextView) findViewById(ToolResources.id.tv_baby_name_left);
        dateText = (TextView) findViewById(ToolResources.id.tv_baby_date);
        pregnantText = (TextView) findViewById(ToolResources.id.tv_pregnant_info);
        pregnantText.setOnClickListener(this);

        bornIcon = findViewById(ToolResources.id.iv_is_born);
        bornIcon.setOnClickListener(this);

        inviteBubble = findViewById(ToolResources.id.fl_invite_bubble_container);
        inviteBubble.setOnClickListener(this);
        inviteBubbleIcon = (ImageView) findViewById(ToolResources.id.iv_invite_bubble_icon);
        inviteBubbleText = (TextView) findViewById(ToolResources.id.tv_invite_bubble_text);
    }

    @Override
    public boolean isLoadForced() {
        // True while the invite bubble is visible, which means the last setInviteBubble call had
        // non-empty bubble text.
        return inviteBubble.getVisibility() == View.VISIBLE;
    }

    @Override
    public int getLayoutResId() {
        return ToolResources.layout.time_home_header_born;
    }

    @Override
    public InviteButton getInviteButton() {
        // Looked up lazily on the first request and then cached, so the click listener is attached
        // a single time; onClick sends it to the same invite handling as the bubble.
        if (inviteBtn == null) {
            inviteBtn = (InviteButton) findViewById(ToolResources.id.invite_button);
            inviteBtn.setOnClickListener(this);
        }
        return inviteBtn;
    }

    @Override
    protected void bindHomeResult() {
        super.bindHomeResult();
        ImageLoader.with(getContext()).load(BabyManager.getInstance().getCurrentBaby().avatarUrl)
                .placeholder(ToolResources.drawable.shequ_img_avatar)
                .small()
                .centerCrop()
                .backgroundColor(ToolResources.color.transparent)
                .into(avatarImage);
        String nickname = BabyManager.getInstance().getCurrentBaby().name;
        // A null or empty name falls back to a fixed default label.
        if (TextUtils.isEmpty(nickname)) {
            nameText.setText("宝宝");
        } else {
            nameText.setText(nickname);
        }
        dateText.setText(BabyManager.getInstance().getCurrentBaby().birthdayText);
        // When babyStage is 1, neither the born icon nor the due-date label is shown.
        if (babyStage == 1) {
            bornIcon.setVisibility(View.GONE);
            pregnantText.setVisibility(View.GONE);
        } else {
            // Whole days from server time to birthdayTime, both in seconds. Integer division
            // truncates toward zero, so 20 days and 5 hours ahead gives 20, and a birthday already
            // passed gives zero or a negative count. For example, 1,209,600 s ahead gives 14,
            // which is not below 14 and so takes the due-date branch.
            int days = (int) ((BabyManager.getInstance().getCurrentBaby().birthdayTime - TimeUtils.getServerTimeMillis() / 1000) / 86400);
            // With fewer than 14 days left, or the date already passed, the born icon is shown
            // instead of the due-date label.
            if (days < 14) {
                pregnantText.setVisibility(View.GONE);

                bornIcon.setVisibility(View.VISIBLE);
                bornIcon.setOnClickListener(this);

                // The birth-day dialog appears only on the calendar day of birthdayTime and only
                // if the per-baby preference flag is unset. The flag is written right after show,
                // whichever button is pressed, so the dialog does not appear again while the flag
                // stays set.
                if (TimeUtils.isSameDaySeconds(BabyManager.getInstance().getCurrentBaby().birthdayTime, System.currentTimeMillis() / 1000)
                        && !PreferenceUtils.getBooleanOrDefault(getContext(), babyId + "_show_baby_dialog", false)) {
                    new YBDialog.Builder(getContext())
                            .setIconRes(ToolResources.drawable.shequ_img_popup_bear)
                            .setMessage(getContext().getString(ToolResources.string.baby_be_to_bron))
                            .setPositiveText(ToolResources.string.baby_is_bron)
                            .setPositiveListener((dialog1, action) -> {
                                Intent intent = new Intent(getContext(), BabyProfileActivity.class);
                                intent.putExtra("baby_id", BabyManager.getInstance().getCurrentBaby().id);
                                getContext().startActivity(intent);
                            })
                            .setNegativeText(ToolResources.string.baby_not_bron)
                            .show();
                    PreferenceUtils.putBoolean(getContext(), babyId + "_show_baby_dialog", true);
                }
            } else {
                // The due-date label needs the home result's baby info; without it the label is
                // hidden.
                if (homeResult != null && homeResult.mBabyInfo != null) {
                    pregnantText.setVisibility(View.VISIBLE);
                    pregnantText.setText(" | 距离预产期" + homeResult.mBabyInfo.yuchanqiDay);
                } else {
                    pregnantText.setVisibility(View.GONE);
                }
                bornIcon.setVisibility(View.GONE);
            }
        }

        // Refreshes the invite bubble from the same home result on every bind.
        registerIdleSyncHandler();
    }

    private void registerIdleSyncHandler() {
        InviteButton.InviteButtonData data = null;
        // When homeResult or its baby info is missing, data stays null and setInviteBubble hides
        // the bubble.
        if (homeResult != null && homeResult.mBabyInfo != null) {
            data = homeResult.mBabyInfo.inviteButton;
        }
        setInviteBubble(data);
    }

    private void setInviteBubble(InviteButton.InviteButtonData data) {
        // Bubble text decides visibility. The icon is optional and uses INVISIBLE rather than
        // GONE, so it still takes its space in the layout.
        if (data == null || TextUtils.isEmpty(data.bubbleText)) {
            inviteBubble.setVisibility(View.GONE);
        } else {
            inviteBubble.setVisibility(View.VISIBLE);
            inviteBubbleText.setText(data.bubbleText);
            if (!TextUtils.isEmpty(data.bubbleImage)) {
                inviteBubbleIcon.setVisibility(View.VISIBLE);
                ImageLoader.with(getContext()).load(data.bubbleImage).into(inviteBubbleIcon);
            } else {
                inviteBubbleIcon.setVisibility(View.INVISIBLE);
            }
            // An animator left from an earlier bind is ended and detached before a new one starts,
            // so repeated binds don't stack animators on the bubble.
            Object tag = inviteBubble.getTag();
            if (tag != null && tag instanceof ObjectAnimator) {
                ((ObjectAnimator) tag).end();
                ((ObjectAnimator) tag).setTarget(null);
                inviteBubble.setTag(null);
            }

            float y = inviteBubble.getTranslationY();
            // Keyframes go from the current offset to an absolute -16 px and back. With repeat
            // count 2 the bounce plays three times, 1000 ms each. The animator is stored in the
            // tag so the next bind or dismissBubble can stop it.
            ObjectAnimator animator = ObjectAnimator.ofFloat(inviteBubble, "translationY", y, -16, y);
            animator.setDuration(1000);
            animator.setRepeatCount(2);
            animator.start();
            inviteBubble.setTag(animator);
        }
    }

    private void dismissBubble(String url) {
        // The bubble is cleared only when UrlRouter reports that the URL was opened. The dismissal
        // time is then saved in app preferences under the current baby's id.
        if (UrlRouter.openUrl(url, getContext())) {
            inviteBubble.setVisibility(View.GONE);
            Object tag = inviteBubble.getTag();
            if (tag != null && tag instanceof ObjectAnimator) {
                ((ObjectAnimator) tag).end();
                ((ObjectAnimator) tag).setTarget(null);
                inviteBubble.setTag(null);
            }
            PreferenceUtils.putLong(AndroidUtils.getAppContext(), "last_show_bubble_time_" + BabyManager.getInstance().getCurrentBaby().id, System.currentTimeMillis());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        int id = v.getId();
        // Both the bubble and the invite button open the invite URL from the home result; nothing
        // opens when that URL is missing or empty.
        if (id == ToolResources.id.fl_invite_bubble_container ||
                id == ToolResources.id.invite_button) {
            trackEvent("首页-邀请亲友");
            InviteButton.InviteButtonData data = null;
            if (homeResult != null && homeResult.mBabyInfo != null) {
                data = homeResult.mBabyInfo.inviteButton;
            }
            if (data != null && !TextUtils.isEmpty(data.buttonUrl)) {
                dismissBubble(data.buttonUrl);
            }
        } else if (id == ToolResources.id.ll_baby_info) {
            trackEvent("首页-宝宝资料页");
            // Same rule as bindHomeResult: babyStage 1, or fewer than 14 days to birthdayTime,
            // opens BabyProfileActivity with babyId. Otherwise the pregnancy profile opens without
            // an id.
            if (babyStage == 1) {
                intent = new Intent(getContext(), BabyProfileActivity.class);
                intent.putExtra("baby_id", babyId);
            } else {
                int days = (int) ((BabyManager.getInstance().getCurrentBaby().birthdayTime - TimeUtils.getServerTimeMillis() / 1000) / 86400);
                if (days < 14) {
                    intent = new Intent(getContext(), BabyProfileActivity.class);
                    intent.putExtra("baby_id", babyId);
                } else {
                    intent = new Intent(getContext(), PregnantBabyProfileActivity.class);
                }
            }
            getContext().startActivity(intent);
        } else if (id == ToolResources.id.tv_pregnant_info) {
            intent = new Intent(getContext(), PregnantBabyProfileActivity.class);
            getContext().startActivity(intent);
        } else if (id == ToolResources.id.iv_is_born) {
            intent = new Intent(getContext(), BabyProfileActivity.class);
            intent.putExtra("baby_id", babyId);
            getContext().startActivity(intent);
        } else if (id == ToolResources.id.rl_baby_profile_top) {
            trackEvent("首页-宝宝资料页");
            // Unlike the info block, this area skips the days check, so any stage other than 1
            // opens the pregnancy profile.
            if (babyStage == 1) {
                intent = new Intent(getContext(), BabyProfileActivity.class);
                intent.putExtra("baby_id", babyId);
            } else {
                intent = new Intent(getContext(), PregnantBabyProfileActivity.class);
            }
            getContext().startActivity(intent);
        }
    }
}
