/*
 * Shows a bottom dialog that loads a music list into MusicListAdapter and lets the user set the
 * background-music and original-sound volumes with two seek bars. Volumes are read from
 * preferences in onCreate, shown as 0–100 on the bars, kept as 0–1 floats by onProgressChanged,
 * and written back in onDestroyView. Picks from the adapter or from a MusicSelectedEvent go to the
 * listener passed to setSelectListener and reset both bars to full. The fragment is on EventBus
 * from onCreateView to onDestroyView, and the list request starts through the empty view's
 * fetching listener.
 */
package com.valsaro.android.cameraview.music.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.valsaro.android.base.fragment.BaseDialogFragment;
import com.valsaro.android.cameraview.R;
import com.valsaro.android.cameraview.music.adapter.MusicListAdapter;
import com.valsaro.android.cameraview.music.event.MusicSelectedEvent;
import com.valsaro.android.cameraview.music.model.ShortVideoMusicListResult;
import com.valsaro.android.cameraview.music.request.MusicListRequest;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.videosdk.edit.video.model.ShortVideoMusic;
import com.valsaro.android.widget.DividerItemDecoration;
import com.valsaro.android.widget.EmptyView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicChooseFragment extends BaseDialogFragment implements View.OnClickListener,
        OnSeekBarChangeListener, MusicListAdapter.OnMusicSelectedListener {

    private RecyclerView musicList;
    private EmptyView emptyView;
    private MusicListAdapter mixAdapter;
    private MusicListRequest musicRequest;
    private ShortVideoMusic selectedMusic;
    private SeekBar musicWeightBar;
    private SeekBar originWeightBar;
    /**
     * Optional outside listeners; only progress changes are forwarded to them, never touch start
     * or stop.
     */
    private OnSeekBarChangeListener weightChangeListener;
    private OnSeekBarChangeListener originWeightChangeListener;

    private MusicListAdapter.OnMusicSelectedListener selectListener;
    /**
     * Both defaults are replaced by stored preference values in onCreate; the range is 0 to 1,
     * mapped to 0–100 on the bars.
     */
    private float originVolume = 1;
    private float backgroundVolume = 1;

    /**
     * 选择音乐框
     */
    public static MusicChooseFragment newInstance(ShortVideoMusic defaultMusic,
                                                  boolean hideMusicBar) {
        MusicChooseFragment fragment = new MusicChooseFragment();
        fragment.setStyle(BaseDialogFragment.STYLE_NO_TITLE, R.style.MusicChooseDialog);
        Bundle args = new Bundle();
        // Stored only when non-null, so onCreateView's getParcelable then returns null and the
        // adapter starts with nothing selected.
        if (defaultMusic != null) {
            args.putParcelable("selected_music", defaultMusic);
        }
        // When true, initViews hides the whole row holding the original-sound bar.
        args.putBoolean("hide_video_music_bar", hideMusicBar);
        fragment.setArguments(args);
        return fragment;
    }

    public static MusicChooseFragment newInstanceWithDefaults(ShortVideoMusic defaultMusic) {
        return newInstance(defaultMusic, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before onCreateView, so initViews can put these values on the bars.
        originVolume = PreferenceUtils.getFloat(AndroidUtils.getAppContext(), "origin_music_volume");
        backgroundVolume = PreferenceUtils.getFloat(AndroidUtils.getAppContext(), "background_music_volume");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel runs onCancel and then onDismiss, so the listener can be called twice for one
        // close.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Volumes are saved only here, not on each bar move, so they persist once the view is torn
        // down.
        PreferenceUtils.putFloat(AndroidUtils.getAppContext(), "origin_music_volume", originVolume);
        PreferenceUtils.putFloat(AndroidUtils.getAppContext(), "background_music_volume", backgroundVolume);
    }

    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.getLayoutInflater(savedInstanceState);
        // The dialog exists once super has built it, so the outside-touch setting is applied at
        // this point; the null check covers the case where there is no dialog.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }
        return layoutInflater;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        // Only the attribute object is changed here; onResume later passes the window's attributes
        // back through setAttributes.
        attr.windowAnimations = R.style.MusicBottomDialogAnimation;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams les = window.getAttributes();
        // Full screen width, 425 dp high, pinned to the bottom, with no dimming behind it. This is
        // set on every resume, so it holds each time the window comes back.
        les.width = ScreenUtils.getScreenWidth();
        les.height = ScreenUtils.dpToPx(425);
        les.gravity = Gravity.BOTTOM;
        les.dimAmount = 0f;
        window.setAttributes(les);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Null when newInstance got no default music.
        selectedMusic = getArguments().getParcelable("selected_music");
        View view = inflater.inflate(R.layout.music_fragment_choose_music, container, false);
        initViews(view);
        // Registered after initViews, so an incoming MusicSelectedEvent finds mixAdapter and both
        // bars ready.
        EventBus.getDefault().register(this);
        return view;
    }

    private void initViews(View view) {
        view.findViewById(R.id.btn_select_mix_music).setOnClickListener(this);
        musicWeightBar = (SeekBar) view.findViewById(R.id.seekbar_music_weight);
        // The listener is attached before setProgress, so restoring a stored volume also runs
        // onProgressChanged and reaches any weight listener already set.
        musicWeightBar.setOnSeekBarChangeListener(this);
        // A stored 0.6 becomes progress 60; the cast truncates, so 0.555 gives 55.
        musicWeightBar.setProgress((int) (backgroundVolume*100));
        originWeightBar = (SeekBar) view.findViewById(R.id.seekbar_music_origin_weight);
        originWeightBar.setOnSeekBarChangeListener(this);
        originWeightBar.setProgress((int) (originVolume * 100));
        boolean hideOriginWeightBar = getArguments().getBoolean("hide_video_music_bar");
        if (hideOriginWeightBar) {
            ((View) originWeightBar.getParent()).setVisibility(View.GONE);
        }
        musicList = (RecyclerView) view.findViewById(R.id.rv_mix_music_list);
        // Starts empty; rows arrive in the request's onSuccess below.
        mixAdapter = new MusicListAdapter(getActivity(), null);
        mixAdapter.setSelectedMusic(selectedMusic);
        mixAdapter.setSelectionListener(this);
        musicList.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(),
                getResources().getColor(R.color.color_33ffffff), 1);
        itemDecoration.setInsetStart(ScreenUtils.dpToPx(16));
        musicList.addItemDecoration(itemDecoration);
        musicList.setAdapter(mixAdapter);

        emptyView = (EmptyView) view.findViewById(R.id.ev_empty);
        emptyView.setFetchingListener(new EmptyView.FetchingListener() {
            @Override
            public void onFetchStart() {
                // This fetch-start callback is what issues the list request.
                cancelRequests();
            }

            @Override
            public void onFetchEnd() {
            }
        });
        // Loading first starts here; the request itself is issued from onFetchStart above.
        emptyView.showLoading();
    }

    private void cancelRequests() {
        // A request still in flight is kept and no second one is queued; a finished or absent
        // request is replaced by a new one.
        if (musicRequest != null && !musicRequest.isFinished()) {
            return;
        }
        musicRequest = new MusicListRequest();
        musicRequest.setCallback(new ResultCallback<ShortVideoMusicListResult>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onError(Exception e) {
                // Nothing is shown once the activity is gone; otherwise the retry puts the empty
                // view back into loading.
                if (!isActivityFinishing()) {
                    emptyView.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.showLoading();
                        }
                    });
                }
            }

            @Override
            public void onSuccess(ShortVideoMusicListResult result) {
                if (isActivityFinishing()) {
                    return;
                }
                // A failed result shows its message and a retry, an empty list shows the empty
                // text, and a non-empty list replaces the adapter's rows.
                if (result.isSuccess()) {
                    if (CollectionUtils.isEmpty(result.getList())) {
                        emptyView.showEmptyText(R.string.load_empty, -1);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        // Clearing first stops a retried load from appending a second copy of the
                        // rows.
                        mixAdapter.clearItems();
                        mixAdapter.addItems(result.getList());
                    }
                } else {
                    ToastUtils.showShortToast(result.mMessage);
                    emptyView.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.showLoading();
                        }
                    });
                }
            }
        }).enqueue();
    }

    private boolean isActivityFinishing() {
        // A detached fragment has no activity and is treated as finishing, so callbacks skip view
        // work.
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_select_mix_music) {
            // This listener is set only on the select button here, and that button closes the
            // dialog.
            dismiss();
        }
    }

    public void setSelectListener(MusicListAdapter.OnMusicSelectedListener listener) {
        selectListener = listener;
    }

    public void setWeightChangeListener(OnSeekBarChangeListener listener) {
        this.weightChangeListener = listener;
    }

    public void setOriginWeightChangeListener(OnSeekBarChangeListener listener) {
        this.originWeightChangeListener = listener;
    }

    private DialogInterface.OnDismissListener dismissListener;

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onMusicSelected(ShortVideoMusic music) {
        // selectListener is called without a null check, so setSelectListener must run before any
        // selection arrives.
        selectListener.onMusicSelected(music);
        if (music != null) {
            // A real pick resets both bars to full, which through onProgressChanged sets both
            // volumes to 1.0 and notifies the weight listeners; a null pick leaves the bars as
            // they are.
            musicWeightBar.setProgress(100);
            originWeightBar.setProgress(100);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any bar other than musicWeightBar is treated as the original-sound bar; progress 75, for
        // example, gives a volume of 0.75.
        if (seekBar == musicWeightBar) {
            if (weightChangeListener != null) {
                weightChangeListener.onProgressChanged(seekBar, progress, fromUser);
            }
            backgroundVolume = progress / 100F;
        } else {
            if (originWeightChangeListener != null) {
                originWeightChangeListener.onProgressChanged(seekBar, progress, fromUser);
            }
            originVolume = progress / 100F;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MusicSelectedEvent event) {
        // Ignored once the activity is gone. Otherwise the adapter is rebound with the new
        // selection and the choice is forwarded like a pick from the adapter.
        if (!isActivityFinishing()) {
            mixAdapter.setSelectedMusic(event.music);
            mixAdapter.notifyDataSetChanged();
            onMusicSelected(event.music);
        }
    }

}
