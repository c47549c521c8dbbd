/*
 * Shows the message-center notice list, where every entry reports a UI type. Type 1 is a coloured
 * spacer described by a UiTypePair, type 2 is a notice backed by a GeneralNotice, and type 3 is a
 * new-notice hint row. For type 2, the layout is chosen when the holder is created. The
 * follow-message layout is used when the constructor's source type is 1 and setListType has set 3,
 * and the general notice layout is used otherwise. bindItemViewHolder then fills whichever holder
 * it receives.
 */
package com.obterel.yuerbao.message.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.follow.FollowButton;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.message.R;
import com.obterel.yuerbao.message.model.GeneralNotice;
import com.obterel.yuerbao.message.model.HasUiType;
import com.obterel.yuerbao.message.model.UiTypePair;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.automation.ViewBindHelper;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 消息中心消息列表Adapter
 *
 */
public class NotificationAdapter extends LoadMoreRecyclerAdapter<HasUiType> {

    /**
     * The avatar column width in pixels, computed once when the class is loaded and used as the
     * spacer's left inset.
     */
    private static final int avatarSize = AndroidUtils.dp2px(64.0F);
    /**
     * Defaults to 1 and only affects holders created after setListType changes it. Holders that
     * already exist keep the layout they were built with.
     */
    private int listType = 1;
    private int sourceType = 0;


    public NotificationAdapter(Activity activity, int type) {
        super(activity, null);
        sourceType = type;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 1: {
                // A spacer row is a bare View whose height and colour are applied at bind time.
                holder = new EmptyViewHolder(new View(context));
            }
            break;
            case 2: {
                // Both conditions must hold, so source type 1 with the default list type still
                // gets the general notice layout.
                if (sourceType == 1 && listType == 3) {
                    holder = new FollowMessageViewHolder(inflater.inflate(R.layout.message_item_follow_message, parent, false));
                } else {
                    holder = new GeneralNoticeViewHolder(inflater.inflate(R.layout.message_item_general_notice, parent, false));
                }
            }
            break;
            case 3: {
                holder = new NewNoticeHintViewHolder(inflater.inflate(R.layout.message_item_new_notice_hint, parent, false));
            }
            break;
        }
        return holder;
    }

    @Override
    public void bindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int type = getViewType(position);
        switch (type) {
            case 1: {
                UiTypePair pair = (UiTypePair) items.get(position);
                // The pair supplies the spacer's height first and its colour second. The left
                // margin starts the line after the avatar column.
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, pair.first);
                lp.setMargins(avatarSize, 0, 0, 0);
                holder.itemView.setLayoutParams(lp);
                holder.itemView.setBackgroundColor(pair.second);
            }
            break;
            case 2: {
                // The layout is told apart by the holder's class rather than by checking the flags
                // again, so binding always matches the layout that was created.
                if (holder instanceof FollowMessageViewHolder) {
                    FollowMessageViewHolder followVH = (FollowMessageViewHolder) holder;
                    final GeneralNotice model = (GeneralNotice) items.get(position);
                    //follow按钮属性设置
                    followVH.followButton.setUserId(model.mUid);
                    followVH.followButton.setFollowState(model.followState);

                    ImageLoader.with(context).asAvatar().load(model.mAvatar).into(followVH.avatarView);
                    followVH.nickView.setText(model.mNick);
                    followVH.timeView.setText(model.mCreateTimeDesc);
                    ViewBindHelper.setAutoDataTag(followVH.itemView, "动态");
                    // A follow row opens its target only when the target is non-empty, and a tap
                    // on an empty target does nothing.
                    followVH.itemView.setOnClickListener(view -> {
                        if (!TextUtils.isEmpty(model.mTarget)) UrlRouter.openUrl(model.mTarget, context);
                    });
                } else {
                    final GeneralNoticeViewHolder generalVH = (GeneralNoticeViewHolder) holder;
                    final GeneralNotice model = (GeneralNotice) items.get(position);
                    //设置头像
                    ImageLoader.with(context).asAvatar().load(model.mAvatar).placeholder(R.drawable.shequ_img_avatar)
                            .into(generalVH.avatarView);
                    //设置昵称
                    generalVH.nickView.setText(model.mNick);

                    //设置动作内容
                    generalVH.contentView.setText(model.mContent);

                    //设置点赞图标
                    if (!TextUtils.isEmpty(model.mLikeIcon)) {
                        generalVH.likeIconView.setVisibility(View.VISIBLE);
                        ImageLoader.with(context).load(model.mLikeIcon).into(generalVH.likeIconView);
                    } else {
                        generalVH.likeIconView.setVisibility(View.GONE);
                    }

                    generalVH.fromView.setText(model.mSourceContent);

                    //设置日期
                    generalVH.dateView.setText(model.mCreateTimeDesc);

                    // The play icon is hidden first on every bind and shown again only for video
                    // images, so a recycled holder never keeps a stale icon.
                    generalVH.playIconView.setVisibility(View.GONE);//首先设置为不显示

                    // A notice shows either its image (with the text view hidden) or its
                    // mImgContent text (with the image container hidden), never both at once.
                    if (!TextUtils.isEmpty(model.mImgUrl)) {
                        generalVH.imageContainer.setVisibility(View.VISIBLE);
                        generalVH.imageContentView.setVisibility(View.GONE);

                        if (model.mIsVideo) {
                            //视频类型额外显示播放图标
                            ImageLoader.with(context).load(model.mImgUrl).thumbnailStyle().contentImage().into(generalVH.imageView);
                            generalVH.playIconView.setVisibility(View.VISIBLE);
                        } else {
                            //适配图片大小
                            ImageLoader.with(context).fitSize().load(model.mImgUrl).thumbnailStyle().contentImage().into(generalVH.imageView);
                        }
                    } else {
                        generalVH.imageContainer.setVisibility(View.GONE);
                        generalVH.imageContentView.setVisibility(View.VISIBLE);
                        generalVH.imageContentView.setText(model.mImgContent);
                    }
                    //设置背景
                    generalVH.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));

                    //点击事件(跳转)
                    ViewBindHelper.setAutoDataTag(generalVH.itemView, "动态");
                    generalVH.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A general notice passes mTarget to UrlRouter without checking
                            // whether it is empty.
                            UrlRouter.openUrl(model.mTarget, context);
                        }
                    });
                }
            }
            break;
            case 3: {
                // The hint row binds no data and only gets its white background.
                holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            break;
        }
    }


    @Override
    public int getViewType(int position) {
        // The view type is whatever the item reports, so the values 1 to 3 used by the switch
        // statements come from the item models.
        HasUiType ui = items.get(position);
        return ui.getUIType();
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * Must be called before the rows are created for the follow layout to take effect.
     */
    public void setListType(int type) {
        this.listType = type;
    }


    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View v) {
            super(v);
        }
    }

    class NewNoticeHintViewHolder extends RecyclerView.ViewHolder {
        public NewNoticeHintViewHolder(View v) {
            super(v);
        }
    }

    class GeneralNoticeViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView avatarView;
        TextView nickView;
        ImageView likeIconView;
        TextView contentView;
        TextView fromView;
        View imageContainer;
        ImageView imageView;
        ImageView playIconView;
        TextView imageContentView; //纯文本展示
        TextView dateView;

        public GeneralNoticeViewHolder(View v) {
            super(v);

            avatarView = (RoundedImageView) v.findViewById(R.id.iv_avatar);
            nickView = (TextView) v.findViewById(R.id.tv_nick);
            likeIconView = (ImageView) v.findViewById(R.id.iv_like_icon);
            contentView = (TextView) v.findViewById(R.id.tv_content);
            dateView = (TextView) v.findViewById(R.id.tv_date_desc);
            fromView = (TextView) v.findViewById(R.id.tv_from);

            imageContainer = v.findViewById(R.id.fl_image_container);
            imageContentView = (TextView) v.findViewById(R.id.tv_image_content);
            imageView = (ImageView) v.findViewById(R.id.iv_image);
            playIconView = (ImageView) v.findViewById(R.id.iv_play_icon);
        }
    }

    /**
     * Holder for follow notices. FollowButton gets the user id and the current follow state on
     * every bind.
     */
    private class FollowMessageViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nickView;
        TextView timeView;
        FollowButton followButton;

        FollowMessageViewHolder(View item) {
            super(item);
            avatarView = (ImageView) item.findViewById(R.id.iv_follow_message_avatar);
            nickView = (TextView) item.findViewById(R.id.tv_follow_message_nick);
            timeView = (TextView) item.findViewById(R.id.tv_follow_message_time);
            followButton = (FollowButton) item.findViewById(R.id.btn_follow);
        }
    }
}
