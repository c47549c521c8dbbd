/*
 * Hosts the media picker screen in a single fragment container and passes the launching intent's
 * extras to the fragment as its arguments.
 */
package com.valsaro.android.image.pick;

import android.os.Bundle;

import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.image.R;

@Router(bundleName = "ImageSdk", value = {"yb/base/pick"}, isPublic = false)
public class MediaPickActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_activity_pick_photo);
        // After recreation the fragment manager has already restored the fragment under this tag,
        // so a new one is added only when none is found.
        MediaPickFragment fragment = (MediaPickFragment) getSupportFragmentManager()
                .findFragmentByTag("MediaPickFragment");
        if (fragment == null) {
            fragment = MediaPickFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "MediaPickFragment").commitAllowingStateLoss();
        }
    }
}
