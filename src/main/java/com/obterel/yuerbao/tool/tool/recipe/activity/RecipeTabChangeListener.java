/*
 * Reacts to tab changes in the recipe home pager: on each page selection it leaves edit mode, asks
 * the activity to rebuild its options menu, and reports the adapter's value for the new tab to the
 * activity's tracking.
 */
package com.obterel.yuerbao.tool.tool.recipe.activity;

import android.support.v4.view.ViewPager;

import com.obterel.yuerbao.tool.tool.event.ExitEditModeEvent;
import com.valsaro.android.nuwa.Hack;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

class RecipeTabChangeListener
  implements ViewPager.OnPageChangeListener
{
  final RecipeHomeActivity activity;

  RecipeTabChangeListener(RecipeHomeActivity paramRecipeHomeActivity)
  {
    this.activity = paramRecipeHomeActivity;
    // never true; only keeps a reference to Hack
    if (Boolean.FALSE) {
      System.out.println(Hack.class);
    }
  }

  @Override
  public void onPageScrollStateChanged(int paramInt)
  {
  }

  @Override
  public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2)
  {
  }

  @Override
  public void onPageSelected(int paramInt)
  {
    // Posts editMode false so subscribers such as the favorites list hide their delete controls
    // before the new tab is shown.
    EventBus.getDefault().post(new ExitEditModeEvent(false));
    this.activity.invalidateOptionsMenu();
    HashMap localHashMap = new HashMap();
    localHashMap.put("tab", this.activity.viewPager.getAdapter().c(paramInt));
    this.activity.trackEvent("我的食谱页_分类tab", localHashMap);
  }
}
