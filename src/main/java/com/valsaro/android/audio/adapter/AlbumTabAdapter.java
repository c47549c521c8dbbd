/*
 * Supplies one pager page per AlbumTag, with the tag name as the page title. A tag named exactly
 * "推荐" gets the recommendation fragment, and every other tag gets an AlbumListFragment built from
 * the tag's mId. A null tag list is replaced with an empty one, giving zero pages.
 */
package com.valsaro.android.audio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.valsaro.android.analyse.AnalysePagerAdapter;
import com.valsaro.android.audio.fragment.AlbumListFragment;
import com.valsaro.android.audio.fragment.AlbumListRecFragment;
import com.valsaro.android.audio.model.AlbumTag;

import java.util.ArrayList;
import java.util.List;

public class AlbumTabAdapter extends AnalysePagerAdapter {

    private List<AlbumTag> tags;

    public AlbumTabAdapter(FragmentManager fm, List<AlbumTag> tags) {
        super(fm);
        this.tags = tags;

        // Replacing null here means getCount, getItem and getPageTitle never have to check the
        // list for null.
        if (this.tags == null) {
            this.tags = new ArrayList<>();
        }
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<AlbumTag> getTags() {
        return tags;
    }

    @Override
    public Fragment getItem(int position) {
        // Matches on the display name, so renaming that tag would send it to AlbumListFragment
        // instead.
        if(TextUtils.equals("推荐", tags.get(position).mName)) {
            return AlbumListRecFragment.newInstance();
        }else {
            return AlbumListFragment.newInstance(tags.get(position).mId);
        }
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tags.get(position).mName;
    }
}
