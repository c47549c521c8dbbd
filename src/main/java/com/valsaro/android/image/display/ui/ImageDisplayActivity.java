/*
 * Shows a full-screen, swipeable viewer for one or more images passed in the launching intent, one
 * ViewPagerFragment per page. onCreate reads the extras into the imagePaths, startIndex,
 * singlePath and showNumber fields, then builds the pager. The inner adapter and the page listener
 * both read imagePaths, so the list has to be settled before setAdapter is called. Either a
 * "current/total" counter or a dot indicator is shown under the pager, never both, and the pager
 * finally jumps to startIndex.
 */
package com.valsaro.android.image.display.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valsaro.android.analyse.superclass.BaseAnalyseActivity;
import com.valsaro.android.base.activity.StatusBarUtil;
import com.valsaro.android.image.R;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.viewpagerindicator.CirclePageIndicator;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;

public class ImageDisplayActivity extends BaseAnalyseActivity {

    public static ChangeQuickRedirect changeRedirect;// used to apply robust patch
    private ViewPager viewPager;

    private List<String> imagePaths = null;
    private int startIndex = 0;
    private String singlePath = null;
    private boolean showNumber = false;
    private TextView numberText;
    private CirclePageIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When changeRedirect is set and PatchProxy reports support for this method's id, the call
        // goes to PatchProxy and the body below does not run. The same guard, each with its own
        // id, opens every non-empty method in this file.
        if (changeRedirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeRedirect, false, 6753)) {
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, changeRedirect, false, 6753);
        } else {
            super.onCreate(savedInstanceState);

            StatusBarUtil.setStatusBarColor(this, Color.BLACK);
            setContentView(R.layout.image_activity_display_image);

            // Four extras are read: a list of paths, a start index defaulting to 0, a single path,
            // and whether to show the counter. The list takes priority over the single path.
            imagePaths = getIntent().getStringArrayListExtra("com.valsaro.android.InputPaths");
            startIndex = getIntent().getIntExtra("com.valsaro.android.InputIndex", 0);
            singlePath = getIntent().getStringExtra("com.valsaro.android.InputPath");
            showNumber = getIntent().getBooleanExtra("com.valsaro.android.Number", false);
            // A single path is used only when the list is missing or empty. It becomes a one-item
            // list, and startIndex is reset to 0 so it cannot point past that one page.
            if ((imagePaths == null || imagePaths.isEmpty()) && !TextUtils.isEmpty(singlePath)) {
                imagePaths = new ArrayList<String>();
                imagePaths.add(singlePath);
                startIndex = 0;
            } else if ((imagePaths == null || imagePaths.isEmpty()) && TextUtils.isEmpty(singlePath)) {
                // empty data
                finish();
                ToastUtils.showShortToast("图片读取异常");
                // With neither a list nor a single path there is nothing to page through.
                // Returning here skips all view and adapter setup.
                return;
            }

            // The adapter reads imagePaths on demand, so it sees the list finalised above.
            ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager());
            viewPager = (ViewPager) findViewById(R.id.display_viewpager);
            indicator = (CirclePageIndicator) findViewById(R.id.indicator);
            numberText = (TextView) findViewById(R.id.tv_num);
            viewPager.setAdapter(adapter);
            // The counter is 1-based. For example, startIndex 2 with 5 paths shows "3/5". The dot
            // indicator is hidden in this mode.
            if (showNumber) {
                numberText.setText((startIndex + 1) + "/" + imagePaths.size());
                numberText.setVisibility(View.VISIBLE);
                indicator.setVisibility(View.GONE);
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    public static ChangeQuickRedirect changeRedirect;

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        if (changeRedirect != null && PatchProxy.isSupport(new Object[]{position}, this, changeRedirect, false, 6750)) {
                            PatchProxy.accessDispatchVoid(new Object[]{position}, this, changeRedirect, false, 6750);
                        } else {
                            // Keeps the counter in step with swiping. Selecting position 0 of 5
                            // shows "1/5".
                            numberText.setText((position + 1) + "/" + imagePaths.size());
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            } else {
                numberText.setVisibility(View.GONE);
                // A single page gets no dots. The indicator is still bound to the pager in both
                // cases.
                if (imagePaths.size() == 1) {
                    indicator.setVisibility(View.GONE);
                } else {
                    indicator.setVisibility(View.VISIBLE);
                }
                indicator.setViewPager(viewPager);
            }
            // Called after the adapter and listener are attached, so the indicator or the counter
            // listener sees the move to startIndex.
            viewPager.setCurrentItem(startIndex);
        }
    }

    /**
     * Builds one ViewPagerFragment per entry of imagePaths. Because it extends
     * FragmentStatePagerAdapter, fragments for pages far from the current one can be destroyed and
     * later rebuilt through getItem.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public static ChangeQuickRedirect changeRedirect;

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (changeRedirect != null && PatchProxy.isSupport(new Object[]{position}, this, changeRedirect, false, 6751)) {
                return (Fragment) PatchProxy.accessDispatch(new Object[]{position}, this, changeRedirect, false, 6751);
            } else {
                // The DisableSave extra is read from the intent each time a page is built,
                // defaulting to false, so saving is allowed unless the caller turns it off.
                return ViewPagerFragment.newInstance(imagePaths.get(position), getIntent()
                        .getBooleanExtra("com.valsaro.android.DisableSave", false));
            }
        }

        @Override
        public int getCount() {
            if (changeRedirect != null && PatchProxy.isSupport(new Object[0], this, changeRedirect, false, 6752)) {
                return ((Integer) PatchProxy.accessDispatch(new Object[0], this, changeRedirect, false, 6752)).intValue();
            } else {
                // The page count always equals the number of paths, which is at least 1 once
                // onCreate gets past its empty check.
                return imagePaths.size();
            }
        }
    }
}
