/*
 * Turns a flat list of UI items into divider rows, vaccine rows and age-stage section headers,
 * with each item's getUiType value choosing both the view holder and the binding. A vaccine row's
 * check icon works in one of two display modes: mode 1 toggles the done mark on the server, while
 * any other mode adds or removes the vaccine from the baby's chosen list and posts a
 * VaccineChosenEvent. Each kind of request is kept in its own field, so a tap is ignored while the
 * previous one is active. updateVaccineStatus applies done changes that arrive from outside.
 */
package com.obterel.yuerbao.tool.vaccine.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.event.VaccineChosenEvent;
import com.obterel.yuerbao.tool.event.TripleValueEvent;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.obterel.yuerbao.tool.vaccine.VaccineDetailActivity;
import com.obterel.yuerbao.tool.vaccine.model.UiTypeItem;
import com.obterel.yuerbao.tool.vaccine.model.Vaccine;
import com.obterel.yuerbao.tool.vaccine.model.VaccineChooseResult;
import com.obterel.yuerbao.tool.vaccine.model.VaccineDividerItem;
import com.obterel.yuerbao.tool.vaccine.model.VaccineMarkResult;
import com.obterel.yuerbao.tool.vaccine.model.VaccineSectionItem;
import com.obterel.yuerbao.tool.vaccine.request.ChooseVaccineRequest;
import com.obterel.yuerbao.tool.vaccine.request.VaccineMarkRequest;
import com.obterel.yuerbao.utils.ViewHelper;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import org.greenrobot.eventbus.EventBus;

public class VaccineAdapter extends LoadMoreRecyclerAdapter<UiTypeItem> {
    /**
     * Sent with every mark and choose request and used to find the avatar for highlighted
     * sections; it stays 0 until setBabyId is called.
     */
    private long babyId;
    /**
     * Holds the latest mark request so the click handler can ignore taps while it is still active;
     * chooseRequest plays the same role in the other mode.
     */
    private VaccineMarkRequest markRequest;
    private ChooseVaccineRequest chooseRequest;
    /**
     * Value 1 gives the done-marking layout; any other value switches rows to choosing vaccines.
     */
    private int displayMode = 1;

    public VaccineAdapter(Context context) {
        super(context, null);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type leaves the holder null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:   //分割线
                holder = new DividerViewHolder(LayoutInflater.from(context).inflate(ToolResources.LayoutRes.tool_item_divider, parent, false));
                break;
            case 2:
                holder = new VaccineViewHolder(LayoutInflater.from(context).inflate(ToolResources.LayoutRes.tool_item_vaccine, parent, false));
                break;
            case 3:
                holder = new AgeStageViewHolder(LayoutInflater.from(context).inflate(ToolResources.LayoutRes.tool_item_vaccine_age_stage, parent, false));
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder rvHolder, final int position) {
        // The item's own type decides how the row is bound, so it must match what getViewType
        // returned for the same position or the casts below fail.
        int uiType = items.get(position).getUiType();
        switch (uiType) {
            case 2: {
                VaccineViewHolder holder = (VaccineViewHolder) rvHolder;
                final Vaccine vaccine = (Vaccine) items.get(position);
                if (vaccine.isNecessary()) {
                    holder.necessaryTag.setVisibility(View.VISIBLE);
                } else {
                    holder.necessaryTag.setVisibility(View.GONE);
                }

                // A free vaccine hides the pay tag and every other vaccine shows it, the reverse
                // of how necessaryTag is handled above.
                if (vaccine.isFree()) {
                    holder.payTag.setVisibility(View.GONE);
                } else {
                    holder.payTag.setVisibility(View.VISIBLE);
                }

                // The highlight color for the schedule text is used only in mode 1; other modes
                // always use the plain color.
                if ((displayMode == 1) && vaccine.needHightLightText()) {
                    holder.descText.setTextColor(Color.parseColor("#50c0b9"));
                } else {
                    holder.descText.setTextColor(Color.parseColor("#999999"));
                }

                StringBuilder builder = new StringBuilder();
                builder.append(vaccine.mTimesDesc).append(" ").append(vaccine.mScheduleDateDesc);
                holder.descText.setText(builder.toString());

                if (displayMode == 1) {
                    holder.checkIcon.setImageResource(ToolResources.Drawable2.vaccine_list_item_vaccine_check_doen);
                    holder.checkIcon.setSelected(vaccine.hasDone());
                    // Each tap sends the opposite of the current done value; the local mDone is
                    // flipped only after the server reports success, so a failed or erroring
                    // request leaves the row unchanged.
                    holder.checkIcon.setOnClickListener(view -> {
                        // While the previous mark request is still active, as ViewHelper judges
                        // it, the tap is ignored rather than sending an overlapping toggle.
                        if (ViewHelper.isRequestActive(markRequest)) {
                            return;
                        }
                        markRequest = VaccineMarkRequest.markDone(babyId, vaccine.mVaccineId, ToolUtils.toggle(vaccine.mDone));
                        ResultCallback<VaccineMarkResult> callback = new ResultCallback<VaccineMarkResult>() {
                            @Override
                            public void onFinish() {
                            }

                            @Override
                            public void onSuccess(VaccineMarkResult result) {
                                if (result.isSuccess()) {
                                    vaccine.mDone = ToolUtils.toggle(vaccine.mDone);
                                    notifyItemChanged(position);
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                            }
                        };
                        markRequest.setCallback(callback);
                        addRequest(markRequest);
                    });
                } else {
                    holder.checkIcon.setImageResource(ToolResources.Drawable2.vaccine_list_item_add_check);
                    holder.checkIcon.setSelected(vaccine.hadChosen());
                    holder.checkIcon.setOnClickListener(view -> {
                        if (ViewHelper.isRequestActive(chooseRequest)) {
                            return;
                        }

                        // The request depends on the state before the tap: a chosen vaccine is
                        // cancelled, any other vaccine is chosen.
                        if (vaccine.hadChosen()) {
                            chooseRequest = ChooseVaccineRequest.cancelChoose(babyId, vaccine.mVaccineId);
                        } else {
                            chooseRequest = ChooseVaccineRequest.choose(babyId, vaccine.mVaccineId);
                        }

                        ResultCallback<VaccineChooseResult> callback = new ResultCallback<VaccineChooseResult>() {
                            @Override
                            public void onFinish() {
                            }

                            @Override
                            public void onSuccess(VaccineChooseResult result) {
                                if (result.isSuccess()) {
                                    // The state is flipped only on success. The toast then
                                    // reflects the new state, and the VaccineChosenEvent makes
                                    // VaccineListActivity reload its list.
                                    vaccine.mHadChosen = ToolUtils.toggle(vaccine.mHadChosen);
                                    notifyItemChanged(position);

                                    if (vaccine.hadChosen()) {
                                        ToastUtils.showShortToast("添加成功");
                                    } else {
                                        ToastUtils.showShortToast("取消成功");
                                    }
                                    EventBus.getDefault().post(new VaccineChosenEvent());
                                }
                            }

                            @Override
                            public void onError(Exception e) {

                            }

                        };
                        chooseRequest.setCallback(callback);
                        addRequest(chooseRequest);
                    });
                }

                // This relies on setSelected having just been called in whichever branch ran, so a
                // done or chosen vaccine gets the muted name color.
                if (holder.checkIcon.isSelected()) {
                    holder.nameText.setTextColor(Color.parseColor("#999999"));
                } else {
                    holder.nameText.setTextColor(Color.parseColor("#333333"));
                }
                holder.nameText.setText(vaccine.mName.trim());

                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, VaccineDetailActivity.class);
                        // The vaccine id is sent as a string under the vaccine_id key.
                        intent.putExtra("vaccine_id", String.valueOf(vaccine.mVaccineId));
                        context.startActivity(intent);
                    }
                });
                break;
            }

            case 3: {
                AgeStageViewHolder holder = (AgeStageViewHolder) rvHolder;
                VaccineSectionItem vaccine = (VaccineSectionItem) items.get(position);
                // The avatar and colored label appear only in mode 1 for a section marked as
                // selected; if no baby is found for babyId the avatar view is shown but no image
                // is loaded.
                if ((displayMode == 1) && vaccine.isSelected()) {
                    holder.avatarView.setVisibility(View.VISIBLE);
                    Baby baby = BabyManager.getInstance().findBaby(babyId);
                    if (baby != null) {
                        ImageLoader.with(context).load(baby.avatar).centerCrop().into(holder.avatarView);
                    }
                    holder.ageStageText.setBackgroundResource(ToolResources.color.color_84e6cb);
                    holder.ageStageText.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    holder.avatarView.setVisibility(View.GONE);
                    holder.ageStageText.setBackgroundResource(ToolResources.color.white);
                    holder.ageStageText.setTextColor(Color.parseColor("#ff4965"));
                }
                holder.ageStageText.setText(vaccine.getTitle());
                break;
            }

            case 1: {
                VaccineDividerItem dividerItem = (VaccineDividerItem) items.get(position);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) rvHolder.itemView.getLayoutParams();
                // Divider holders are reused for dividers of different sizes, so the params are
                // compared with the item and rewritten, together with the background color, only
                // when the height or some margin differs.
                if (layoutParams.height != dividerItem.getHeight() || layoutParams.leftMargin != dividerItem.getLeftMargin() ||
                        layoutParams.topMargin != dividerItem.getTopMargin() || layoutParams.rightMargin != dividerItem.getRightMargin()
                        || layoutParams.bottomMargin != dividerItem.getBottomMargin()) {
                    layoutParams.setMargins(dividerItem.getLeftMargin(), dividerItem.getTopMargin(), dividerItem.getRightMargin(), dividerItem.getBottomMargin());
                    layoutParams.height = dividerItem.getHeight();
                    rvHolder.itemView.setBackgroundColor(dividerItem.getColor());
                    rvHolder.itemView.setLayoutParams(layoutParams);
                }
                break;
            }
            default:
        }
    }

    @Override
    public int getViewType(int position) {
        // Must return the same codes createItemViewHolder switches on: 1 for a divider, 2 for a
        // vaccine, 3 for a section.
        return items.get(position).getUiType();
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * Needs no child lookups, because a divider's size, margins and color are set directly on
     * itemView when it is bound.
     */
    private static class DividerViewHolder extends RecyclerView.ViewHolder {
        public DividerViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class AgeStageViewHolder extends RecyclerView.ViewHolder {
        private TextView ageStageText;
        private RoundedImageView avatarView;

        public AgeStageViewHolder(View itemView) {
            super(itemView);
            ageStageText = (TextView) itemView.findViewById(ToolResources.IdRes.tv_vaccine_age_stage);
            avatarView = (RoundedImageView) itemView.findViewById(ToolResources.IdRes.iv_baby_avatar);
        }
    }

    /**
     * Looks up the five child views once per inflated row, so binding only sets their contents.
     */
    private static class VaccineViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView descText;
        private ImageView checkIcon;
        private TextView necessaryTag, payTag;

        public VaccineViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(ToolResources.IdRes.tv_name);
            descText = (TextView) itemView.findViewById(ToolResources.IdRes.tv_desc);
            checkIcon = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_check);
            necessaryTag = (TextView) itemView.findViewById(ToolResources.IdRes.tv_vaccine_necessary_tag);
            payTag = (TextView) itemView.findViewById(ToolResources.IdRes.tv_vaccine_need_pay);
        }
    }

    public void setBabyId(long babyId) {
        this.babyId = babyId;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * 在VaccineListActivity中执行，利用EventBus修改疫苗状态
     */
    public void updateVaccineStatus(TripleValueEvent event) {
        // Scans every item but checks only vaccine rows: event.second is compared with the vaccine
        // id and event.third becomes the new done value. Only the first matching row changes, then
        // the method returns; with no match nothing is redrawn.
        for (int i = 0, listSize = items.size(); i < listSize; i++) {
            UiTypeItem item = items.get(i);
            if (item.getUiType() != 2) {
                continue;
            }
            Vaccine vaccine = (Vaccine) item;
            if (vaccine.mVaccineId != event.second) {
                continue;
            }
            vaccine.mDone = event.third;
            // When a header row is present it comes before the items, so the adapter position is
            // one past the item index.
            this.notifyItemChanged(i + (hasHeader() ? 1 : 0));
            return;
        }
    }
}
