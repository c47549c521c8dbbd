/*
 * Fills the home feed's growth-and-recipe card from the growRecipe part of a YuerHomeItem. The
 * constructor looks up the five views once. bind then sets the growth tip line and the recipe
 * block separately; each gets its own click, which records an event through the inherited
 * trackEvent and opens that part's target_url with UrlRouter.
 */
package com.valsaro.minebex.forum.home.holder;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.hybrid.UrlRouter;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.home.model.YuerHomeItem;
import com.valsaro.minebex.imageloader.ImageLoader;

/**
 * 今日成长辅食卡片: the baby's growth tip and a recipe that fits the baby's age.
 */
public class RecipeHolder extends BaseHolder {
    private TextView babyGrowthText;
    private ImageView recipeImage;
    private TextView subjectText;
    private TextView wantText;
    private TextView ageText;

    public RecipeHolder(View view, Fragment fragment, long babyId) {
        super(view, fragment, babyId);
        babyGrowthText = (TextView) view.findViewById(R.id.tv_baby_growth);
        recipeImage = (ImageView) view.findViewById(R.id.iv_recipe_img);
        subjectText = (TextView) view.findViewById(R.id.tv_recipe_subject);
        wantText = (TextView) view.findViewById(R.id.tv_recipe_want);
        ageText = (TextView) view.findViewById(R.id.tv_recipe_age);
    }

    @Override
    public void bind(YuerHomeItem item) {
        // With no item or no growRecipe nothing is changed, so the views keep whatever an earlier
        // bind put there.
        if (item == null || item.growRecipe == null) return;
        final YuerHomeItem.RecipeItem recipeItem = item.growRecipe;
        // A missing babyGrow or an empty content_detail hides the line; its old click listener
        // stays set but cannot be tapped while the line is GONE.
        if (recipeItem.babyGrow == null || TextUtils.isEmpty(recipeItem.babyGrow.content_detail)) {
            babyGrowthText.setVisibility(View.GONE);
        } else {
            babyGrowthText.setVisibility(View.VISIBLE);
            babyGrowthText.setText(recipeItem.babyGrow.content_detail);
            babyGrowthText.setOnClickListener(v -> {
                trackEvent("育儿_今日成长辅食版");
                UrlRouter.openUrl(recipeItem.babyGrow.target_url, context);
            });
        }

        if (recipeItem.recipe != null) {
            subjectText.setText(recipeItem.recipe.subject);
            wantText.setText(recipeItem.recipe.want_cnt);
            ageText.setText(recipeItem.recipe.age_fit);
            ImageLoader.with(context).load(recipeItem.recipe.img).centerCrop().into(recipeImage);
            // The whole card, not just the picture, opens the recipe.
            itemView.setOnClickListener(v -> {
                trackEvent("育儿_今日成长辅食");
                UrlRouter.openUrl(recipeItem.recipe.target_url, context);
            });
        } else {
            // Clearing the text, picture and click keeps a reused card from showing or opening the
            // recipe of an earlier item.
            subjectText.setText(null);
            wantText.setText(null);
            ageText.setText(null);
            recipeImage.setImageDrawable(null);
            itemView.setOnClickListener(null);
        }
    }
}
