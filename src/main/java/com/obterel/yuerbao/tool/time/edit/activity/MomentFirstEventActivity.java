/*
 * Hosts three fragments in one container for recording a baby's first-time events: a guide shown
 * on a user's first visit, a list of sent events, and an add-event form. onCreate picks the
 * starting fragment from the jump_to extra, a per-user preference flag and saved state; the
 * add-more menu item and onBackPressed then switch between the add form and the sent list by
 * looking fragments up by tag. canCommitFragments is cleared in onSaveInstanceState and set again
 * in onPostResume, and both handlers make no fragment changes while it is false. A PostEvent with
 * items, received on the main thread, finishes the page.
 */
package com.obterel.yuerbao.tool.time.edit.activity;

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
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.time.edit.fragment.FirstEventAddFragment;
import com.obterel.yuerbao.tool.time.edit.fragment.FirstEventGuideFragment;
import com.obterel.yuerbao.tool.time.edit.fragment.FirstEventSentFragment;
import com.obterel.yuerbao.tool.time.post.event.PostEvent;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.PrefUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 记录第一次界面：通过Fragment实现
 */
@PageName("宝宝第一次")
@Router(bundleName = "Tool", value = "yb/time/baby_first")
public class MomentFirstEventActivity extends BaseActivity{

    /**
     * Checked at the top of every method here; when it is set and PatchProxy reports support for
     * the call, PatchProxy runs in place of the method body.
     */
    public static ChangeQuickRedirect quickRedirect;
	private FragmentManager mFragmentManager;
	/**
	 * From the baby_id extra when present, otherwise the id of the current baby from BabyManager.
	 */
	private String mBabyId;
	/**
	 * This is true only when onCreate took the guide branch in this instance or in the one it was
	 * recreated from. onBackPressed then
	 * builds the sent list instead of closing the page.
	 */
	private boolean guideShown;
    // onSaveInstanceState之后不再提交Fragment事务
    private boolean canCommitFragments = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        if(quickRedirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, quickRedirect, false, 2726)){
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, quickRedirect, false, 2726);
        }else {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.moment_sent_event_activity);
            setTitleResId(R.string.first_time);

            Intent intent = getIntent();
            mBabyId = intent.getStringExtra("baby_id");
            if (TextUtils.isEmpty(mBabyId)) {
                mBabyId = String.valueOf(BabyManager.getInstance().getCurrentBaby().id);
            }

            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = mFragmentManager.a();
            // jump_to equal to 1001 opens the add form directly (the existing comment calls it the
            // event record page); any other value takes the guide or sent-list path.
            if (getIntent().getIntExtra("jump_to", 0) == 1001) {
                //跳事件记录页
                FirstEventAddFragment addFragment = (FirstEventAddFragment) mFragmentManager.findFragmentByTag("FirstEventAddFragment");
                // Each branch looks its fragment up by tag first and builds a new one only when
                // none exists, so a recreated activity reuses the fragment the manager restored
                // rather than adding a second copy.
                if (addFragment == null) {
                    Bundle args = new Bundle();
                    args.putInt("select_event_id", intent.getIntExtra("select_event_id", -1));
                    // Extras are copied into the fragment arguments, with -1 for the event id and
                    // 2 for from_where when the intent lacks them.
                    args.putInt("from_where", intent.getIntExtra("from_where", 2));
                    args.putString("event_custom_name", intent.getStringExtra("event_custom_name"));
                    addFragment = FirstEventAddFragment.newInstance(args);
                    ft.a(R.id.rl_fragment_container, addFragment, "FirstEventAddFragment");
                }
            } else {
                // The key contains the user id, so each account sees the guide once.
                String mGuideKey = "has_first_event_guide_showed" + AccountManager.getInstance().getUser().mUId;
                // Restoring guideShown keeps a recreated guide session on the guide branch even
                // though the preference is now true. Example: first visit gives pref false and the
                // guide; rotation restores guide_shown true, so the guide branch runs again and
                // the !guideShown check stops a new guide being built; the next fresh launch reads
                // pref true and opens the sent list.
                guideShown = savedInstanceState != null && savedInstanceState.getBoolean("guide_shown", false);
                if (!guideShown && PrefUtils.getBoolean(this, mGuideKey, false)) {
                    //已展示过导航页
                    FirstEventSentFragment momentSentFragment = (FirstEventSentFragment) mFragmentManager.findFragmentByTag("FirstEventSentByMomentFragment");
                    if (momentSentFragment == null) {
                        momentSentFragment = FirstEventSentFragment.newInstance(mBabyId);
                        ft.a(R.id.rl_fragment_container, momentSentFragment, "FirstEventSentByMomentFragment");
                    }

                } else {
                    //导航页
                    FirstEventGuideFragment guideFragment = (FirstEventGuideFragment) mFragmentManager.findFragmentByTag("FirstEventGuideFragment");
                    if (guideFragment == null && !guideShown) {
                        guideFragment = FirstEventGuideFragment.newInstance(mBabyId);
                        ft.a(R.id.rl_fragment_container, guideFragment, "FirstEventGuideFragment");
                    }
                    // Set as soon as the guide is chosen, so only this launch shows it.
                    PrefUtils.setBoolean(this, mGuideKey, true);
                    guideShown = true;
                }

            }
            ft.b();
            EventBus.a().a(this);
        }
	}


	/**
	 * 发送时光成功
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(PostEvent event) {
        if(quickRedirect != null && PatchProxy.isSupport(new Object[]{event}, this, quickRedirect, false, 2727)){
            PatchProxy.accessDispatchVoid(new Object[]{event}, this, quickRedirect, false, 2727);
        }else {
            // Only a non-empty item list closes the page.
            if (!CollectionUtils.isEmpty(event.items)) {
                finish();
            }
        }
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if(quickRedirect != null && PatchProxy.isSupport(new Object[]{outState}, this, quickRedirect, false, 2728)){
            PatchProxy.accessDispatchVoid(new Object[]{outState}, this, quickRedirect, false, 2728);
        }else {
            // Cleared before super saves state, so menu taps and back presses that arrive after
            // this point skip the fragment changes below.
            canCommitFragments = false;
            outState.putBoolean("guide_shown", guideShown);
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onPostResume() {
        if(quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2729)){
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2729);
        }else {
            super.onPostResume();
            // Fragment changes are allowed again only once the activity has fully resumed.
            canCommitFragments = true;
        }
    }

    @Override
	protected void onDestroy() {
        if(quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2730)){
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2730);
        }else {
            super.onDestroy();
            EventBus.a().b(this);
        }
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(quickRedirect != null && PatchProxy.isSupport(new Object[]{menu}, this, quickRedirect, false, 2731)){
            return (Boolean)PatchProxy.accessDispatch(new Object[]{menu}, this, quickRedirect, false, 2731);
        }else {
            // The menu is rebuilt from scratch each time; item id 2 (add more) is added unless the
            // add fragment exists and is visible.
            menu.clear();
            Fragment addFragment = mFragmentManager.findFragmentByTag("FirstEventAddFragment");
            if (addFragment == null || !addFragment.isVisible()) {
                menu.add(0, 2, 0, R.string.add_more).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            return super.onCreateOptionsMenu(menu);
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        if(quickRedirect != null && PatchProxy.isSupport(new Object[]{item}, this, quickRedirect, false, 2732)){
            return (Boolean)PatchProxy.accessDispatch(new Object[]{item}, this, quickRedirect, false, 2732);
        }else {
            switch (item.getItemId()) {
                case 2 :
                    // While the flag is false the tap does nothing beyond passing to super.
                    if (canCommitFragments) {
                        trackEvent("第一次_添加更多");
                        FragmentTransaction transaction = mFragmentManager.a();
                        FirstEventGuideFragment guideFragment = (FirstEventGuideFragment) mFragmentManager.findFragmentByTag("FirstEventGuideFragment");
                        if (guideFragment != null) {
                            transaction.a(guideFragment);
                        }

                        Fragment firstEventFragment = mFragmentManager.findFragmentByTag("FirstEventSentByMomentFragment");
                        if (firstEventFragment != null) {
                            transaction.b(firstEventFragment);
                        }

                        Fragment addFragment = mFragmentManager.findFragmentByTag("FirstEventAddFragment");
                        // A new add form gets from_where 4 only when none exists by tag; otherwise
                        // the existing one is reused.
                        if (addFragment == null) {
                            Bundle args = new Bundle();
                            args.putInt("from_where", 4);
                            addFragment = FirstEventAddFragment.newInstance(args);
                            transaction.a(R.id.rl_fragment_container, addFragment, "FirstEventAddFragment");
                        } else {
                            transaction.c(addFragment);
                        }
                        transaction.b();
                    }
                    break;
            }
            return super.onOptionsItemSelected(item);
        }
	}

	@Override
	public void onBackPressed() {
        if(quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2733)){
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2733);
        }else {
            Fragment addFragment = mFragmentManager.findFragmentByTag("FirstEventAddFragment");
            Fragment momentSentFragment = mFragmentManager.findFragmentByTag("FirstEventSentByMomentFragment");
            // Only a visible add form, with fragment changes allowed, is handled here; every other
            // case uses the default back behaviour.
            if (addFragment != null && addFragment.isVisible() && canCommitFragments) {
                //事件记录页
                FragmentTransaction transaction = mFragmentManager.a();
                if (momentSentFragment != null) {
                    //返回已有的FirstEventSentByMomentFragment
                    transaction.b(addFragment);
                    transaction.c(momentSentFragment);
                    transaction.b();
                } else {
                    //本次展示过导航页时，返回新建的FirstEventSentByMomentFragment
                    if (guideShown) {
                        transaction.b(addFragment);
                        FirstEventSentFragment fragment = FirstEventSentFragment.newInstance(mBabyId);
                        transaction.a(R.id.rl_fragment_container, fragment, "FirstEventSentByMomentFragment");
                        transaction.b();
                    } else {
                        super.onBackPressed();
                    }
                }
            } else {
                super.onBackPressed();
            }
        }
	}
}
