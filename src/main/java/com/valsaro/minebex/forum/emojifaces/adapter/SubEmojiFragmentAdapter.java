/*
 * Holds the sub-emoji fragments in insertion order and serves them to a ViewPager by index. Add
 * fragments with addFragment before the pager reads getCount. Any later additions need
 * notifyDataSetChanged before the pager shows them.
 */
package com.valsaro.minebex.forum.emojifaces.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.valsaro.android.analyse.AnalysePagerAdapter;
import com.valsaro.minebex.forum.emojifaces.SubEmojiFragment;

import java.util.ArrayList;
import java.util.List;

public class SubEmojiFragmentAdapter extends AnalysePagerAdapter {

    private List<SubEmojiFragment> fragments;

    public SubEmojiFragmentAdapter(FragmentManager fm) {
        super(fm);

        fragments = new ArrayList<>();
    }

    public void addFragment(SubEmojiFragment fragment){
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
