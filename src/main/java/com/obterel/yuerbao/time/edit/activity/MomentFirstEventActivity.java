/*
 * Hosts the first-time event screens for a baby and switches between a one-time guide, a list of
 * sent events and an add-event form inside one container. onCreate picks the opening fragment: the
 * add form when "jump_to" is 1001, otherwise the guide when this user has not seen it yet and the
 * sent list after that. The add-more menu item and the back key then swap between the add form and
 * the other fragments by looking them up by tag. A resumed flag blocks these changes after state
 * is saved, and an EventBus subscription closes the screen when a non-empty moment list is posted.
 */
package com.obterel.yuerbao.time.edit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.time.edit.fragment.FirstEventAddFragment;
import com.obterel.yuerbao.time.edit.fragment.FirstEventGuideFragment;
import com.obterel.yuerbao.time.edit.fragment.FirstEventSentFragment;
import com.obterel.yuerbao.time.post.event.MomentListEvent;
import com.obterel.yuerbao.tool.ToolResources.IdRes;
import com.obterel.yuerbao.tool.ToolResources.LayoutRes;
import com.obterel.yuerbao.tool.ToolResources.StringRes;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Router(bundleName = "Tool", value = {"yb/time/baby_first"})
public class MomentFirstEventActivity extends SwipeBackActivity {

    private FragmentManager fragmentManager;
    // False from onSaveInstanceState until onPostResume; the menu and back handlers check it
    // before changing fragments.
    private boolean resumed = true;
    private String babyId;
    // Set only when onCreate took the guide branch; back from the add form then builds the sent
    // list instead of leaving.
    private boolean guideShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.moment_sent_event_activity);
        setCenterTitle(StringRes.first_time);

        Intent ins = getIntent();
        babyId = ins.getStringExtra("baby_id");
        // Without a baby id in the intent, the current baby's id is used.
        if (TextUtils.isEmpty(babyId)) {
            babyId = String.valueOf(BabyManager.getInstance().getCurrentBaby().id);
        }
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (getIntent().getIntExtra("jump_to", 0) == 1001) {
            FirstEventAddFragment addFragment = (FirstEventAddFragment) fragmentManager.findFragmentByTag("FirstEventAddFragment");
            // A fragment is added only when none with its tag exists, so a recreated activity
            // reuses restored fragments instead of adding copies.
            if (addFragment == null) {
                Bundle bundle = new Bundle();
                // Forwards the chosen event, the source and the custom name; the defaults are -1
                // for the event id and 3 for the source.
                bundle.putInt("select_event_id", ins.getIntExtra("select_event_id", -1));
                bundle.putInt("from_where", ins.getIntExtra("from_where", 3));
                bundle.putString("event_custom_name", ins.getStringExtra("event_custom_name"));
                addFragment = FirstEventAddFragment.newInstance(bundle);
                transaction.add(IdRes.rl_fragment_container, addFragment, "FirstEventAddFragment");
            }
        } else {
            // the guide is shown only once per user
            String key = "has_first_event_guide_showed" + AccountManager.getInstance().getUserInfo().mUId;
            boolean guideShowed = PreferenceUtils.getBooleanOrDefault(this, key , false);
            // A guide fragment restored from saved state keeps this in the guide branch even after
            // the flag is stored, so recreation does not swap the guide for the sent list.
            if (guideShowed && fragmentManager.findFragmentByTag("FirstEventGuideFragment") == null) {
                FirstEventSentFragment sentFragment = (FirstEventSentFragment) fragmentManager.findFragmentByTag("FirstEventSentByMomentFragment");
                if (sentFragment == null) {
                    sentFragment = FirstEventSentFragment.newInstance(babyId);
                    transaction.add(IdRes.rl_fragment_container, sentFragment, "FirstEventSentByMomentFragment");
                }
            } else {
                FirstEventGuideFragment guideFragment = (FirstEventGuideFragment) fragmentManager.findFragmentByTag("FirstEventGuideFragment");
                if (guideFragment == null) {
                    guideFragment = FirstEventGuideFragment.newInstance(babyId);
                    transaction.add(IdRes.rl_fragment_container, guideFragment, "FirstEventGuideFragment");
                }
                // The flag is stored as soon as the guide is queued, so the next launch for this
                // user opens the sent list.
                PreferenceUtils.putBoolean(this, key, true);
                guideShown = true;
            }
        }
        // commitAllowingStateLoss does not throw when state has already been saved, but the change
        // may then be lost.
        transaction.commitAllowingStateLoss();
        // Unregistered again in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentListEvent event) {
        // Only a non-empty moment list closes the screen.
        if (!CollectionUtils.isEmpty(event.moments)) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Cleared before the super call, so menu and back actions after this point leave the
        // fragments alone.
        resumed = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        resumed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt on each call, and add more (id 2) is added only while the add form
        // is missing or not visible.
        menu.clear();
        Fragment addEventFragment = fragmentManager.findFragmentByTag("FirstEventAddFragment");
        if (addEventFragment == null || !addEventFragment.isVisible()) {
            menu.add(Menu.NONE, 2, Menu.NONE, StringRes.add_more)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ignored while state is saved. Example: from the guide, the guide is removed and a new
        // add form with source 4 is added; guideShown stays true for the back key.
        if (item.getItemId() == 2 && resumed) {
            analyse("第一次_添加更多");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            FirstEventGuideFragment guideFragment = (FirstEventGuideFragment) fragmentManager.findFragmentByTag("FirstEventGuideFragment");
            if (guideFragment != null) {
                transaction.remove(guideFragment);
            }

            Fragment sentFragment = fragmentManager.findFragmentByTag("FirstEventSentByMomentFragment");
            if (sentFragment != null) {
                // The sent list is hidden, not removed, so the back key can show it again.
                transaction.hide(sentFragment);
            }
            Fragment addFragment = fragmentManager.findFragmentByTag("FirstEventAddFragment");
            if (addFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("from_where", 4);
                transaction.add(IdRes.rl_fragment_container, FirstEventAddFragment.newInstance(bundle), "FirstEventAddFragment");
            } else {
                transaction.show(addFragment);
            }
            transaction.commitAllowingStateLoss();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back from a visible add form shows the sent list if it exists, otherwise builds it when
        // the guide was shown, otherwise leaves; e.g. opened with jump_to 1001, back just closes
        // the screen. In every other state, and while state is saved, the default back applies.
        Fragment addFragment = fragmentManager.findFragmentByTag("FirstEventAddFragment");
        Fragment sentFragment = fragmentManager.findFragmentByTag("FirstEventSentByMomentFragment");
        if (addFragment != null && addFragment.isVisible() && resumed) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (sentFragment != null) {
                transaction.hide(addFragment);
                transaction.show(sentFragment);
                transaction.commitAllowingStateLoss();
            } else if (guideShown) {
                transaction.hide(addFragment);
                sentFragment = FirstEventSentFragment.newInstance(babyId);
                transaction.add(IdRes.rl_fragment_container, sentFragment, "FirstEventSentByMomentFragment");
                transaction.commitAllowingStateLoss();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
