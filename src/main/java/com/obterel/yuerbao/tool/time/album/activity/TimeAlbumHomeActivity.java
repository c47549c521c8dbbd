/*
 * Loads the current baby's info and, based on its jump_type, adds one of three fragments to the
 * album home container, showing loading, empty or retryable error states in an EmptyView
 * meanwhile. Whether a fragment was added is saved across recreation, so a restored activity hides
 * the empty view instead of loading again. A PostEvent closes the activity.
 */
package com.obterel.yuerbao.tool.time.album.activity;

import android.os.Bundle;
import android.view.View;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.model.BabyInfo;
import com.obterel.yuerbao.babymanager.request.BabyInfoRequest;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.time.album.fragment.TimeAlbumCreateFragment;
import com.obterel.yuerbao.tool.time.album.fragment.TimeAlbumHomeFragment;
import com.obterel.yuerbao.tool.time.album.fragment.TimeAlbumImportFragment;
import com.obterel.yuerbao.tool.time.post.event.PostEvent;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.widget.EmptyView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Router(bundleName = "Tool", value = {"yb/time/album_home"})
public class TimeAlbumHomeActivity extends BaseActivity {
    private EmptyView emptyView;
    private boolean fragmentAdded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolResources.Layout.time_activity_album_home);
        setToolbarTitle("");
        emptyView = (EmptyView) findViewById(ToolResources.Id.empty_view);
        // On recreation the saved flag decides; the fragment manager restores an added fragment
        // itself, so the request is skipped and only the empty view is hidden.
        fragmentAdded = savedInstanceState != null && savedInstanceState.getBoolean("fragment_added");
        if (fragmentAdded) {
            emptyView.setVisibility(View.GONE);
        } else {
            loadBabyInfo();
            // The loading state stays until onSuccess hides the view or shows the empty message,
            // or onError shows the retry view.
            emptyView.showLoading();
        }
        EventBus.getDefault().a(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the flag that onCreate reads back, so fragments are not added a second time after
        // recreation.
        outState.putBoolean("fragment_added", fragmentAdded);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().b(this);
    }

    private void loadBabyInfo() {
        // The request uses the id of the baby that BabyManager reports as current.
        executeRequest(new BabyInfoRequest(BabyManager.getInstance().getCurrentBaby().babyId), new NetCallback<BabyInfo>() {
            @Override
            public void onSuccess(BabyInfo result) {
                if (result.isSuccess()) {
                    emptyView.setVisibility(View.GONE);
                    // Only jump_type 1 to 3 adds a fragment; any other value hides the empty view
                    // but leaves the container empty, and fragmentAdded stays false, so a
                    // recreated activity requests again.
                    fragmentAdded = result.jump_type >= 1 && result.jump_type <= 3;
                    if (result.jump_type == 1) { // 相册首页
                        getSupportFragmentManager().a().a(ToolResources.Id.fl_album_home_container,
                                TimeAlbumHomeFragment.newInstance(), "TimeAlbumHomeFragment").c();
                    } else if (result.jump_type == 2) {
                        // For jump_type 2 the image and video counts from the response, for
                        // example img_cnt 5 and video_cnt 1, are passed into the create fragment.
                        getSupportFragmentManager().a().a(ToolResources.Id.fl_album_home_container,
                                TimeAlbumCreateFragment.newInstance(result.img_cnt, result.video_cnt), "TimeAlbumCreateFragment").c();
                    } else if (result.jump_type == 3) { // 相册导入页
                        getSupportFragmentManager().a().a(ToolResources.Id.fl_album_home_container,
                                TimeAlbumImportFragment.newInstance(), "TimeAlbumImportFragment").c();
                    }
                } else {
                    // A failed result shows the no-data message instead of a fragment.
                    emptyView.showEmpty(getString(ToolResources.Strings.yb_no_data), -1, null);
                }
            }

            @Override
            public void onError(Exception e) {
                // Clicking the error view runs loadBabyInfo again; the loading state is not shown
                // again on retry.
                emptyView.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadBabyInfo();
                    }
                });
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PostEvent event) {
        // Any PostEvent closes this screen unless it is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }

}
