/*
 * Binds RecipeItem rows for the "my recipes" lists and runs a multi-select mode for them. In
 * select mode, each row shows a checkbox, and a tap toggles that item's post id in selectedIds
 * instead of opening the recipe. Selection is kept by id rather than by position, so recycled rows
 * get their checkbox state back on rebind. A long press outside select mode posts
 * RecipeEditModeEvent(true), which leaves switching into select mode to that event's subscribers.
 * setSelectMode resets the selection, clearSelection removes the selected items from the local
 * list, and getSelectedIds joins the ids with commas.
 */
package com.valsaro.minebex.forum.recipe.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.activity.ForumPostAndRecipeActivity;
import com.valsaro.minebex.forum.recipe.event.RecipeEditModeEvent;
import com.valsaro.minebex.forum.recipe.fragment.RecipeFavoriteListFragment;
import com.valsaro.minebex.forum.recipe.fragment.RecipePostListFragment;
import com.valsaro.minebex.forum.recipe.model.RecipeItem;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的食谱列表adapter
 */

public class RecipeListAdapter extends LoadMoreRecyclerAdapter<RecipeItem> {

    /**
     * When true, rows show checkboxes and taps toggle selection instead of opening the recipe.
     */
    private boolean selectMode;

    /**
     * Post ids as strings from String.valueOf(mPostId); an id is added only when it is absent, so
     * no id appears twice.
     */
    private List<String> selectedIds = new ArrayList<>();

    public RecipeListAdapter(Fragment fragment, List<RecipeItem> data) {
        super(fragment, data);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new RecipeViewHolder(inflater.inflate(R.layout.forum_favor_recipe_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RecipeViewHolder) {
            final RecipeViewHolder viewHolder = (RecipeViewHolder) holder;
            final RecipeItem item = getItemAt(position);

            if (item != null) {
                ImageLoader.with(context).load(item.mImg).placeholder(R.drawable.shqu_img_shipu_moren).into(viewHolder.recipeImage);
                // For status -1 the description is placed directly before the subject with no
                // separator, e.g. "A" and "B" give "AB".
                if (item.mStatus == -1) {
                    viewHolder.titleView.setText(String.format("%s%s", item.mStatusDesc, item.mSubject));
                } else {
                    viewHolder.titleView.setText(item.mSubject);
                }

                // A null time clears the text so a recycled row does not keep the previous item's
                // time.
                if (item.mTime != null) {
                    viewHolder.timeView.setText(item.mTime.mTimeText);
                } else {
                    viewHolder.timeView.setText(null);
                }
                viewHolder.ingredientView.setText(item.mIngredient);
                if (selectMode) {
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                    // The checked state is set in both branches because a recycled holder may
                    // still carry another item's state.
                    if (selectedIds.contains(String.valueOf(item.mPostId))) {
                        viewHolder.checkBox.setChecked(true);
                    } else {
                        viewHolder.checkBox.setChecked(false);
                    }
                } else {
                    viewHolder.checkBox.setVisibility(View.GONE);
                }
                // The listener is replaced on every bind and captures this bind's item and
                // position.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectMode) {
                            // Tapping toggles both the checkbox and the id list; only checking,
                            // not unchecking, is logged.
                            if (selectedIds.contains(String.valueOf(item.mPostId))) {
                                viewHolder.checkBox.setChecked(false);
                                selectedIds.remove(String.valueOf(item.mPostId));
                            } else {
                                viewHolder.checkBox.setChecked(true);
                                selectedIds.add(String.valueOf(item.mPostId));
                                Map analyseParam = new HashMap<>();
                                analyseParam.put("router", "bb/forum/my_recipe");
                                trackEventWithParams(position, "我的食谱页_勾选", analyseParam);
                            }
                        } else {
                            // A status -1 item shows a toast instead of opening, but the analytics
                            // event below is still logged.
                            if (item.mStatus == -1) {
                                ToastUtils.showToastById(R.string.content_not_exist);
                            } else {
                                Intent intent = new Intent(context, ForumPostAndRecipeActivity.class);
                                intent.putExtra("post_or_recipe", 4);
                                // The post id travels as a String extra, built by concatenating it
                                // with an empty string.
                                intent.putExtra("post_id", "" + item.mPostId);
                                // context must be an Activity.
                                ForumNavigator.startActivity((Activity) context, intent);
                            }

                            Map analyseParam = new HashMap<>();
                            analyseParam.put("router", "bb/forum/my_recipe");
                            // The tab label comes from the hosting fragment's type; any other
                            // fragment logs no tab key.
                            if (fragment instanceof RecipeFavoriteListFragment) {
                                analyseParam.put("tab", "收藏的食谱");
                            } else if (fragment instanceof RecipePostListFragment) {
                                analyseParam.put("tab", "发布的食谱");
                            }
                            analyseParam.put("recipes_id", item.mPostId);
                            trackEventWithParams(position, "我的食谱页_食谱", analyseParam);
                        }
                    }
                });
                viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // In select mode a long press does nothing, and it always returns true, so
                        // the tap listener never fires for the same press.
                        if (!selectMode) {
                            EventBus.getDefault().post(new RecipeEditModeEvent(true));
                        }

                        return true;
                    }
                });
            }
        }
    }


    @Override
    public int getViewType(int position) {
        return 0;
    }

    /**
     * Counts only data rows; any load-more footer is handled by the base adapter.
     */
    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * The selection is cleared both on entering and on leaving select mode, and every row is
     * rebound to show or hide its checkbox.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        selectedIds.clear();
        notifyDataSetChanged();
    }

    // 从列表中移除已选中的条目
    public void clearSelection() {
        // Removal goes through the iterator so the list can shrink during the loop; selectedIds is
        // not cleared here, so the ids stay until setSelectMode runs.
        Iterator<RecipeItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            RecipeItem item = iterator.next();
            if (selectedIds.contains(String.valueOf(item.mPostId))) {
                iterator.remove();
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Joins the ids in the order they were selected, e.g. "12", "7", "30" give "12,7,30"; an empty
     * selection gives "". The single-id branch gives the same result the loop would.
     */
    public String getSelectedIds() {
        StringBuilder selectedIds = new StringBuilder();
        int len = this.selectedIds.size();
        if (len > 0) {
            if (len == 1) {
                selectedIds.append(this.selectedIds.get(0));
            } else if (len > 1) {
                selectedIds.append(this.selectedIds.get(0));
                for (int i = 1; i < len; ++i) {
                    selectedIds.append(",").append(this.selectedIds.get(i));
                }
            }
        }

        return selectedIds.toString();
    }

    public class RecipeViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;

        private ImageView recipeImage;

        private TextView titleView;

        private TextView timeView;

        private TextView ingredientView;

        /**
         * The views are looked up once per holder and reused on every bind.
         */
        public RecipeViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_select);
            recipeImage = (ImageView) itemView.findViewById(R.id.iv_recipe_img);
            titleView = (TextView) itemView.findViewById(R.id.tv_post_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            ingredientView = (TextView) itemView.findViewById(R.id.tv_ingredient);
        }
    }

}
