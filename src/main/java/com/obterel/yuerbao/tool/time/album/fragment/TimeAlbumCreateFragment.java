/*
 * Runs a timed progress display for album creation, then shows the finished state and sends the
 * creation request. onCreateView inflates the layout and calls bindViews, which fills in the photo
 * and video counts taken from the arguments set by newInstance. It then calls updateProgress once.
 * Each call to updateProgress draws the current percentage and posts one delayed tick to
 * progressHandler, and each tick raises progress and calls updateProgress again, so the two form a
 * loop. When progress passes 100, finishCreation switches the UI to the done state and sends a
 * TimeAlbumCreateRequest; the browse button then replaces this page with TimeAlbumHomeFragment.
 */
package com.obterel.yuerbao.tool.time.album.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.time.album.model.TimeAlbumHomeResult;
import com.obterel.yuerbao.tool.time.album.request.TimeAlbumCreateRequest;
import com.obterel.yuerbao.tool.time.album.widget.AlbumCreateProgressView;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.NetCallback;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.obterel.yuerbao.babymanager.BabyManager;

/**
 * 生成相册页面
 */
@PageName(value = "生成相册")
public class TimeAlbumCreateFragment extends BaseFragment {

    /**
     * Every method below starts with the same guard: when this field is set and
     * PatchProxy.isSupport accepts the call, the call goes to PatchProxy.accessDispatch and the
     * method body is skipped. While the field is null, the bodies run as written.
     */
    public static ChangeQuickRedirect patchRedirect;
    private AlbumCreateProgressView progressView; // 生成进度条
    private TextView progressText; //生成进度文字显示
    private TextView stateText; // 状态文字
    private LottieAnimationView animationView; // Lottie动画
    private TextView browserButton; // 生成完成后查看按钮
    /**
     * Percentage shown on screen, starting at 0 and rising by one on each tick; the tick that
     * takes it to 101 ends the progress loop.
     */
    private int progress; // 进度
    private final int tickMessage = 1;
    /**
     * Milliseconds between ticks: 0 to 100 is drawn over 100 ticks, and tick 101 finishes, so the
     * whole run takes about 101 × 50 ms, a little over 5 seconds, plus any message-queue delay.
     */
    private final long tickDelay = 50;

    /**
     * Stores both counts under "photo_count" and "video_count", the keys bindViews reads back to
     * label the page.
     */
    public static Fragment newInstance(int photoCount, int videoCount) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(photoCount), new Integer(videoCount)}, null, patchRedirect, true, 2392)) {
            return (Fragment) PatchProxy.accessDispatch(new Object[]{new Integer(photoCount), new Integer(videoCount)}, null, patchRedirect, true, 2392);
        }
        TimeAlbumCreateFragment fragment = new TimeAlbumCreateFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("photo_count", photoCount);
        bundle.putInt("video_count", videoCount);
        bundle.putString("analyse_target", "yb/time/album_home");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{inflater, container, savedInstanceState}, this, patchRedirect, false, 2393)) {
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, container, savedInstanceState}, this, patchRedirect, false, 2393);
        }
        View view = inflater.inflate(R.layout.time_fragment_create_album, container, false);
        ((com.valsaro.android.base.activity.BaseActivity) getActivity()).setTitleText(R.string.time_creating_album);
        setHasOptionsMenu(false);
        bindViews(view);
        // Draws 0% and posts the first tick, which starts the self-repeating progress loop.
        updateProgress();
        return view;
    }

    private void bindViews(View view) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{view}, this, patchRedirect, false, 2394)) {
            PatchProxy.accessDispatchVoid(new Object[]{view}, this, patchRedirect, false, 2394);
            return;
        }
        progressView = (AlbumCreateProgressView) view.findViewById(R.id.rpb_create_album);
        progressText = (TextView) view.findViewById(R.id.tv_create_album_progress);
        stateText = (TextView) view.findViewById(R.id.tv_create_album_progress_state);
        animationView = (LottieAnimationView) view.findViewById(R.id.lav_animation);
        final TextView photoCount = (TextView) view.findViewById(R.id.album_photo_count);
        final TextView videoCount = (TextView) view.findViewById(R.id.album_video_count);
        Bundle bundle = getArguments();
        // Without arguments the two count views keep whatever text the layout gives them.
        if (bundle != null) {
            photoCount.setText(getString(R.string.time_album_photo_count, bundle.getInt("photo_count")));
            videoCount.setText(getString(R.string.time_album_video_count, bundle.getInt("video_count")));
        }
        browserButton = (TextView) view.findViewById(R.id.btn_create_album_browser);
        // This button is made visible only in finishCreation, so it can only be clicked after the
        // progress loop has ended.
        browserButton.setOnClickListener(new View.OnClickListener() {

            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void onClick(View v) {
                if (patchRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, patchRedirect, false, 2390)) {
                    PatchProxy.accessDispatchVoid(new Object[]{v}, this, patchRedirect, false, 2390);
                    return;
                }
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // Reuses a home fragment already registered under this tag, if there is one,
                // rather than creating a second instance.
                TimeAlbumHomeFragment fragment = (TimeAlbumHomeFragment) fm.findFragmentByTag("TimeAlbumHomeFragment");
                if (fragment == null) {
                    fragment = TimeAlbumHomeFragment.newInstance();
                }
                // Replace swaps out whatever sits in that container and registers the home
                // fragment under the same tag, so the lookup above finds it next time. No
                // back-stack entry is added.
                fm.beginTransaction()
                        .replace(R.id.fl_album_home_container, fragment, "TimeAlbumHomeFragment")
                        .commit();
            }
        });

    }

    @Override
    public void onDestroyView() {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2395)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 2395);
            return;
        }
        super.onDestroyView();
        // Drops any pending tick. Without this, a queued tick could call updateProgress or
        // finishCreation after the views are gone.
        progressHandler.removeMessages(tickMessage);
    }

    /**
     * Posts exactly one follow-up tick on each call, so at most one tick is pending at a time
     * while the loop runs.
     */
    private void updateProgress() {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2396)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 2396);
            return;
        }
        progressText.setText(getString(R.string.yb_percentage, progress));
        progressView.setProgress(progress);
        progressHandler.sendEmptyMessageDelayed(tickMessage, tickDelay);

    }

    /**
     * Built without an explicit Looper, so it runs its messages on the thread that constructs the
     * fragment; that is where the view updates below happen.
     */
    private Handler progressHandler = new Handler(new Handler.Callback() {

        public static ChangeQuickRedirect patchRedirect;

        @Override
        public boolean handleMessage(Message msg) {
            if (patchRedirect != null && PatchProxy.isSupport(new Object[]{msg}, this, patchRedirect, false, 2391)) {
                return (Boolean) PatchProxy.accessDispatch(new Object[]{msg}, this, patchRedirect, false, 2391);
            }
            if (msg.what == tickMessage) {
                // Example: if progress is 100, the tick makes it 101, which is greater than 100,
                // so finishCreation runs and no further tick is posted. If progress is 99, it
                // becomes 100, the screen shows 100%, and one more tick is scheduled.
                progress++;
                if (progress > 100) {
                    finishCreation();
                } else {
                    updateProgress();
                }
            }
            // Returning false lets Handler go on to its own handleMessage, which a plain Handler
            // leaves empty.
            return false;
        }
    });


    /**
     * Runs once the progress display passes 100. It shows the browse button and the animation,
     * changes the title and hint to the success text, and hides the percentage.
     */
    private void finishCreation() {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2397)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 2397);
            return;
        }
        browserButton.setVisibility(View.VISIBLE);
        ((com.valsaro.android.base.activity.BaseActivity) getActivity()).setTitleText(R.string.time_create_album_success);
        stateText.setText(R.string.time_create_album_success_hint);
        progressText.setVisibility(View.GONE);
        animationView.setVisibility(View.VISIBLE);
        // Sends the request for the current baby's id. All three callbacks are empty, so neither
        // success nor failure changes what the page shows.
        new TimeAlbumCreateRequest(BabyManager.getInstance().getCurrentBaby().babyId).setCallback(new NetCallback<TimeAlbumHomeResult>() {
            @Override
            public void onSuccess(TimeAlbumHomeResult result) {
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onComplete() {
            }
        }).execute();
    }
}
