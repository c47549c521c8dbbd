/*
 * Shows the community favorites screen as four tabs over a ViewPager, each tab holding a
 * ToolFavoritesFragment for one favorite type. Edit mode is shared through EventBus: the edit and
 * done menu items, and any tab switch, post an EditModeEvent. This activity subscribes to the same
 * event, stores its flag and rebuilds the menu, so the menu also follows events posted by the
 * fragments. Registration happens at the end of onCreate and is removed in onDestroy.
 */
package com.obterel.yuerbao.tool.favorites.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.event.EditModeEvent;
import com.obterel.yuerbao.tool.favorites.fragment.ToolFavoritesFragment;
import com.valsaro.android.analyse.AnalyseFragmentPagerAdapter;
import com.valsaro.android.analyse.ViewPagerAnalyzer;
import com.valsaro.android.analyse.annotations.PageTag;
import com.valsaro.android.frame.BaseActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Router(value = {"bb/forum/favorite"}, bundleName = "Tool", login = true)
@PageTag("社区收藏夹")
public class ToolFavoritesActivity extends BaseActivity {

    private SmartTabLayout tabLayout;
    private FavoritesPagerAdapter pagerAdapter;
    private ViewPagerAnalyzer viewPager;

    // Holds the flag from the last EditModeEvent received; it is read only when the options menu
    // is rebuilt.
    private boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useToolBarHelper(false);
        setContentView(R.layout.tool_activity_favorites);
        setCenterTitle((CharSequence) "收藏夹");
        initViews();
        // Registering lets onEditModeChanged receive events posted by this activity and by the
        // fragments, such as the exit posted after a deletion.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        tabLayout = (SmartTabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPagerAnalyzer) findViewById(R.id.tab_viewpager);

        pagerAdapter = new FavoritesPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // Any tab change posts an exit from edit mode, so a selection made on one tab never
        // carries over to another.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // switching tabs leaves edit mode
                EventBus.getDefault().post(new EditModeEvent(false));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt on every invalidateOptionsMenu call, so clearing it first keeps only
        // the items inflated here.
        menu.clear();
        getMenuInflater().inflate(R.menu.tool_menu_edit, menu);
        // Exactly one of edit and done is visible: edit outside edit mode, done inside it.
        menu.findItem(R.id.menu_edit).setVisible(!editMode);
        menu.findItem(R.id.menu_done).setVisible(editMode);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Neither branch sets editMode directly; each posts an event, and the menu flips when this
        // activity's own subscriber receives it.
        if (item.getItemId() == R.id.menu_edit) {
            analyse("社区收藏夹页_编辑");
            EventBus.getDefault().post(new EditModeEvent(true));
        } else if (item.getItemId() == R.id.menu_done) {
            analyse("社区收藏夹页_完成");
            EventBus.getDefault().post(new EditModeEvent(false));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // No thread mode is given, so EventBus runs this on whichever thread posted the event.
    @Subscribe
    public void onEditModeChanged(EditModeEvent event) {
        editMode = event.isEditMode;
        invalidateOptionsMenu();
    }

    // Supplies one fragment per title, and the title array alone sets the tab count.
    private class FavoritesPagerAdapter extends AnalyseFragmentPagerAdapter {
        private String[] titles = new String[]{"帖子", "知识", "经验", "食谱"};

        public FavoritesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions are zero-based and favorite types start at 1; for example, tab index 2
            // (经验) gives type 3, the value the fragment maps back to 经验.
            return ToolFavoritesFragment.newInstance(position + 1);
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
