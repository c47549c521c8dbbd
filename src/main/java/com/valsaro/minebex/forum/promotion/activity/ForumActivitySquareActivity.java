/*
 * Activity square screen with two tabs: new activities at index 0 and the user's activities at
 * index 1, each backed by a fragment switched in through FragmentSwitcher. The starting tab comes
 * from the selected_tab_index string extra, parsed to an int. Clicking either tab text switches
 * the fragment, sets the selected state on the tab layouts and logs an analytics event.
 */
package com.valsaro.minebex.forum.promotion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.promotion.fragment.ForumMyActivitiesFragment;
import com.valsaro.minebex.forum.promotion.fragment.ForumNewActivityFragment;
import com.valsaro.minebex.forum.utils.FragmentSwitcher;

@AnalysePage(pageName = "活动广场页")
@Router(value = "bb/forum/activity_square", bundleName = "Forum")
public class ForumActivitySquareActivity extends SwipeBackActivity implements View.OnClickListener {
    private RelativeLayout newActivityLayout;
    private TextView newActivityTab;
    private RelativeLayout myActivityLayout;
    private TextView myActivityTab;
    private FragmentSwitcher fragmentSwitcher;
    private int selectedTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_square);
        setCenterTitle(R.string.forum_activity_plaza);
        Intent intent = getIntent();
        String index = intent.getStringExtra("selected_tab_index");
        // Any value other than 0 marks the second tab layout as selected in initViews, but only 0
        // and 1 load a fragment in switchFragment.
        selectedTab = AndroidUtils.parseInt(index);

        initViews();

        // Created after initViews and before the first switchFragment call, which needs the
        // switcher to exist.
        fragmentSwitcher = new FragmentSwitcher(this);
        switchFragment(selectedTab);
    }

    private void initViews() {
        newActivityLayout = (RelativeLayout) findViewById(R.id.rl_new_activity);
        newActivityTab = (TextView) findViewById(R.id.tv_new_activity);
        myActivityLayout = (RelativeLayout) findViewById(R.id.rl_my_activity);
        myActivityTab = (TextView) findViewById(R.id.tv_my_activity);

        // Listeners sit on the tab texts, while the selected state is kept on the enclosing
        // layouts.
        newActivityTab.setOnClickListener(this);
        myActivityTab.setOnClickListener(this);

        if (selectedTab == 0) {
            newActivityLayout.setSelected(true);
            myActivityLayout.setSelected(false);
        } else {
            newActivityLayout.setSelected(false);
            myActivityLayout.setSelected(true);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_new_activity) {
            switchTabWithAnalytics(0, "活动广场页-最新活动");
        } else if (id == R.id.tv_my_activity) {
            switchTabWithAnalytics(1, "活动广场页-我参与的");
        }
    }

    private void switchFragment(int tabIndex) {
        // Indexes other than 0 and 1 fall through without switching, leaving the current fragment
        // in place.
        switch (tabIndex) {
            case 0:
                fragmentSwitcher.switchFragment(ForumNewActivityFragment.class.getName(), null);
                break;
            case 1:
                fragmentSwitcher.switchFragment(ForumMyActivitiesFragment.class.getName(), null);
                break;
        }
    }

    private void switchTabWithAnalytics(int tabIndex, String event) {
        switchFragment(tabIndex);
        // 选中被点击的标签，再次点击当前标签时不反转状态
        newActivityLayout.setSelected(tabIndex == 0);
        myActivityLayout.setSelected(tabIndex == 1);
        analyse(event);
    }
}
