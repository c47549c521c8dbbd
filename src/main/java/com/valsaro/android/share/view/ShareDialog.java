/*
 * Bottom-sheet share picker. configureMenu turns a destination string into two parallel arrays of
 * string and drawable resource ids, and showDialog passes them to a ShareMenuAdapter shown in a
 * grid under a header and, optionally, a caller-supplied custom view. show always opens the
 * dialog, while showAndGetType skips it when only one destination is configured and returns that
 * share type at once. Choices and dismissal reach the caller through ShareDialogListener, and
 * configureMenu must run before showDialog because the adapter reads the arrays it fills.
 */
package com.valsaro.android.share.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.android.share.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享资料的弹出选择框
 */
public class ShareDialog {

    /**
     * Parallel to menuIcons: entry i of each describes the same menu item, so both arrays must
     * keep the same length and order.
     */
    private Integer[] menuTitles;
    private Integer[] menuIcons;
    /**
     * Kept across shows on this instance. When set, the custom layout is used and this view is
     * placed in its top area.
     */
    private View customView;
    /**
     * Used as the header when non-null. Otherwise a default header layout is inflated for each
     * dialog.
     */
    private View headerView;

    public void show(Context context, String shareDestinations, ShareMenuAdapter.ShareDialogListener listener){
        configureMenu(shareDestinations);
        showDialog(context, listener);
    }

    private void showDialog(Context context, final ShareMenuAdapter.ShareDialogListener listener){
        // Declared final because the click and dismiss listeners below capture it.
        final Dialog dialog = new Dialog(context, R.style.dialog_dim);

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogBody;
        if (customView != null) {
            dialogBody = inflater.inflate(R.layout.dialog_share_custom, null);
        } else {
            dialogBody = inflater.inflate(R.layout.dialog_share, null);
        }
        LinearLayout headerContainer = (LinearLayout) dialogBody.findViewById(R.id.ll_header);

        if (customView != null) {
            LinearLayout llTopCustom = (LinearLayout) dialogBody.findViewById(R.id.ll_top_custom);
            // Tapping the area that holds the custom view closes the dialog.
            llTopCustom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // A View may have only one parent, so it is detached from any earlier dialog before
            // being added again. addView would otherwise throw.
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            llTopCustom.addView(customView);
        }

        if (headerView != null) {
            headerContainer.addView(headerView);
        } else {
            headerContainer.addView(createHeaderView(context));
        }

        TextView tvCancel = (TextView) dialogBody.findViewById(R.id.tv_cancel);
        GridView gvDialogShare = (GridView) dialogBody.findViewById(R.id.gv_dialog_share);

        // Width is the full screen width in pixels, so the sheet spans the display. With the
        // bottom gravity set below, it sits at the lower edge.
        dialog.setContentView(dialogBody, new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.WindowDialogAnimation);

        // The adapter receives the dialog so that an item click can dismiss it after reporting the
        // choice.
        ShareMenuAdapter adapter = new ShareMenuAdapter(dialog, this.menuTitles, this.menuIcons, listener);
        gvDialogShare.setAdapter(adapter);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Runs for every way the dialog closes: the cancel button, the custom area, an item click
        // and any other dismissal. After an item click the listener therefore gets
        // onShareDialogClick first and then onShareDialogDismiss.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onShareDialogDismiss();
                }
            }
        });
        dialog.show();
    }

    private View createHeaderView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.header_default_share, null);
    }

    public void setCustomView(View customView) {
        this.customView = customView;
    }

    /**
     * Returns 0 whenever the dialog is shown, and the choice then arrives only through the
     * listener. Example: "timeline" yields one menu entry, so 3 is returned and no dialog appears.
     * A string with no recognised menu tokens gives zero entries, which still opens a dialog with
     * an empty grid.
     */
    public int showAndGetType(Context context, String destinations, ShareMenuAdapter.ShareDialogListener listener) {
        int shareType = 0;
        configureMenu(destinations);
        if (menuTitles.length == 1) {
            int title = menuTitles[0];
            shareType = ShareMenuAdapter.getShareType(title);
        } else {
            showDialog(context, listener);
        }
        return shareType;
    }

    /**
     * Empty input, "all" and "all_home" all yield the same four entries in the same order:
     * timeline, weixin, qzone, qq. These exact matches are checked before splitting, so "all_home"
     * is never parsed as the tokens "all" and "home".
     */
    private void configureMenu(String destinations) {
        if (TextUtils.isEmpty(destinations)) {
            this.menuTitles = new Integer[] {
                    R.string.share_menu_timeline,
                    R.string.share_menu_weixin,
                    R.string.share_menu_qzone,

                    R.string.share_menu_qq,
            };
            this.menuIcons = new Integer[]{
                    R.drawable.share_social_ic_friend,
                    R.drawable.share_social_ic_wechat,
                    R.drawable.share_social_ic_kongjian,
                    R.drawable.share_social_ic_qq,
            };
        } else if (TextUtils.equals(destinations, "all")) {
            this.menuTitles = new Integer[] {
                    R.string.share_menu_timeline,
                    R.string.share_menu_weixin,
                    R.string.share_menu_qzone,
                    R.string.share_menu_qq,
            };

            this.menuIcons = new Integer[] {
                    R.drawable.share_social_ic_friend,
                    R.drawable.share_social_ic_wechat,
                    R.drawable.share_social_ic_kongjian,
                    R.drawable.share_social_ic_qq,
            };
        } else if (TextUtils.equals(destinations, "all_home")) {
            this.menuTitles = new Integer[] {
                    R.string.share_menu_timeline,
                    R.string.share_menu_weixin,
                    R.string.share_menu_qzone,

                    R.string.share_menu_qq,
            };
            this.menuIcons = new Integer[] {
                    R.drawable.share_social_ic_friend,
                    R.drawable.share_social_ic_wechat,
                    R.drawable.share_social_ic_kongjian,
                    R.drawable.share_social_ic_qq,
            };
        } else {
            List<Integer> menuTitles = new ArrayList<>();
            List<Integer> menuIcons = new ArrayList<>();
            // Any other string is read as "_"-separated tokens in their given order. For example,
            // "qq_puzzle" gives qq then puzzle. Unknown tokens are skipped, and a repeated token
            // adds a repeated entry.
            String[] split = destinations.split("_");
            for (String share : split) {
                share = share.trim();
                if (share.equals("timeline")) {
                    menuTitles.add(R.string.share_menu_timeline);
                    menuIcons.add(R.drawable.share_social_ic_friend);
                } else if (share.equals("weixin")) {
                    menuTitles.add(R.string.share_menu_weixin);
                    menuIcons.add(R.drawable.share_social_ic_wechat);
                } else if (share.equals("qzone")) {
                    menuTitles.add(R.string.share_menu_qzone);
                    menuIcons.add(R.drawable.share_social_ic_kongjian);
                } else if (share.equals("qq")) {
                    menuTitles.add(R.string.share_menu_qq);
                    menuIcons.add(R.drawable.share_social_ic_qq);
                } else if (share.equals("weibo")) {
                    // 不在菜单中显示
                } else if (share.equals("copy")) {
                    // 不在菜单中显示
                }else if (share.equals("home")) {
                    // 不在菜单中显示
                }else if (share.equals("sms")) {
                    // 不在菜单中显示
                }else if (share.equals("erweima")) {
                    menuTitles.add(R.string.share_menu_erweima);
                    menuIcons.add(R.drawable.share_social_ic_erweima);
                }else if (share.equals("puzzle")) {
                    menuTitles.add(R.string.share_menu_puzzle);
                    menuIcons.add(R.drawable.share_social_ic_jigsaw);
                }
            }
            // Titles and icons are appended in pairs above, so the two arrays come out the same
            // length.
            this.menuTitles = menuTitles.toArray(new Integer[menuTitles.size()]);
            this.menuIcons = menuIcons.toArray(new Integer[menuIcons.size()]);
        }
    }


}
