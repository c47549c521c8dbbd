package com.obterel.yuerbao.message.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.message.R;
import com.obterel.yuerbao.message.model.NewMessageMenu;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.minebex.automation.ViewBindHelper;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 新消息中心菜单列表adapter
 */
public class NewMessageMenuAdapter extends BaseRecyclerAdapter<NewMessageMenu> {

    private boolean isBinding;

    public NewMessageMenuAdapter(Fragment fragment) {
        super(fragment, null);
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Type 1 is a plain divider and type 2 an ad banner. Every other type, 0 included,
        // inflates the menu row.
        switch (viewType) {
            case 1:
                holder = new DividerViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.message_layout_ad_divider_item, parent, false));
                break;

            case 2:
                holder = new AdViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.message_layout_ad_item, parent, false));
                break;

            default:
                holder = new MenuViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.message_layout_dynamic_menu_item, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder u, int i) {
        isBinding = true;
        NewMessageMenu menu = items.get(i);

        // The holder's own type is used so the cast always matches what createItemViewHolder
        // built. Divider holders need no binding.
        if (u.getItemViewType() == 0) {
            MenuViewHolder holder = (MenuViewHolder) u;

            holder.titleView.setText(menu.mName);

            // A remote image URL takes priority; without one, the bundled resource id is shown.
            if (TextUtils.isEmpty(menu.mImage)) {
                holder.iconView.setImageResource(menu.mImageResId);
            } else {
                ImageLoader.with(context).load(menu.mImage).iconStyle().cropCenter().into(holder.iconView);
            }

            ViewBindHelper.setAutoDataTag(holder.itemView, "通知入口");

            bindUnreadBadge(menu, holder);

            // The row's divider shows only when the next item is also a menu row, so it is hidden
            // on the last row and before dividers or ads.
            boolean hideDivider = true;
            if (i < getDataCount() - 1) {
                int nextViewType = getViewType(i + 1);
                if (nextViewType == 0) {
                    hideDivider = false;
                }
            }
            holder.dividerView.setVisibility(hideDivider ? View.GONE : View.VISIBLE);
        } else if (u.getItemViewType() == 2) {
            AdViewHolder holder = (AdViewHolder) u;
            int height = (int) ((AndroidUtils.getScreenWidth(AndroidUtils.getAppContext())
                    - AndroidUtils.dp2px(12.0F) * 2) * 300.0F / 750.0F);
            holder.iconView.getLayoutParams().height = height;

            ImageLoader.with(context).load(menu.mHBAd.img).fitWidth()
                    .thumbnailStyle().cropCenter().contentImage().into(holder.iconView);
        }

        isBinding = false;
    }

    /**
     * 更新未读角标
     */
    private void bindUnreadBadge(NewMessageMenu menu, MenuViewHolder holder) {
        int unreadCount = menu.mUnReadCount;

        // Counts above 99 show the capped string resource instead of the number.
        if (unreadCount > 0) {
            holder.badgeView.setVisibility(View.VISIBLE);
            if (unreadCount > 99) {
                holder.badgeView.setText(R.string.max_message_count_str);
            } else {
                holder.badgeView.setText(String.valueOf(unreadCount));
            }
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        isBinding = true;

        // An empty payload means a full bind. Any payload triggers only the badge refresh, leaving
        // the icon, title and divider as they are.
        if (CollectionUtils.isEmpty(payloads)) {
            onBindViewHolder(holder, position);
        } else {
            //仅更新badge显示
            position = position - (hasHeader() ? 1 : 0);

            // Positions outside items, such as the header itself, are ignored.
            if (position >= 0 && position < items.size()) {
                NewMessageMenu menu = items.get(position);

                if (holder.getItemViewType() == 0) {
                    bindUnreadBadge(menu, (MenuViewHolder) holder);
                }
            }
        }

        isBinding = false;
    }

    @Override
    public int getViewType(int position) {
        NewMessageMenu menu = getItemAt(position);
        // mType is returned directly as the view type, so the menu data decides which holder is
        // created.
        return menu.mType;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView iconView;
        TextView titleView;
        TextView badgeView;

        View dividerView;

        public MenuViewHolder(View itemView) {
            super(itemView);

            iconView = (RoundedImageView) itemView.findViewById(R.id.menu_icon);
            titleView = (TextView) itemView.findViewById(R.id.menu_title);
            badgeView = (TextView) itemView.findViewById(R.id.menu_badge);

            dividerView = itemView.findViewById(R.id.divider);
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;

        public AdViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.iv_ad);
        }
    }

    class DividerViewHolder extends RecyclerView.ViewHolder {
        public DividerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
