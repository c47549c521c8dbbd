/*
 * Asks the server about the current baby, then adds one of three album fragments according to the
 * returned jump_type. An EmptyView covers the container while loading, and it shows either an
 * error with a retry or an empty message. The page also listens on EventBus and closes itself when
 * a MomentListEvent is posted.
 */
package com.obterel.yuerbao.time.album.activity;

import android.os.Bundle;
import android.view.View;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.model.BabyInfo;
import com.obterel.yuerbao.babymanager.request.BabyInfoRequest;
import com.obterel.yuerbao.time.album.fragment.TimeAlbumCreateFragment;
import com.obterel.yuerbao.time.album.fragment.TimeAlbumHomeFragment;
import com.obterel.yuerbao.time.album.fragment.TimeAlbumImportFragment;
import com.obterel.yuerbao.time.post.event.MomentListEvent;
import com.obterel.yuerbao.tool.R;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.widget.EmptyView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Router(bundleName = "Tool", value = {"yb/time/album_home"})
public class TimeAlbumHomeActivity extends SwipeBackActivity {

    private EmptyView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_activity_album_home);
        setCenterTitle("");
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        // A page made again gets back the fragment that the first load added.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_album_home_container) != null) {
            emptyView.setVisibility(View.GONE);
        } else {
            loadBabyStatus();
            emptyView.showLoading();
        }
        // Registered for the whole life of the page and paired with the unregister in onDestroy,
        // so the bus holds no reference to the page once it is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadBabyStatus() {
        // The current baby must be non-null here, since its babyId is read directly.
        BabyInfoRequest request = new BabyInfoRequest(BabyManager.getInstance().getCurrentBaby().babyId);
        request.setCallback(new ResultCallback<BabyInfo>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(BabyInfo baby) {
                // The reply may arrive after the page is destroyed; nothing is shown in that case.
                if (AndroidUtils.isActivityDestroyed(TimeAlbumHomeActivity.this)) {
                    return;
                }
                if (baby.isSuccess()) {
                    emptyView.setVisibility(View.GONE);
                    // jump_type 1 adds the album home fragment, 2 adds the create fragment with
                    // the baby's image and video counts, and 3 adds the import fragment. Any other
                    // value hides the loader and adds nothing, which leaves the container blank.
                    // commitAllowingStateLoss lets the add go through even if the reply arrives
                    // after the state was saved.
                    if (baby.jump_type == 1) {
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.fl_album_home_container, TimeAlbumHomeFragment.newInstance(), "TimeAlbumHomeFragment")
                                .commitAllowingStateLoss();
                    } else if (baby.jump_type == 2) {
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.fl_album_home_container, TimeAlbumCreateFragment.newInstance(baby.img_cnt, baby.video_cnt), "TimeAlbumCreateFragment")
                                .commitAllowingStateLoss();
                    } else if (baby.jump_type == 3) {
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.fl_album_home_container, TimeAlbumImportFragment.newInstance(), "TimeAlbumImportFragment")
                                .commitAllowingStateLoss();
                    }
                } else {
                    emptyView.showEmptyText(R.string.load_empty, 0);
                }
            }

            @Override
            public void onError(Exception e) {
                // Tapping the error view sends the whole request again.
                emptyView.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadBabyStatus();
                    }
                });
            }
        });
        addRequestToQueue(request);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentListEvent event) {
        if (AndroidUtils.isActivityDestroyed(this)) {
            return;
        }
        finish();
    }
}
