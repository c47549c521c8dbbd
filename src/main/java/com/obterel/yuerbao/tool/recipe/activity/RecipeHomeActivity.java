/*
 * Login-required, routed "my recipes" screen that shows recipe pages in a ViewPager under a tab
 * strip. It drives a shared edit mode through EditModeEvent on the default EventBus. The menu
 * actions post an event instead of changing state directly. This activity, subscribed for its
 * lifetime, receives its own event, stores editMode and rebuilds the menu. Switching tabs posts
 * editMode false and rebuilds the menu. The edit and done actions appear only on the first page,
 * and only while canEdit holds; setCanEdit lets other code change it.
 */
package com.obterel.yuerbao.tool.recipe.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.event.EditModeEvent;
import com.obterel.yuerbao.tool.recipe.adapter.RecipePagerAdapter;
import com.valsaro.android.analyse.annotations.PageTag;
import com.valsaro.android.frame.BaseActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@PageTag(value = "我的食谱")
@Router(bundleName = "Tool", value = {"bb/forum/my_recipe"},login = true)
public class RecipeHomeActivity extends BaseActivity {

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    // Mirrors the last EditModeEvent received; only onEventMainThread writes it.
    private boolean editMode = false;
    // Whether the first page offers editing; true until setCanEdit changes it.
    private boolean canEdit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_activity_my_recipe);
        setCenterTitle((CharSequence) "我的食谱");

        tabLayout = (SmartTabLayout) findViewById(R.id.tab_viewpager);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        RecipePagerAdapter pagerAdapter = new RecipePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Leaving a page ends edit mode for every subscriber. The menu is then rebuilt, so
                // the first page shows edit again and other pages show no edit items.
                EventBus.getDefault().post(new EditModeEvent(false));
                invalidateOptionsMenu();
                Map args = new HashMap<>();
                // The adapter's title for the selected page is sent as the "tab" value of the
                // analytics event.
                args.put("tab", viewPager.getAdapter().getPageTitle(position));
                analyseEvent("我的食谱页_分类tab", args);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Registering after the views are set up means any delivered event finds viewPager
        // assigned, which onCreateOptionsMenu reads.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each rebuild starts empty, and the edit items are added only in the branch below.
        menu.clear();
        if (viewPager.getCurrentItem() == 0 && canEdit) {
            getMenuInflater().inflate(R.menu.tool_menu_edit, menu);
            // Exactly one of the two actions is visible: edit when not editing, done while
            // editing.
            menu.findItem(R.id.menu_edit).setVisible(!editMode);
            menu.findItem(R.id.menu_done).setVisible(editMode);
            return super.onCreateOptionsMenu(menu);
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_edit) {
            analyseClick("我的食谱页_编辑");
            // Both actions post the inverse of the current editMode, and the state changes only
            // when the event returns to onEventMainThread. For example, with editMode false,
            // tapping edit posts true; the subscriber stores true and the menu swaps to done.
            EventBus.getDefault().post(new EditModeEvent(editMode ? false : true));
        } else if (item.getItemId() == R.id.menu_done) {
            analyseClick("我的食谱页_完成");
            EventBus.getDefault().post(new EditModeEvent(editMode ? false : true));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus drops its reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    // The menu is rebuilt at once, so the edit actions appear or vanish without waiting for a page
    // change.
    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
        invalidateOptionsMenu();
    }

    // MAIN thread mode delivers on the UI thread, which the handler needs because it rebuilds the
    // options menu.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EditModeEvent event) {
        editMode = event.editMode;
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        analyseClick("我的食谱页_返回");
        super.onBackPressed();
    }
}
