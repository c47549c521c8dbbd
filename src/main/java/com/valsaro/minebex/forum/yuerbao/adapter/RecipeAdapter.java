/*
 * Shows ForumRecipePost entries as recipe rows on LoadMoreRecyclerAdapter; the adapter is created
 * with a context and an item list. bindItemViewHolder sets the title from the post and the time,
 * ingredients and image from its nested recipe detail, clearing those first because holders are
 * reused. A row tap opens the post detail through ForumNavigator in mode 2, the same mode
 * MyPostAdapter uses for posts of type 2.
 */
package com.valsaro.minebex.forum.yuerbao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.utils.ForumViewHelper;
import com.valsaro.minebex.forum.yuerbao.model.ForumRecipePost;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;

public class RecipeAdapter extends LoadMoreRecyclerAdapter<ForumRecipePost> {

    public RecipeAdapter(Context context, List<ForumRecipePost> items) {
        super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new RecipeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_recipes_list_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ForumRecipePost post = getItemAt(position);
        if (holder instanceof RecipeViewHolder) {
            RecipeViewHolder recipeHolder = (RecipeViewHolder) holder;
            // A null entry leaves the reused holder's views as they were, but still gets a
            // listener that does nothing on tap.
            if (post != null) {
                ForumViewHelper.setTextIfNotEmpty(post.subject, recipeHolder.title);
                // Time, ingredients and image come only from the nested recipe. Without it, they
                // are cleared and only the title is set.
                recipeHolder.time.setText("");
                recipeHolder.ingredient.setText("");
                recipeHolder.image.setImageDrawable(null);
                ForumRecipePost.RecipeDetail recipeDetail = post.recipe;
                if (recipeDetail != null) {
                    ForumViewHelper.setTextIfNotEmpty(recipeDetail.time, recipeHolder.time);
                    ForumViewHelper.setTextIfNotEmpty(recipeDetail.ingredients, recipeHolder.ingredient);
                    // Uses the loader's default options, unlike the thumbnail style in
                    // PostRecipeAdapter.
                    ImageLoader.with(context).load(recipeDetail.img).withDefaults().into(recipeHolder.image);
                }
            }
            recipeHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (post != null) {
                        // Always passes mode 2 with postId; for example, post id 15 calls
                        // openPostDetail(context, 2, 15).
                        ForumNavigator.openPostDetail(context, 2, post.postId);
                    }
                }
            });
        }
    }

    @Override
    public int getViewType(int position) {
        // Every row reports view type 1; createItemViewHolder ignores the type and always builds a
        // RecipeViewHolder.
        return 1;
    }

    @Override
    public int getDataCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    /**
     * Finds the image and three text views once, when the holder is built.
     */
    private class RecipeViewHolder extends RecyclerView.ViewHolder{
        private ImageView image;
        private TextView time;
        private TextView title;
        private TextView ingredient;

        public RecipeViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.iv_recipe_img);
            title = (TextView) itemView.findViewById(R.id.tv_post_title);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            ingredient = (TextView) itemView.findViewById(R.id.tv_ingredient);
        }
    }
}
