/*
 * Shows the album details fragment full screen and hands it the launch extras unchanged; two
 * routes open it, one for album details and one for choosing images. On a new intent it only asks
 * the existing fragment to refresh.
 */
package com.obterel.yuerbao.time.album.activity;

import android.content.Intent;
import android.os.Bundle;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.time.album.fragment.TimeAlbumDetailsFragment;
import com.obterel.yuerbao.tool.R;
import com.valsaro.android.base.activity.SwipeBackActivity;

@Router(bundleName = "Tool", value = {"yb/time/album_details", "yb/time/choose_image"})
public class TimeAlbumDetailsActivity extends SwipeBackActivity {

    TimeAlbumDetailsFragment detailsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_activity_pick_photo);
        // A recreated activity finds its restored fragment by tag, so a second fragment is not
        // added on top of it.
        detailsFragment = (TimeAlbumDetailsFragment) getSupportFragmentManager().findFragmentByTag("TimeAlbumDetailsFragment");
        if (detailsFragment == null) {
            detailsFragment = TimeAlbumDetailsFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(com.valsaro.android.image.R.id.fragment_container, detailsFragment, "TimeAlbumDetailsFragment").commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (detailsFragment != null) {
            detailsFragment.refreshIfVisible();
        }
    }
}
