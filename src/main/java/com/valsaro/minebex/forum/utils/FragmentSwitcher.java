/*
 * Shows one fragment at a time in R.id.ll_main, keyed by a tag that is also the fragment's class
 * name, and reports page changes to AnalyseAgent.
 */
package com.valsaro.minebex.forum.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.minebex.common.analyse.AnalyseAgent;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.forum.R;

public class FragmentSwitcher {
    private FragmentManager fragmentManager;
    private String currentTag;

    public FragmentSwitcher(FragmentActivity activity) {
        fragmentManager = activity.getSupportFragmentManager();
    }

    public void switchFragment(String tag, Bundle arguments) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            // Tags must be fully qualified Fragment class names. arguments reach only a newly
            // created fragment, not one found by tag.
            fragment = Fragment.instantiate(AndroidUtils.getAppContext(), tag, arguments);
        }
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.replace(R.id.ll_main, fragment, tag);

        // Skipped on the first switch and when the same tag is shown again. "a.b.HomeFragment" is
        // reported as "HomeFragment".
        if (currentTag != null && !TextUtils.equals(currentTag, tag)) {
            AnalyseAgent.peekInstance().pageEnd(currentTag.substring(currentTag.lastIndexOf(".") + 1));
            AnalyseAgent.peekInstance().pageStart(tag.substring(tag.lastIndexOf(".") + 1));
        }
        currentTag = tag;

        trans.commit();
        // Runs the commit now, so the fragment is attached when this method returns.
        fragmentManager.executePendingTransactions();
    }
}
