/*
 * Shows the user's recipes in two tabs, favorites and posted, through a ViewPager bound to a
 * SmartTabLayout. The edit button never flips state itself: it posts a RecipeEditModeEvent, and
 * this activity's own subscriber updates editing and the button label when that event comes back.
 * Changing tabs posts an event that ends edit mode, and the button is visible only on the first
 * tab and only while editable is true. Most user actions also log an analytics event through
 * analyse.
 */
package com.valsaro.minebex.forum.recipe.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.AnalysePagerAdapter;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.recipe.event.RecipeEditModeEvent;
import com.valsaro.minebex.forum.recipe.fragment.RecipeFavoriteListFragment;
import com.valsaro.minebex.forum.recipe.fragment.RecipePostListFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@AnalysePage(pageName = "我的食谱")
@Router(value = "bb/forum/my_recipe", bundleName = "Forum", login = true)
public class MyRecipeActivity extends SwipeBackActivity implements View.OnClickListener {

    private SmartTabLayout tabLayout;

    private ViewPager viewPager;

    private TextView editButton;

    /**
     * Mirrors the last RecipeEditModeEvent received, not the last click; it stays false until an
     * event arrives.
     */
    private boolean editing = false;

    /**
     * Decides whether the edit button may show on tab 0; other tabs always hide it.
     */
    private boolean editable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_my_recipe);

        findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        editButton = (TextView) findViewById(R.id.action_bar_edit);
        editButton.setOnClickListener(this);

        tabLayout = (SmartTabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter is set before setViewPager so the tab strip can read its titles from it.
        viewPager.setAdapter(new RecipePagerAdapter(getSupportFragmentManager()));
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // For example, selecting position 1 hides the button even when editable is true;
                // position 0 shows it only while editable is true.
                if (position == 0 && editable) {
                    editButton.setVisibility(View.VISIBLE);
                } else {
                    editButton.setVisibility(View.GONE);
                }

                // Posted on every page change, so edit mode ends on a tab switch; this activity
                // also receives it and resets the label to "编辑".
                EventBus.getDefault().post(new RecipeEditModeEvent(false));
                Map analyseParam = new HashMap<>();
                // The title comes from the adapter, e.g. position 1 gives "发布的食谱".
                analyseParam.put("tab", viewPager.getAdapter().getPageTitle(position));
                analyse("我的食谱页_分类tab", analyseParam);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The subscription lasts from the end of onCreate to onDestroy; events posted outside that
        // span are not seen here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_bar_edit) {
            // The analytics name follows the current state: "完成" when leaving edit mode, "编辑" when
            // entering it.
            if (editing) {
                analyse("我的食谱页_完成");
            } else {
                analyse("我的食谱页_编辑");
            }

            // Posts the opposite of editing; editing itself changes only when onEventMainThread
            // receives this event.
            EventBus.getDefault().post(new RecipeEditModeEvent(!editing));
        }
    }

    private void updateEditButton(boolean editing) {
        if (editing) {
            editButton.setText("完成");
            editButton.setTextColor(getResources().getColor(R.color.forum_bg_red_ff4965));
        } else {
            editButton.setText("编辑");
            editButton.setTextColor(getResources().getColor(R.color.text_main_33));
        }
    }

    /**
     * Changes visibility right away whatever tab is showing; editButton is assigned in onCreate,
     * so this must not run before it.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        editButton.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    /**
     * Delivered on the main thread because it touches the button's text and color.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RecipeEditModeEvent event) {
        editing = event.editable;
        updateEditButton(event.editable);
    }

    @Override
    public void onBackPressed() {
        // Also reached from the action bar back arrow, so both paths log the same event.
        analyse("我的食谱页_返回");
        super.onBackPressed();
    }

    /**
     * Title order must match getItem: position 0 is favorites, any other position is posted
     * recipes.
     */
    static class RecipePagerAdapter extends AnalysePagerAdapter {
        /**
         * getCount follows this array, so there are two pages; getItem builds a new fragment on
         * each call.
         */
        private String[] titles = new String[]{"收藏的食谱", "发布的食谱"};

        public RecipePagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? RecipeFavoriteListFragment.newInstance() : RecipePostListFragment.newInstance();
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
