/*
 * Pages one YuerHeaderFragment per baby info entry, held in a list the adapter owns. setBabyList
 * copies a new list in and notifies. Because getItemPosition answers POSITION_NONE, every page is
 * then re-instantiated. instantiateItem pushes the current entry into the fragment even when
 * FragmentPagerAdapter reuses an existing fragment instead of calling getItem.
 */
package com.valsaro.minebex.forum.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.valsaro.minebex.forum.home.fragment.YuerHeaderFragment;
import com.valsaro.minebex.forum.home.model.YuerBabyInfo;

import java.util.ArrayList;
import java.util.List;

public class YuerHeaderPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<YuerBabyInfo> babyInfoList = new ArrayList<>();

    public YuerHeaderPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return YuerHeaderFragment.newInstance(babyInfoList.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        YuerHeaderFragment fragment = (YuerHeaderFragment) super.instantiateItem(container, position);
        fragment.setBabyInfo(babyInfoList.get(position));
        return fragment;
    }

    @Override
    public int getCount() {
        return babyInfoList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // 对baby info信息有变化的时候，刷新数据
        return POSITION_NONE;
    }

    public void setBabyList(List<YuerBabyInfo> babyInfoList) {
        // A null list is ignored and the current pages stay.
        if (babyInfoList != null) {
            this.babyInfoList.clear();
            this.babyInfoList.addAll(babyInfoList);
            notifyDataSetChanged();
        }
    }

    public YuerBabyInfo getBabyInfo(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getCount() - 1.
        return babyInfoList.get(index);
    }
}
