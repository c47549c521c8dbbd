/*
 * Grid adapter for the share menu: each cell shows a title with its icon above it, plus a badge
 * for the puzzle entry. The title and icon arrays are read at the same position. A tap maps the
 * title id to a numeric share type with getShareType, reports it to ShareDialogListener, and then
 * dismisses the dialog the adapter was given.
 */
package com.valsaro.android.share.view;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.share.R;

/**
 * 分享菜单的adapter
 */
public class ShareMenuAdapter extends BaseAdapter {

    private Integer[] menuTitles;
    private Integer[] menuIcons;
    private ShareDialogListener listener;
    private Dialog dialog;

    public ShareMenuAdapter(Dialog dialog, Integer[] menuTitles, Integer[] menuIcons, ShareDialogListener listener) {
        this.menuTitles = menuTitles;
        this.menuIcons = menuIcons;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        // A null title array shows an empty grid rather than failing.
        return menuTitles == null ? 0 : menuTitles.length;
    }

    @Override
    public Object getItem(int position) {
        // The grid does not need item or id lookups, so fixed placeholders are returned.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. A new view caches its child views in a ViewHolder stored as its tag,
        // and a reused view gets the same holder back through getTag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_dialog_share, null);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_dialog_share);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_hot);
            holder.rootView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindItem(holder, position);

        return convertView;
    }

    private void bindItem(ViewHolder holder, final int position) {
        holder.textView.setText(menuTitles[position]);
        // Only the top drawable slot is set, which puts the icon above the text.
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, menuIcons[position], 0, 0);
        // The badge is keyed on the icon id, so only the puzzle entry shows it. A recycled cell
        // that held the puzzle entry hides the badge again through GONE.
        if (menuIcons[position] == R.drawable.share_social_ic_jigsaw) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(R.drawable.share_social_img_hot);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        // The listener is replaced on each bind because a recycled view may now stand for a
        // different position.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int shareType = getShareType(menuTitles[position]);
                    listener.onShareDialogClick(shareType);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Maps a menu title resource id to its share type number: timeline 3, weixin 2, qzone 1, qq 5,
     * copy 6, home 7, message 8, erweima 9, puzzle 10. Any other id returns 0.
     */
    public static int getShareType(int menuTitle) {
        int shareType = 0;
        if (menuTitle == R.string.share_menu_timeline) {
          shareType = 3;
        } else if (menuTitle == R.string.share_menu_weixin) {
          shareType = 2;
        } else if (menuTitle == R.string.share_menu_qzone) {
          shareType = 1;
        } else if (menuTitle == R.string.share_menu_qq) {
          shareType = 5;
        } else if (menuTitle == R.string.share_menu_copy) {
          shareType = 6;
        } else if (menuTitle == R.string.share_menu_message) {
          shareType = 8;
        } else if (menuTitle == R.string.share_menu_home) {
          shareType = 7;
        } else if (menuTitle == R.string.share_menu_erweima) {
          shareType = 9;
        } else if (menuTitle == R.string.share_menu_puzzle) {
          shareType = 10;
        }
        return shareType;
    }

    private static class ViewHolder {
        TextView textView;
        ImageView iconView;
        View rootView;
    }

    public interface ShareDialogListener {
        void onShareDialogClick(int shareType);

        /**
         * Called whenever the dialog closes, including right after onShareDialogClick.
         */
        void onShareDialogDismiss();
    }
}
