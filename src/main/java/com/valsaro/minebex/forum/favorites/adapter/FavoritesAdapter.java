/*
 * Shows the favorites of one forum content category in a load-more list, with a single type code
 * fixed at construction that picks the row layout, which fields get bound and where a tap leads.
 * createItemViewHolder inflates one layout per code, and ItemViewHolder looks up every child view
 * any of those layouts might use. bindItemViewHolder first writes the title with a deleted marker
 * where needed, then binds the fields specific to the type, then attaches a click handler. That
 * handler refuses deleted items with a toast, and otherwise opens either
 * ForumPostAndRecipeActivity or a router route keyed by the item's mBizId.
 */
package com.valsaro.minebex.forum.favorites.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.favorites.model.ForumFavoritesItem;
import com.valsaro.minebex.forum.post.activity.ForumPostAndRecipeActivity;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;

public class FavoritesAdapter extends LoadMoreRecyclerAdapter<ForumFavoritesItem> {

    /**
     * Returned by getViewType for every position, so this one code drives layout choice, field
     * binding and tap navigation for all rows alike.
     */
    private int itemType;

    public FavoritesAdapter(Context context, List<ForumFavoritesItem> items, int itemType) {
        super(context, items);
        this.itemType = itemType;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // For a code outside 1, 2, 3, 4 and 6 no case matches and the method returns null.
        ItemViewHolder holder = null;

        switch (viewType) {
            case 1:
                // Inflating against parent with attachToRoot false keeps the row's XML layout
                // params while leaving attachment to the RecyclerView.
                holder = new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.forum_favor_post_item, parent, false));
                break;
            case 2:
                holder = new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.forum_favor_knowledge_item, parent, false));
                break;
            case 3:
                holder = new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.forum_favor_experience_item, parent, false));
                break;
            case 4:
                holder = new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.forum_favor_recipe_item, parent, false));
                break;
            case 6:
                holder = new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.forum_favor_music_item, parent, false));
                break;

        }

        return holder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only holders of this class are bound here, and any other holder passes through
        // unchanged.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            // The null check below means a missing item leaves the row's previous text and
            // listener in place.
            ForumFavoritesItem item = getItemAt(position);

            if (item != null) {
                // a status of -1 marks content that has been deleted
                if (itemType != 3 && itemType != 6) {
                    if (item.mStatus == -1) {
                        itemHolder.titleView.setText(context.getString(R.string.forum_deleted_summary, item.mSubject));
                    }else {
                        itemHolder.titleView.setText(item.mSubject);
                    }
                }

                switch (itemType) {
                    case 1:
                        // A missing group leaves the group name view with whatever text it already
                        // had, possibly from a recycled row.
                        if(item.mGroup != null){
                            itemHolder.groupNameView.setText(item.mGroup.mGroupName);
                        }
                        itemHolder.updateAtView.setText(item.mUpdateAt);
                        itemHolder.commentCountView.setText(item.mCommentCount);
                        break;
                    case 2:
                        itemHolder.summaryView.setText(item.mSummary);
                        break;
                    case 3:
                        itemHolder.titleView.setText(item.mSubject);
                        if (item.mStatus == -1) {
                            itemHolder.summaryView.setText(context.getString(R.string.forum_deleted_summary, item.mSummary));
                        } else {
                            itemHolder.summaryView.setText(item.mSummary);
                        }
                        break;
                    case 4:
                        // The recipe image is loaded asynchronously from mImg into the row's image
                        // view.
                        ImageLoader.with(context).load(item.mImg).into(itemHolder.recipeImageView);
                        itemHolder.timeView.setText(item.mTime);
                        itemHolder.ingredientView.setText(item.mIngredient);
                        break;
                    case 6:
                        itemHolder.titleView.setText(item.mTitle);
                        // For music albums the summary line shows mProgramCountDesc rather than
                        // mSummary.
                        itemHolder.summaryView.setText(item.mProgramCountDesc);
                        ImageLoader.with(context).load(item.mImg).into(itemHolder.albumIconView);
                        break;
                }

                // The listener is replaced on every bind so a recycled row always acts on the item
                // it currently shows.
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The deleted check comes before the type switch, so no type ever
                        // navigates to deleted content.
                        if(item.mStatus == -1){
                            ToastUtils.showToastById(R.string.content_not_exist);
                            return;
                        }
                        switch (itemType) {
                            case 1:
                                // Posts and recipes share ForumPostAndRecipeActivity, with
                                // post_or_recipe set to 1 or 4 to tell them apart. The cast
                                // requires the adapter's context to be an Activity.
                                Intent intent = new Intent(context, ForumPostAndRecipeActivity.class);
                                intent.putExtra("post_id", "" + item.mBizId);
                                intent.putExtra("post_or_recipe", 1);
                                ForumNavigator.startActivity((Activity) context, intent);
                                break;
                            case 2:
                                // Router targets receive the id as a string under a key that
                                // differs per type.
                                Bundle bundle = new Bundle();
                                bundle.putString("wiki_id", String.valueOf(item.mBizId));
                                HBRouter.open(context, "yuerbao://bb/forum/wiki_detail", bundle);
                                break;
                            case 3:
                                Bundle bundle2 = new Bundle();
                                bundle2.putString("comment_id", String.valueOf(item.mBizId));
                                HBRouter.open(context, "yuerbao://bb/forum/experience_detail", bundle2);
                                break;
                            case 4:
                                Intent intent1 = new Intent(context, ForumPostAndRecipeActivity.class);
                                intent1.putExtra("post_or_recipe", 4);
                                intent1.putExtra("post_id", "" + item.mBizId);
                                ForumNavigator.startActivity((Activity) context, intent1);
                                break;
                            case 6:
                                Bundle bundle3 = new Bundle();
                                bundle3.putString("channel_id", String.valueOf(item.mBizId));
                                HBRouter.open(context, "yuerbao://bb/forum/music_album_detail", bundle3);
                                break;
                        }
                    }
                });
            }
        }
    }

    // every item in the list has the same favorites type
    @Override
    public int getViewType(int position) {
        return itemType;
    }

    @Override
    public int getDataCount() {
        // The fragment builds this adapter with a null list, so a null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    /**
     * All nine views are looked up whatever layout was inflated, and binding for each type touches
     * only the views that type uses.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        private TextView summaryView;

        private TextView groupNameView;

        private TextView updateAtView;

        private TextView commentCountView;
        /**
         * 食谱的图
         */
        private ImageView recipeImageView;
        /**
         * 制作时间
         */
        private TextView timeView;

        /**
         * 主要原料
         */
        private TextView ingredientView;

        /**
         * 宣传图
         * */
        private ImageView albumIconView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.tv_post_title);
            summaryView = (TextView)itemView.findViewById(R.id.tv_summary);
            groupNameView = (TextView)itemView.findViewById(R.id.tv_group_name);
            updateAtView = (TextView)itemView.findViewById(R.id.tv_update_at);
            commentCountView = (TextView)itemView.findViewById(R.id.tv_comment_count);
            recipeImageView = (ImageView)itemView.findViewById(R.id.iv_recipe_img);
            timeView = (TextView)itemView.findViewById(R.id.tv_time);
            ingredientView = (TextView)itemView.findViewById(R.id.tv_ingredient);
            albumIconView = (ImageView)itemView.findViewById(R.id.iv_album_icon);
        }
    }
}
