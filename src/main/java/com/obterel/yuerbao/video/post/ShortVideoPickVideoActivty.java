/*
 * Hosts the short video pick screen: a three-page pager under a tab strip, covering album picking,
 * camera capture and the baby's recorded videos, and opening on the camera page. Page changes
 * restyle the tabs, set a bottom margin on the shown page and send an analytics event. A local
 * broadcast reports recording state, and while recording the pager is locked and the tab bar
 * hidden. The receiver is registered in onCreate and unregistered in onDestroy, and the camera
 * fragment reference set by the adapter lets back presses reach the camera first.
 */
package com.obterel.yuerbao.video.post;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.widget.NoScrollViewPager;
import com.valsaro.android.analyse.AnalysePagerAdapter;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.cameraview.capture.CameraCaptureFragment;
import com.valsaro.android.image.pick.MediaPickFragment;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.forum.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

@Router(bundleName = "Forum", value = "yb/video/pick_video")
@AnalysePage(pageName = "小视频视频选择页")
public class ShortVideoPickVideoActivty extends BaseActivity {
    private NoScrollViewPager viewPager;
    private SmartTabLayout tabLayout;
    private CameraCaptureFragment cameraFragment;//记录相机fragment的引用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(AndroidUtils.getAppContext()).registerReceiver(recordStateReceiver, new IntentFilter("com.obterel.yuerbao.shortvideo_record_state_change"));
        setContentView(R.layout.video_activity_media_select);

        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        viewPager.setCanScroll(true);
        tabLayout = (SmartTabLayout) findViewById(R.id.tabs);
        // A limit of 3 covers both neighbours of any of the 3 pages, so every page, the camera
        // included, stays attached and keeps its state while switching.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new PickPagerAdapter(getSupportFragmentManager()));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The camera page gets white tabs and a transparent bar so the page under it shows
                // through; the other pages get muted tabs with the selected one recolored and a
                // white bar.
                if (position == 1) {
                    //相机
                    tabLayout.setSelectedIndicatorColors(Color.WHITE);
                    ((TextView) tabLayout.getTabAt(0)).setTextColor(Color.parseColor("#B3FFFFFF"));
                    ((TextView) tabLayout.getTabAt(1)).setTextColor(Color.parseColor("#FFFFFF"));
                    ((TextView) tabLayout.getTabAt(2)).setTextColor(Color.parseColor("#B3FFFFFF"));
                    ((View)tabLayout.getParent()).setBackgroundColor(Color.TRANSPARENT);
                    analyse("小视频发布拍摄");
                } else {
                    tabLayout.setSelectedIndicatorColors(Color.parseColor("#ff6d84"));
                    ((TextView) tabLayout.getTabAt(0)).setTextColor(Color.parseColor("#b33d3d3d"));
                    ((TextView) tabLayout.getTabAt(1)).setTextColor(Color.parseColor("#b33d3d3d"));
                    ((TextView) tabLayout.getTabAt(2)).setTextColor(Color.parseColor("#b33d3d3d"));
                    ((TextView) tabLayout.getTabAt(position)).setTextColor(Color.parseColor("#3d3d3d"));
                    ((View)tabLayout.getParent()).setBackgroundColor(Color.WHITE);
                    // Looks the page fragment up by the tag built from the pager id and position;
                    // it may be absent or have no view yet, hence the null checks.
                    Fragment f = getSupportFragmentManager().findFragmentByTag(AndroidUtils.getSwitcherTag(R.id.view_pager, position));
                    if (f != null && f.getView() != null){
                        // Sets a 42dp bottom margin on the album page's bottom sheet or the
                        // baby-record page's list; a missing view or non-FrameLayout params throws
                        // here and is only logged, leaving the layout unchanged.
                        try{
                            if (position == 0) {
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) f.getView().findViewById(R.id.bottomsheet).getLayoutParams();
                                lp.bottomMargin = AndroidUtils.dp2px(42);
                            }else{
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) f.getView().findViewById(R.id.prt_recycler).getLayoutParams();
                                lp.bottomMargin = AndroidUtils.dp2px(42);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                    // Only positions 0 and 2 reach this branch, so the else case is the album
                    // page.
                    if (position == 2){
                        analyse("小视频发布宝宝记录");
                    } else {
                        analyse("小视频发布本地上传");
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.setViewPager(viewPager);

        viewPager.setCurrentItem(1);
        // Posted so it runs after layout, when tab positions are known; the margin moves the strip
        // so the middle tab's centre sits at the screen centre. E.g. screen 1080px, tab left 300
        // and width 160: centre 380, margin 540 - 380 = 160.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                View tabView = tabLayout.getTabAt(1);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tabLayout.getLayoutParams();
                layoutParams .leftMargin = AndroidUtils.getScreenWidth(AndroidUtils.getAppContext()) / 2 - (tabView.getLeft() + tabView.getWidth() / 2);

                tabLayout.requestLayout();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(AndroidUtils.getAppContext()).unregisterReceiver(recordStateReceiver);
    }

    /**
     * Supplies the three pages; titles and getCount must stay in step with the positions handled
     * in getItem.
     */
    class PickPagerAdapter extends AnalysePagerAdapter {

        public PickPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        String[] titles = {"相册", "拍摄", "宝宝记录"};

        @Override
        public Fragment getItem(int pos) {
            Fragment fragment;
            if (pos == 0) {
                //相册
                Bundle bundle = new Bundle();
                // The picker runs in short video mode with its own camera entry off, since the
                // camera is the next tab.
                bundle.putInt("com.valsaro.android.pick_type", 1);
                bundle.putBoolean("com.valsaro.android.shortvideo_pick", true);
                bundle.putBoolean("com.valsaro.android.useCamera", false);
                fragment = MediaPickFragment.newInstance(bundle);
            } else if (pos == 1) {
                // Reuses a camera fragment already held by the fragment manager under this tag,
                // else builds one from the launching intent's extras, which carry the
                // capture_config set by ShortVideoPostHelper; either way the field is set, which
                // onBackPressed relies on.
                cameraFragment = (CameraCaptureFragment) getSupportFragmentManager().findFragmentByTag("CameraCaptureFragment");
                if (cameraFragment == null) {
                    boolean hasBaby = BabyManager.getInstance().getDefaultBaby() != null;
                    cameraFragment = CameraCaptureFragment.createFromBundle(getIntent().getExtras(), hasBaby);
                }
                fragment = cameraFragment;
            } else {
                //宝宝记录
                Bundle args = new Bundle();
                // A picker over the current baby's album, created by class name; maxCount 1 limits
                // it to one video even with multiSelect on.
                args.putBoolean("com.valsaro.android.multiSelect", true);
                args.putInt("com.valsaro.android.maxCount", 1);
                args.putBoolean("com.valsaro.android.shortvideo_pick", true);
                args.putString("com.valsaro.android.title", "宝宝所有视频");
                args.putLong("com.valsaro.android.bid", BabyManager.getInstance().getCurrentBaby().bid);
                args.putInt("type", 2);
                fragment = Fragment.instantiate(AndroidUtils.getAppContext(), "com.obterel.yuerbao.time.album.fragment.TimeAlbumDetailsFragment", args);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    private BroadcastReceiver recordStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("com.obterel.yuerbao.shortvideo_record_state_change", intent.getAction())) {
                // State 1 means recording; any other value, or a missing extra read as 0, counts
                // as stopped.
                boolean isRecording = intent.getIntExtra("state", 0) == 1;
                // While recording, swiping is off and the tab bar is gone, so the page cannot
                // change until recording stops.
                if (isRecording) {
                    viewPager.setCanScroll(false);
                    ((View)tabLayout.getParent()).setVisibility(View.GONE);
                } else {
                    viewPager.setCanScroll(true);
                    ((View)tabLayout.getParent()).setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        //拍摄页的相机fragment已处理返回键时不退出
        if (viewPager.getCurrentItem() == 1 && cameraFragment != null && cameraFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

}
