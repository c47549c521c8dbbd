/*
 * Binds the growth-and-recipe block of the home feed from item.growRecipe. The growth line is
 * built as styled text: an icon span, a bold heading, then the growth detail. Tapping it tracks an
 * event and opens the growth URL. The recipe card is driven through the parent view of its image
 * and shows title, age fit and picture.
 */
package com.valsaro.minebex.forum.home.holder;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.obterel.yuerbao.hybrid.UrlRouter;
import com.valsaro.android.widget.VerticallyCenteredImageSpan;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.home.model.YuerHomeItem;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

public class GrowthRecipeHolder extends BaseHolder {

    private TextView babyGrowthText;
    private RoundedImageView recipeImage;
    private TextView recipeTitle;
    private TextView recipeDate;

    /**
     * Reused across binds and cleared before each rebuild, so text from a previous item never
     * piles up.
     */
    private SpannableStringBuilder growthSpannable = new SpannableStringBuilder();

    public GrowthRecipeHolder(View itemView, Fragment fragment, long bid) {
        super(itemView, fragment, bid);
        babyGrowthText = itemView.findViewById(R.id.tv_baby_growth);
        recipeImage = itemView.findViewById(R.id.iv_recipe);
        recipeTitle = itemView.findViewById(R.id.tv_recipe_title);
        recipeDate = itemView.findViewById(R.id.tv_recipe_date);
    }

    @Override
    public void bind(final YuerHomeItem item) {
        // Returns before touching any visibility, so a recycled row keeps whatever the previous
        // bind showed.
        if (item == null || item.growRecipe == null) {
            return;
        }
        final YuerHomeItem.RecipeItem growData = item.growRecipe;
        if (growData.babyGrow != null && !TextUtils.isEmpty(growData.babyGrow.content_detail)) {
            babyGrowthText.setVisibility(View.VISIBLE);
            String title = "今日成长：";
            growthSpannable.clear();
            // the placeholder text is drawn as the growth icon
            growthSpannable.append("icon ");
            // The end index is length minus one: after appending "icon " the length is 5, so the
            // span covers 0 to 4 and the trailing space stays as a gap before the heading.
            growthSpannable.setSpan(new VerticallyCenteredImageSpan(context, R.drawable.yuer_social_ic_funfalt_grown), 0,
                    growthSpannable.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            growthSpannable.append(title);
            // The heading has five characters and starts after the five of "icon ", so the length
            // is 10 and bold runs from 5 to 9, covering its first four characters and not the
            // final colon.
            growthSpannable.setSpan(new StyleSpan(Typeface.BOLD), growthSpannable.length() - title.length(),
                    growthSpannable.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            growthSpannable.append(growData.babyGrow.content_detail);
            babyGrowthText.setText(growthSpannable);
            // The listener is replaced on each bind and captures the current growData, so a
            // recycled row opens the current item's URL.
            babyGrowthText.setOnClickListener(view -> {
                trackEvent("育儿_今日成长食谱版");
                UrlRouter.openUrl(growData.babyGrow.target_url, context);
            });
        } else {
            babyGrowthText.setVisibility(View.GONE);
        }
        if (growData.recipe != null) {
            ((View) recipeImage.getParent()).setVisibility(View.VISIBLE);
            recipeTitle.setText(growData.recipe.subject);
            recipeDate.setText(growData.recipe.age_fit);
            ImageLoader.with(context).load(growData.recipe.img).centerCrop().dontAnimate().into(recipeImage);
            ((View) recipeImage.getParent()).setOnClickListener(v -> UrlRouter.openUrl(growData.recipe.target_url, context));
        } else {
            ((View) recipeImage.getParent()).setVisibility(View.GONE);
        }
    }
}
