/*
 * Lists ForumPostRecipeData entries as recipe rows with a thumbnail, cooking time, ingredients and
 * title; the adapter is a LoadMoreRecyclerAdapter created from a Fragment with no initial list.
 * bindItemViewHolder fills a PostRecipeViewHolder from the entry and its nested recipe. A row tap
 * goes to openRecipeDetail, which starts ForumPostAndRecipeActivity for that post.
 */
package com.valsaro.minebex.forum.yuerbao.adapter;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.activity.ForumPostAndRecipeActivity;
import com.valsaro.minebex.forum.yuerbao.model.ForumPostRecipeData;
import com.valsaro.minebex.imageloader.ImageLoader;

public class PostRecipeAdapter extends LoadMoreRecyclerAdapter<ForumPostRecipeData> {

    public PostRecipeAdapter(Fragment frag) {
        super(frag, null);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new PostRecipeAdapter.PostRecipeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_my_recipe_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ForumPostRecipeData postRecipe = getItemAt(position);
        PostRecipeAdapter.PostRecipeViewHolder postRecipeViewHolder = (PostRecipeAdapter.PostRecipeViewHolder) holder;
        // Image, time and ingredients come from postRecipe.mRecipe, read without a null check, so
        // each entry needs its nested recipe. The image uses the loader's thumbnail style rather
        // than the defaults that RecipeAdapter uses.
        ImageLoader.with(context).load(postRecipe.mRecipe.mImg).withThumbnailStyle().into(postRecipeViewHolder.image);
        postRecipeViewHolder.time.setText(postRecipe.mRecipe.mTime);
        postRecipeViewHolder.ingredient.setText(postRecipe.mRecipe.mIngredients);
        postRecipeViewHolder.title.setText(postRecipe.mTitle);

        // Replaced on every bind, so a recycled row opens the recipe it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecipeDetail(postRecipe);
            }
        });
    }

    @Override
    public int getViewType(int i) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }


    /**
     * Caches the image and three text views by id when the holder is created.
     */
    public class PostRecipeViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView time;
        private TextView ingredient;

        public PostRecipeViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.iv_recipe_img);
            title = (TextView) itemView.findViewById(R.id.tv_post_title);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            ingredient = (TextView) itemView.findViewById(R.id.tv_ingredient);
        }
    }

    /**
     * Runs only while AndroidUtils.isActivityDestroyed reports false for the context. The extras
     * match PostAdapter.openPost except that post_or_recipe is 4 instead of 1, which is the only
     * difference between the two launches.
     */
    private void openRecipeDetail(ForumPostRecipeData mRecipeData) {
        if (!AndroidUtils.isActivityDestroyed(context)) {
            Intent intent = new Intent(context, ForumPostAndRecipeActivity.class);
            intent.putExtra("post_id", mRecipeData.mPostId);
            intent.putExtra("post_or_recipe", 4);
            context.startActivity(intent);
            Log.e("TAG", "ForumPostAndRecipeActivity.PAGE_TYPE_RECIPE_DETAIL");
        }
    }
}
