/*
 * Lists antenatal care items in a paged recycler adapter, binding each row's texts, avatar and
 * done state from one row layout. A row with week text shows an extra header block with a smaller
 * top margin, and other rows hide that block. Tapping the status icon goes through markCare, and
 * on a successful response toggleDone flips the item's done flag and redraws that row. Tapping the
 * row opens the detail screen with the item's care number. careRequest holds the last mark
 * request, so a new one is not sent while it is still active.
 */
package com.obterel.yuerbao.tool.antenatal.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.antenatal.AntenatalDetailActivity;
import com.obterel.yuerbao.tool.antenatal.model.AntenatalCareList;
import com.obterel.yuerbao.tool.antenatal.request.CareMarkRequest;
import com.obterel.yuerbao.utils.ViewHelper;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

public class AntenatalCareAdapter extends LoadMoreRecyclerAdapter<AntenatalCareList.CareItem> {


    /**
     * Last mark request sent; markCare checks it and ignores taps while it is still active.
     */
    private CareMarkRequest careRequest;
    // 外间距大小
    private int marginLarge = ScreenUtils.dpToPx(16);
    /**
     * Top margin of the text block when the week header is shown; the larger margin applies when
     * the header is hidden.
     */
    private int marginSmall = ScreenUtils.dpToPx(12);

    public AntenatalCareAdapter(Context context) {
        super(context, null);
    }



    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // Every position uses this one row layout, since getViewType always returns 0.
        return new CareViewHolder(LayoutInflater.from(context).inflate(ToolResources.LayoutRes.item_antenatal_care_list, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AntenatalCareList.CareItem item = items.get(position);
        CareViewHolder viewHolder = (CareViewHolder) holder;
        // These params are changed in place, and both branches set topMargin, so a recycled row
        // never keeps the margin of the item it showed before.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.textContainer.getLayoutParams();
        if (!TextUtils.isEmpty(item.weekText)) {
            viewHolder.specialContainer.setVisibility(View.VISIBLE);
            viewHolder.ageStage.setText(item.weekText);
            // The avatar is loaded only for header rows; other rows hide the whole container
            // instead.
            ImageLoader.with(context).load(item.avatar).centerCrop().defaultAvatar().into(viewHolder.avatarView);
            layoutParams.topMargin = marginSmall;
        } else {
            viewHolder.specialContainer.setVisibility(View.GONE);
            layoutParams.topMargin = marginLarge;
        }
        viewHolder.nameView.setText(item.name);
        // The selected state drives the done styling of the name and the icon, while the
        // description is selected by whether week text is present.
        viewHolder.nameView.setSelected(item.done);
        // Description and date are joined with a single space, e.g. "A" and "B" give "A B".
        viewHolder.descView.setText(item.desc + " " + item.date);
        viewHolder.descView.setSelected(!TextUtils.isEmpty(item.weekText));
        viewHolder.statusIcon.setSelected(item.done);
        // Listeners are set again on every bind, so they capture the item now at this position
        // rather than the one a recycled holder showed before.
        viewHolder.statusIcon.setOnClickListener(view -> markCare(item));
        viewHolder.itemView.setOnClickListener(view -> {
            AnalyseManager.getInstance().onEventWithPage(context, "", null);
            Intent intent = new Intent(context, AntenatalDetailActivity.class);
            // The care number travels to the detail screen under the extra key care_num.
            intent.putExtra("care_num", item.careNo);
            context.startActivity(intent);
        } );
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    /**
     * Caches the row's child views, which are looked up once when the holder is created.
     */
    private static class CareViewHolder extends RecyclerView.ViewHolder {
        TextView ageStage;
        RoundedImageView avatarView;
        RelativeLayout textContainer;
        TextView nameView;
        TextView descView;
        ImageView statusIcon;
        LinearLayout specialContainer;

        public CareViewHolder(View itemView) {
            super(itemView);
            specialContainer = (LinearLayout) itemView.findViewById(ToolResources.IdRes.ll_antenatal_special_container);
            ageStage = (TextView) itemView.findViewById(ToolResources.IdRes.tv_antenatal_age_stage);
            avatarView = (RoundedImageView) itemView.findViewById(ToolResources.IdRes.iv_antenatal_avatar);
            textContainer = (RelativeLayout) itemView.findViewById(ToolResources.IdRes.rl_antenatal_text_container);
            nameView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_antenatal_name);
            descView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_antenatal_desc);
            statusIcon = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_status_icon);
        }
    }

    private void markCare(AntenatalCareList.CareItem item) {
        // A disabled item never sends a request; the user only gets a toast.
        if (item.disabled) {
            ToastUtils.showShortToast("时间未到，不可以点击哦！");
            return;
        }
        // Ignores the tap while the previous mark request is still active, so the same change is
        // not sent twice at once.
        if (ViewHelper.isRequestActive(careRequest)) {

            return;
        }
        // A done item sends 0 and a not-done item sends 1 as the request's action value.
        int type = item.done ? 0 : 1;
        // Stored in careRequest before addRequest, so the active check above sees it on the next
        // tap.
        careRequest = new CareMarkRequest(1, item.careNo, type);
        careRequest.setCallback(new ResultCallback<ApiError>() {

            @Override
            public void onSuccess(ApiError result) {
                if (result.isSuccess()) {
                    // The local list changes only after the server reports success, and the item
                    // is found again by care number rather than by position.
                    toggleDone(item.careNo);
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFinish() {

            }
        });
        addRequest(careRequest);
    }

    /**
     * Flips the done flag of the first item whose care number matches and redraws only that row.
     * It does nothing when the list or careNo is empty, and a careNo with no match changes
     * nothing.
     */
    public void toggleDone(String careNo) {
        if (CollectionUtils.isEmpty(items) || TextUtils.isEmpty(careNo))
            return;

        for (int i = 0; i < items.size(); i++) {
            AntenatalCareList.CareItem item = items.get(i);
            if (careNo.equals(item.careNo)) {
                item.done = !item.done;
                // Adapter positions are shifted by one when a header row comes before the items,
                // e.g. item 2 is redrawn at row 3.
                notifyItemChanged(i + (hasHeader() ? 1 : 0));
                break;
            }
        }

    }

    @Override
    public int getDataCount() {
        // A null list counts as zero items.
        return CollectionUtils.isEmpty(items) ? 0 : items.size();
    }
}
