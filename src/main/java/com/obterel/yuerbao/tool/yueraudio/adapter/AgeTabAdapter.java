/*
 * Supplies one YuerAudioFragment page and one tab icon per age item. setData replaces the whole
 * tab list, records which tab index and which audio id should start selected, and then calls
 * notifyDataSetChanged. getItem passes that audio id only to the page at the selected tab index,
 * and 0 to every other page. The callback is attached to each page when the page is built, so
 * setCallback has to run before pages are created.
 */
package com.obterel.yuerbao.tool.yueraudio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obterel.yuerbao.tool.yueraudio.fragment.YuerAudioFragment;
import com.obterel.yuerbao.tool.yueraudio.model.AgeItem;
import com.obterel.yuerbao.tool.yueraudio.wiget.PictureItem;
import com.obterel.yuerbao.tool.yueraudio.wiget.PictureTextTabLayout;
import com.valsaro.android.analyse.AnalysePagerAdapter;
import com.valsaro.android.utils.AndroidUtils;

import java.util.ArrayList;

public class AgeTabAdapter extends AnalysePagerAdapter implements PictureTextTabLayout.PictureProvider {

    private ArrayList<AgeItem> ageItems;
    private int selectedAudioId;
    private int iconSize;
    private int selectedTab;
    private YuerAudioFragment.PlayerCallback callback;

    public AgeTabAdapter(FragmentManager fm) {
        super(fm);
        ageItems = new ArrayList<>(0);
        // Converted to pixels once and used for both the width and the height of every tab icon.
        iconSize = AndroidUtils.dp2px(30.0F);
    }

    @Override
    public Fragment getItem(int position) {
        // For example, with selectedTab 2 and selectedAudioId 57, page 2 is built with 57, and
        // pages 0 and 1 are built with 0.
        YuerAudioFragment fragment = YuerAudioFragment.newInstance(ageItems.get(position).ageKey,
                selectedTab == position ? selectedAudioId : 0);
        fragment.addRequest(callback);
        return fragment;
    }

    public void setData(int selectTabIdx, ArrayList<AgeItem> ageItems, int selectedIdx) {
        // Copies into the adapter's own list, so later changes to the caller's list do not change
        // the tabs.
        this.ageItems.clear();
        this.ageItems.addAll(ageItems);
        this.selectedAudioId = selectedIdx;
        this.selectedTab = selectTabIdx;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ageItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Gives an empty title when no tabs are loaded, instead of indexing an empty list.
        return ageItems.isEmpty() ? "" : ageItems.get(position).ageName;
    }

    @Override
    public PictureItem getPictureItem(int position) {
        PictureItem pictureItem = new PictureItem();
        pictureItem.height = iconSize;
        pictureItem.width = iconSize;
        pictureItem.url = ageItems.get(position).ageIcon;
        return pictureItem;
    }

    public void setCallback(YuerAudioFragment.PlayerCallback callback) {
        this.callback = callback;
    }
}
