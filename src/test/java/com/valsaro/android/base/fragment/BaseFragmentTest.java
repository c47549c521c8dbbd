package com.valsaro.android.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.obterel.yuerbao.tool.search.fragment.SearchResultFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** A BaseFragment with pages of its own keeps them when it comes back from the back stack. */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    @Test
    public void pagesOfAFragmentBackFromTheBackStackAreKept() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        // The search result page with its one tab, as the search shows it.
        Bundle args = new Bundle();
        args.putString("from_source", "wiki");
        args.putString("keyword", "辅食");
        args.putStringArray("tabs", new String[]{"wiki"});
        Fragment result = Fragment.instantiate(activity, SearchResultFragment.class.getName(), args);
        fm.beginTransaction().add(android.R.id.content, result).commit();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = result.getChildFragmentManager().getFragments().get(0);

        // Another page takes its place on the back stack (its view goes, it stays), and back brings it again.
        fm.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        fm.popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(page), result.getChildFragmentManager().getFragments());
        assertNotNull(page.getView().getParent());
    }
}
