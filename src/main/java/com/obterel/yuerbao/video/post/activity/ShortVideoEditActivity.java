/*
 * Plays a recorded video in an editor fragment and lets the user change its cover frame,
 * background music and volumes. It then either hands the edited video back to the caller or builds
 * an upload draft and starts a background upload service. The mode comes from the intent's page
 * type: camera mode returns a result, and publish mode also shows description, sync-to-moment and
 * activity sections. Both paths run in the same order: compose the video, then extract a cover
 * frame at coverPosition, then finish. mediaInfo is shared state that the compose callback and the
 * location callback update in place. Child screens are opened with request codes 402 (baby), 303
 * (cover) and 101 (activity), and their results land in onActivityResult.
 */
package com.obterel.yuerbao.video.post.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.hybrid.WebActivity;
import com.obterel.yuerbao.keyboard.util.KeyboardUtils;
import com.obterel.yuerbao.location.LocationCallback;
import com.obterel.yuerbao.location.LocationInfo;
import com.obterel.yuerbao.location.LocationManager;
import com.obterel.yuerbao.utils.PermissionDialogHelper;
import com.obterel.yuerbao.video.service.ShortVideoDraft;
import com.obterel.yuerbao.video.service.ShortVideoService;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.cameraview.music.adapter.MusicListAdapter;
import com.valsaro.android.cameraview.music.fragment.MusicChooseFragment;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.TimeUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.videosdk.edit.video.api.ClipCallback;
import com.valsaro.android.videosdk.edit.video.api.ComposeCallback;
import com.valsaro.android.videosdk.edit.video.api.VideoEditor;
import com.valsaro.android.videosdk.edit.video.impl.VideoEditFragment;
import com.valsaro.android.videosdk.edit.video.model.EffectModel;
import com.valsaro.android.videosdk.edit.video.model.ShortVideoMusic;
import com.valsaro.android.videosdk.utils.MediaInfo;
import com.valsaro.android.videosdk.utils.MediaUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * 小视频编辑和发布页
 */
@AnalysePage(pageName = "小视频发布页")
@Router(bundleName = "Forum", value = {"yb/video/edit"})
public class ShortVideoEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 发布页面
     */
    private static final int PAGE_TYPE_PUBLISH = 0;

    /**
     * 录制后编辑页面
     */
    private static final int PAGE_TYPE_CAMERA = 1;

    //页面类型
    private int pageType = PAGE_TYPE_PUBLISH;

    // Parcel read from the "media_info" extra. After composing, its path and size are overwritten,
    // and the location callback overwrites its coordinates. In camera mode it is returned to the
    // caller as the result.
    private MediaInfo mediaInfo;

    // The editor fragment seen through its interface. Every music, volume, compose and clip call
    // goes through this reference.
    private VideoEditor videoEditor;

    private AudioManager audioManager;

    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    // Result of the last focus request, reset to 0 when focus is released. onPause abandons focus
    // only when this equals AUDIOFOCUS_REQUEST_GRANTED.
    private int audioFocusState = 0;

    // Non-null only while a chosen track is applied. startPublishService sets the draft's mixMusic
    // flag from whether this is non-null.
    private EffectModel effectModel;

    //当前是否有改变封面
    private boolean coverChanged;

    // Music passed in by the caller. It is given to the editor fragment when the fragment is
    // created and is the starting value of currentMusic.
    private ShortVideoMusic initialMusic;

    // 小视频的ID
    private long momentId;

    // 上传的类型
    private int originType;

    //封面路径
    private String coverPath;

    //封面时间戳
    private long coverPosition;

    // Last selection from the music chooser, passed back in so the chooser reopens on it. It
    // becomes null when the chooser reports a null selection.
    private ShortVideoMusic currentMusic;

    private View backButton;

    private View rightToolLayout;

    private View coverPopView;

    private TextView descCountView;

    private TextView descView;

    private View descFloatLayout;

    private EditText descFloatEdit;//悬浮描述输入框

    private TextView descFloatCountView;

    private Button selectDescButton;//选择描述

    private TextView publishButton;

    private View syncMomentContainer;

    private View syncMomentCheck;

    private ImageView babyAvatarView;

    // Set automatically when exactly one valid baby exists, or from the baby chooser result;
    // otherwise it stays 0.
    private long babyId;//小孩Id

    private LinearLayout activityLayout;//选择活动

    private TextView activityNameView;

    private View activityCloseView;

    // Values of 0 or below mean no activity. In that case the draft carries no activityId and
    // publishing opens the video home route.
    private long activityId; //活动ID

    private String activityName; //活动名称

    // Kept so onDestroy can remove it. It is only assigned in publish mode.
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    // Dimmed while the floating description editor is open and hidden while the music chooser is
    // open.
    private View publishBehindView;

    // The most recently opened chooser dialog. A new instance replaces it each time the chooser
    // opens.
    private MusicChooseFragment musicFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The media info is validated first. If it is invalid, the activity finishes before
        // setContentView, so none of the later setup runs.
        mediaInfo = getIntent().getParcelableExtra("media_info");
        if (!MediaUtils.isValidMediaInfo(mediaInfo)) {
            ToastUtils.showShortToast("获取视频参数失败，请重新打开页面");
            finish();
            return;
        }
        pageType = HBRouter.getInt(getIntent().getExtras(), "page_type", PAGE_TYPE_PUBLISH);

        // Extras are known to be present here, because the media info was read from them.
        momentId = getIntent().getExtras().getLong("com.valsaro.android.videoMomentId");
        originType = getIntent().getExtras().getInt("com.valsaro.android.origin_type");

        initialMusic = getIntent().getParcelableExtra("com.valsaro.android.music");
        currentMusic = initialMusic;
        setContentView(R.layout.video_activity_video_publish);
        setImmersiveMode();

        // The editor fragment offers cover selection only on the publish page when the origin type
        // is 1.
        boolean needCover = pageType == PAGE_TYPE_PUBLISH && originType == 1;

        // The fragment is looked up by tag first. A fragment the manager restored after recreation
        // is then reused instead of a second one being added on top.
        VideoEditFragment videoEditFragment =
            (VideoEditFragment) getSupportFragmentManager().findFragmentByTag("QupaiVideoEditFragment");
        if (videoEditFragment == null) {
            videoEditFragment = VideoEditFragment.newInstance(mediaInfo, initialMusic, needCover);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_video_editor_container, videoEditFragment, "QupaiVideoEditFragment").commit();
        }
        // This cast relies on VideoEditFragment implementing VideoEditor.
        videoEditor = (VideoEditor) videoEditFragment;

        // Publish-only setup. In camera mode the description, sync and activity view fields stay
        // null, so code that runs in that mode must not touch them.
        if (pageType == PAGE_TYPE_PUBLISH) {
            initCoverPop();
            initDescription();
            initKeyboardListener();
            initSyncToMoment();
            initActivitySection();
            // This has to come after initSyncToMoment and initActivitySection, because it reads
            // the visibility they set. initActivitySection always makes the activity layout
            // visible, so this shared row is visible whenever this branch runs.
            findViewById(R.id.ll_sync_to_moment).setVisibility(
                syncMomentContainer.getVisibility() == View.VISIBLE || activityLayout.getVisibility() == View.VISIBLE ? View.VISIBLE :
                        View.GONE);
        }

        // Bound in both modes, because the music chooser hides and restores this view.
        publishBehindView = findViewById(R.id.rl_publish_behind);

        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        rightToolLayout = findViewById(R.id.ll_video_right_tool);


        View editCover = findViewById(R.id.iv_edit_cover);
        editCover.setOnClickListener(this);
        findViewById(R.id.iv_edit_music).setOnClickListener(this);
        findViewById(R.id.iv_edit_filter).setVisibility(View.GONE);
        findViewById(R.id.tv_edit_filter).setVisibility(View.GONE);
        findViewById(R.id.iv_edit_filter).setOnClickListener(this);

        publishButton = (TextView) findViewById(R.id.btn_publish_video);
        if (pageType == PAGE_TYPE_CAMERA) {
            publishButton.setText("完成编辑");
        } else if (pageType == PAGE_TYPE_PUBLISH) {
            publishButton.setText(R.string.publish);
        }
        publishButton.setOnClickListener(this);
        // Zero for both latitude and longitude is treated as "no location". Location lookup then
        // goes through the permission helper, and only then.
        if (mediaInfo.latitude == 0 && mediaInfo.longitude == 0) {
            // 没有位置信息时, 检查权限后获取定位
            ShortVideoEditPermissions.requestLocationPermission(this);
        }
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive mode and audio focus are re-applied each time the page returns to the
        // foreground. onPause releases the focus, so transient focus is held only while the page
        // is visible.
        setImmersiveMode();
        audioFocusState = requestAudioFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Focus is abandoned only if the last request was actually granted.
        if (audioFocusState == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            releaseAudioFocus(audioFocusListener);
        }
    }


    /**
     * 申请短暂的音频焦点
     * <p>
     *
     * @return 若申请到焦点, 返回 int <code>AudioManager.AUDIOFOCUS_REQUEST_GRANTED</code>
     */
    private int requestAudioFocus() {
        // The manager and the listener are created once and reused. This way abandonAudioFocus
        // receives the same listener instance that requestAudioFocus registered, which is how the
        // framework matches the two calls.
        if (audioManager == null) {
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioFocusListener == null) {
            audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        default:
                            break;
                    }
                }
            };
        }
        // Requests transient focus on the music stream. The return value is REQUEST_GRANTED or
        // REQUEST_FAILED and is stored by onResume.
        return audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * 释放焦点
     *
     * @param listener
     */
    private void releaseAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        // If focus was never requested, the manager or listener is null and there is nothing to
        // release.
        if (audioManager != null && listener != null) {
            audioManager.abandonAudioFocus(listener);
            audioFocusState = 0;
        }
    }

    /**
     * 设置沉浸式模式
     */
    private void setImmersiveMode() {
        // Lays content out behind both system bars and hides them. The sticky flag makes the bars
        // hide again by themselves after the user swipes them in.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void initCoverPop() {
        coverPopView = findViewById(R.id.tv_edit_cover_pop);
        coverPopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });
        // The cover hint is shown at most twice in total and at most once per calendar day. Trace:
        // count 0 with the last show yesterday, so it shows and count becomes 1. Reopened the same
        // day, it is hidden. The next day it shows and count becomes 2. From then on this block is
        // skipped and the view keeps the visibility the layout gives it.
        int count = PreferenceUtils.getInt(this, "short_video_edit_cover_pop_count");
        if (count < 2) {
            long lastTime = PreferenceUtils.getLong(this, "short_video_edit_cover_pop_time");
            // The stored time is in milliseconds, so both values are divided by 1000 for the
            // seconds-based day comparison.
            if (TimeUtils.isSameDaySeconds(lastTime / 1000, System.currentTimeMillis() / 1000)) {
                coverPopView.setVisibility(View.GONE);
            } else {
                coverPopView.setVisibility(View.VISIBLE);
                PreferenceUtils.putLong(this, "short_video_edit_cover_pop_time", System.currentTimeMillis());
                count++;
                PreferenceUtils.putInt(this, "short_video_edit_cover_pop_count", count);
            }
        }
    }

    /**
     * 初始化活动选择
     */
    private void initActivitySection() {
        // Initial selection from the intent: 0 and null when the caller passed none.
        activityId = getIntent().getLongExtra("com.valsaro.android.activityId", 0);
        activityName = getIntent().getStringExtra("com.valsaro.android.activityName");

        activityLayout = (LinearLayout) findViewById(R.id.ll_video_selected_activity);
        activityLayout.setVisibility(View.VISIBLE);
        activityNameView = (TextView) activityLayout.findViewById(R.id.tv_video_activity_name);
        activityNameView.setOnClickListener(this);
        activityCloseView = activityLayout.findViewById(R.id.iv_video_activity_close);
        activityCloseView.setOnClickListener(this);
        updateActivity(activityId, activityName);
    }

    // Stores the selection and refreshes the row. It counts as selected only when the ID is
    // positive and the name is non-empty; otherwise the hint text shows and the close button
    // hides.
    private void updateActivity(long activityId, String name) {
        this.activityId = activityId;
        this.activityName = name;
        if (activityId > 0 && !TextUtils.isEmpty(activityName)) {
            activityCloseView.setVisibility(View.VISIBLE);
            activityNameView.setText(activityName);
        } else {
            activityNameView.setText(R.string.join_activity_hint);
            activityCloseView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化键盘监听
     */
    private void initKeyboardListener() {
        // When the keyboard hides, this undoes what tapping the description did: it hides the
        // floating panel, clears the dim, shows the back and tool views again and re-applies
        // immersive mode.
        keyboardListener = KeyboardUtils.addKeyboardListener(this, new KeyboardUtils.KeyboardListener() {
            @Override
            public void onKeyboardHidden() {
                descFloatLayout.setVisibility(View.GONE);
                publishBehindView.setBackgroundColor(Color.TRANSPARENT);
                backButton.setVisibility(View.VISIBLE);
                rightToolLayout.setVisibility(View.VISIBLE);
                setImmersiveMode();
            }

            @Override
            public void onKeyboardShown(int height) {

            }
        });
    }

    /**
     * 初始化描述
     */
    private void initDescription() {
        // There are two description inputs. The visible descView opens the floating descFloatEdit
        // above the keyboard. The draft reads descView, so typed text has to reach it.
        findViewById(R.id.ll_video_desc).setVisibility(View.VISIBLE);
        descCountView = (TextView) findViewById(R.id.tv_video_desc_count);
        descView = (TextView) findViewById(R.id.et_video_desc);
        descView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates the character counter from the current length using the input_count
                // format.
                descCountView.setText(getString(R.string.input_count, s.length()));
            }
        });

        //悬浮
        descFloatLayout = findViewById(R.id.ll_video_desc_float);
        descFloatCountView = (TextView) findViewById(R.id.tv_video_desc_count_float);
        descFloatEdit = (EditText) findViewById(R.id.et_video_desc_float);
        selectDescButton = (Button) findViewById(R.id.btn_select_des);
        selectDescButton.setOnClickListener(this);
        descFloatEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                descFloatCountView.setText(getString(R.string.input_count, s.length()));
                // One-way copy from the floating editor into descView. Setting descView's text
                // also fires its own watcher, which updates the lower counter.
                descView.setText(s);
            }
        });

        // Tapping the visible description shows the keyboard on the floating editor, dims the
        // background, hides the back and tool views and pins the floating panel just above the
        // keyboard.
        descView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.showKeyboard(descFloatEdit);
                publishBehindView.setBackgroundColor(
                    getResources().getColor(R.color.color_99000000));
                backButton.setVisibility(View.INVISIBLE);
                rightToolLayout.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Bottom margin is the keyboard height plus 2dp. For example, an 800px keyboard on
                // a density-3 screen gives 806px.
                lp.bottomMargin = KeyboardUtils.getKeyboardHeight(ShortVideoEditActivity.this) + ScreenUtils.dpToPx(2);
                lp.leftMargin = lp.rightMargin = ScreenUtils.dpToPx(15);
                descFloatLayout.setLayoutParams(lp);
                // Showing the panel is deferred to the view's message queue, so it becomes visible
                // only after the new layout params set above are in place.
                descFloatLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        descFloatLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    // True only when a chooser exists, it has a dialog, and that dialog is on screen.
    public boolean isMusicChooserShowing() {
        return musicFragment != null && musicFragment.getDialog() != null && musicFragment.getDialog().isShowing();
    }

    // Closes the chooser if it is open and brings the publish overlay back at full size, matching
    // what the chooser's dismiss listener does.
    public void restorePublishView() {
        if (isMusicChooserShowing()) {
            musicFragment.dismiss();
        }
        publishBehindView.setVisibility(View.VISIBLE);
        publishBehindView.setLayoutParams(
            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 展示音乐选择
     */
    public void showMusicChooser() {
        // The publish overlay is hidden while the chooser is up; the dismiss listener below
        // restores it.
        publishBehindView.setVisibility(View.INVISIBLE);
        // Any chooser still showing is dismissed first, so only one is on screen. A fresh fragment
        // is then built, seeded with currentMusic.
        if (isMusicChooserShowing()) {
            musicFragment.dismiss();
        }
        musicFragment = MusicChooseFragment.newInstanceWithDefaults(currentMusic);
        musicFragment.setSelectListener(new MusicListAdapter.OnMusicSelectedListener() {
            @Override
            public void onMusicSelected(ShortVideoMusic data) {
                // A selection that arrives after the activity is destroyed is ignored rather than
                // applied to the editor.
                if (!AndroidUtils.isActivityDestroyed(ShortVideoEditActivity.this)) {
                    currentMusic = data;
                    applyMusicEffect(data);
                }
            }
        });
        musicFragment.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                publishBehindView.setVisibility(View.VISIBLE);
                publishBehindView.setLayoutParams(
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        musicFragment.setWeightChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The music slider drives the music track volume, and the second slider below
                // drives the video's original audio.
                videoEditor.setMusicVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        musicFragment.setOriginWeightChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                videoEditor.setVideoVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        musicFragment.show(getSupportFragmentManager(), "MusicChooseFragment");
    }

    private void initSyncToMoment() {
        syncMomentContainer = findViewById(R.id.ll_sync_to_moment_container);

        syncMomentCheck = findViewById(R.id.v_sync_to_moment);
        babyAvatarView = (ImageView) findViewById(R.id.iv_baby_avatar);

        if (pageType == PAGE_TYPE_CAMERA) {
            syncMomentContainer.setVisibility(View.GONE);
        } else {
            // The sync row shows only when valid babies exist. With exactly one, that baby becomes
            // babyId and its avatar is shown. With several, babyId waits for the chooser result.
            List<Baby> babies = BabyManager.getInstance().getValidBabies();
            if (CollectionUtils.isEmpty(babies)) {
                syncMomentContainer.setVisibility(View.GONE);
            } else {
                syncMomentContainer.setVisibility(View.VISIBLE);
                if (babies.size() == 1) {
                    babyId = babies.get(0).babyId;
                    if (!TextUtils.isEmpty(babies.get(0).avatar)) {
                        ImageLoader.with(this).load(babies.get(0).avatar).circle().placeholder(R.drawable.shequ_img_avatar)
                            .into(babyAvatarView);
                    }
                }
            }
            // The baby list is read again at click time, so the single-or-many decision uses the
            // current list, not the one from setup.
            syncMomentCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Baby> babies = BabyManager.getInstance().getValidBabies();
                    if (!CollectionUtils.isEmpty(babies)) {
                        boolean single = babies.size() == 1;

                        // Unchecking clears the avatar only in the multi-baby case. A single
                        // baby's avatar set during setup stays.
                        if (syncMomentCheck.isSelected()) {
                            syncMomentCheck.setSelected(false);
                            if (!single) {
                                babyAvatarView.setImageDrawable(null);
                            }
                        } else {
                            if (single) {
                                syncMomentCheck.setSelected(true);
                            } else {
                                // With several babies, checking goes through the chooser. The box
                                // is only marked selected when request 402 returns a positive baby
                                // ID.
                                Intent intent = new Intent();
                                intent.setClassName(getPackageName(),
                                    "com.obterel.yuerbao.time.post.activity.ChooseBabyActivity");
                                intent.putExtra("is_come_from_native_page", true);
                                startActivityForResult(intent, 402);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back icon confirms and then finishes. Unlike onBackPressed, it deletes no files.
        if (id == R.id.iv_back) {
            new MaterialDialog.Builder(this).content("视频编辑后没有保存，是否放弃编辑？").positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    finish();
                }
            }).negativeText("取消").build().show();
        } else if (id == R.id.iv_edit_cover) {
            analyse("小视频发布-封面");
            openCoverEditor();
        } else if (id == R.id.iv_edit_music) {
            analyse("小视频发布-配乐");
            showMusicChooser();
        } else if (id == R.id.btn_publish_video) {
            // The publish button finishes the edit in camera mode and uploads in publish mode.
            if (pageType == PAGE_TYPE_CAMERA) {
                exportEditedVideo();
            } else if (pageType == PAGE_TYPE_PUBLISH) {
                analyse("小视频发布确认按钮");
                publishVideo();
            }
        } else if (id == R.id.btn_select_des) {
            // Hiding the keyboard triggers onKeyboardHidden, which closes the floating description
            // panel.
            KeyboardUtils.hideKeyboard(descFloatEdit);
        } else if (id == R.id.tv_video_activity_name) {
            // Opens the activity picker page with request 101. Its result carries activity_id as a
            // string plus activity_name.
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", "http://m.app.example/video/getscore.html");
            startActivityForResult(intent, 101);
            analyse("小视频发布页-活动选择点击");
        } else if (id == R.id.iv_video_activity_close) {
            // Clears the selection: the ID becomes 0, so the draft gets no activity.
            updateActivity(0l, null);
        }
    }

    // A null track means "remove music": effectModel is cleared and the editor gets a type-1 model
    // with no label. Otherwise the editor gets a type-100 model labelled with the track's local
    // cache path, and both volumes are reset to 100.
    private void applyMusicEffect(ShortVideoMusic data) {
        if (data == null) {
            //去除音效
            effectModel = null;
            EffectModel origionModel = new EffectModel();
            origionModel.type = 1;
            origionModel.label = null;
            videoEditor.setMusic(origionModel);
        } else {
            //替换音乐
            effectModel = new EffectModel();
            effectModel.type = 100;
            String path = MediaUtils.getCachePath(data.url);
            effectModel.label = path;
            videoEditor.setMusicVolume(100);
            videoEditor.setVideoVolume(100);
            videoEditor.setMusic(effectModel);
        }
    }

    /**
     * 编辑流程--截取封面
     *
     * @param videoPath
     */
    private void processCover(final String videoPath) {
        // Second step of the camera-mode chain. It extracts a frame at coverPosition from the
        // composed video; that position is 0 unless the cover editor returned one. It then stores
        // the frame as coverPath and returns the result.
        showLoadingDialog("正在处理封面……");
        videoEditor.extractClip(videoPath, coverPosition, new ClipCallback() {
            @Override
            public void onClipReady(String clipPath) {
                dismissLoadingDialog();
                coverPath = clipPath;
                returnEditResult();
            }
        });
    }

    /**
     * 编辑完成
     */
    public void exportEditedVideo() {
        // Composes the edited video. The callback points mediaInfo at the new file, updates the
        // size when the file exists, and then extracts the cover.
        videoEditor.composeVideo(new ComposeCallback() {
            @Override
            public void onComposeDone(String videoDarftPath) {
                mediaInfo.path = videoDarftPath;
                File durtTargetSave = null;
                // An empty path or a missing file leaves the previous size in place.
                // validatePublishTask recomputes the size only when it is 0 or below.
                if (!TextUtils.isEmpty(videoDarftPath)) {
                    durtTargetSave = new File(videoDarftPath);
                }
                if (durtTargetSave != null && durtTargetSave.exists()) {
                    mediaInfo.size = durtTargetSave.length();
                }
                processCover(mediaInfo.path);
            }
        });
    }

    /**
     * 返回编辑结果
     */
    private void returnEditResult() {
        // The caller receives the updated media info and the extracted cover path.
        Intent result = new Intent();
        result.putExtra("media_info", mediaInfo);
        result.putExtra("com.valsaro.android.video_cover", coverPath);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * 发布流程--准备
     */
    private void publishVideo() {
        /**判断正在上传队列中*/
        if (ShortVideoService.getCurrentDraft() != null) {
            // Only one upload at a time: while the service still holds a draft, no new export is
            // started.
            ToastUtils.showShortToast(getString(R.string.short_video_multi_upload_hint));
        } else {
            exportAndPublish();
        }
    }

    // Same cover extraction as processCover, but it continues to startPublishService instead of
    // returning a result.
    private void processCoverForPublish(final String videoPath) {
        showLoadingDialog("正在处理封面……");
        videoEditor.extractClip(videoPath, coverPosition, new ClipCallback() {
            @Override
            public void onClipReady(String clipPath) {
                dismissLoadingDialog();
                coverPath = clipPath;
                startPublishService();
            }
        });
    }

    /**
     * 编辑完保存草稿
     */
    public void exportAndPublish() {
        // First step of the publish chain; the compose callback works the same way as in
        // exportEditedVideo.
        videoEditor.composeVideo(new ComposeCallback() {
            @Override
            public void onComposeDone(String videoDarftPath) {
                mediaInfo.path = videoDarftPath;
                File durtTargetSave = null;
                if (!TextUtils.isEmpty(videoDarftPath)) {
                    durtTargetSave = new File(videoDarftPath);
                }
                if (durtTargetSave != null && durtTargetSave.exists()) {
                    mediaInfo.size = durtTargetSave.length();
                }
                processCoverForPublish(mediaInfo.path);
            }
        });
    }

    /**
     * 发布流程--进入视频上传
     */
    private void startPublishService() {
        /**判断正在上传队列中*/
        if (ShortVideoService.getCurrentDraft() != null) {
            // The check is repeated because composing and cover extraction run asynchronously
            // between publishVideo's check and this point.
            ToastUtils.showShortToast(getString(R.string.short_video_multi_upload_hint));
        } else {
            // The draft is assembled from state that the UI and onActivityResult collected during
            // editing.
            ShortVideoDraft draft = new ShortVideoDraft();
            draft.localCoverImg = coverPath;
            draft.localVideoUrl = mediaInfo.path;
            // The same enabled flag decides in onBackPressed whether the source file is deleted
            // when the user discards.
            draft.keepSource = mediaInfo.enabled;
            draft.bid = babyId;
            draft.syncToMoment = syncMomentCheck.isSelected() ? 1 : 0;
            draft.desc = descView.getText().toString();
            draft.timeVideoId = momentId;
            draft.originType = originType;
            draft.createTime = System.currentTimeMillis();
            draft.editCover = coverChanged;
            draft.mixMusic = effectModel != null;
            draft.videoCode = getIntent().getStringExtra("com.valsaro.android.md5");
            if (activityId > 0) {
                draft.activityId = Long.toString(activityId);
            }
            draft.latitude = mediaInfo.latitude;
            draft.longitude = mediaInfo.longitude;
            // The cast applies before the division, so the duration becomes whole seconds by
            // integer division. For example, 4999 becomes 4, and 900 becomes 0, which validation
            // then rejects.
            draft.duration = (int) mediaInfo.duration / 1000;
            draft.width = mediaInfo.width;
            draft.height = mediaInfo.height;
            draft.size = mediaInfo.size;
            if (validatePublishTask(draft)) {
                //存短视频草稿
                ShortVideoService.setCurrentDraft(draft);
                // The upload service is started only after the draft has been stored as its
                // current draft.
                startService(new Intent(this, ShortVideoService.class));
                // Without an activity, the app opens the video home route. The page finishes
                // either way.
                if (activityId == 0) {
                    //未参加活动时跳转到短视频主页
                    HBRouter.open(this, "yuerbao://yb/video/home");
                }
                finish();
            }
        }
    }

    // Rejects an empty video path or a duration of 0 or below, each with a toast. A missing size
    // falls back to the file length, which is 0 if the file does not exist.
    private boolean validatePublishTask(ShortVideoDraft draft) {
        boolean result = false;
        if (TextUtils.isEmpty(draft.localVideoUrl)) {
            ToastUtils.showShortToast("发布的小视频文件不存在");
        } else if (draft.duration <= 0) {
            ToastUtils.showShortToast("发布的小视频长度至少要1秒哦~");
        } else {
            if (draft.size <= 0) {
                draft.size = new File(draft.localVideoUrl).length();
            }
            result = true;
        }
        return result;
    }

    /**
     * 发布流程--封面
     */
    private void openCoverEditor() {
        // Opens the cover editor through an intent action, passing the current video path. Request
        // 303 returns the chosen frame position.
        Intent intent = new Intent("com.valsaro.android.video.edit_cover");
        intent.putExtra("com.valsaro.android.InputPath", mediaInfo.path);
        startActivityForResult(intent, 303);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 402) {
                // babyId is overwritten even when the result has no ID. The box is checked only
                // for a positive ID.
                babyId = data.getLongExtra("select_baby_id", 0);
                if (babyId > 0) {
                    String avatar = data.getStringExtra("select_baby_avatar");
                    if (!TextUtils.isEmpty(avatar)) {
                        ImageLoader.with(this).load(avatar).circle().placeholder(R.drawable.shequ_img_avatar)
                            .into(babyAvatarView);
                    }
                    syncMomentCheck.setSelected(true);
                }
            } else if (requestCode == 303) {
                if (data != null) {
                    // A position of 0 is used when none is returned. Any OK result marks the cover
                    // as changed, which goes into the draft's editCover.
                    coverPosition = data.getLongExtra("video_cover_position", 0);
                    coverChanged = true;
                }
            } else if (requestCode == 101) {
                if (data != null) {
                    // The activity ID comes back as a string and is parsed with
                    // AndroidUtils.parseLong before the selection is updated.
                    long activityId = AndroidUtils.parseLong(data.getStringExtra("activity_id"));
                    String activityName = data.getStringExtra("activity_name");
                    updateActivity(activityId, activityName);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With the chooser open, Back only closes it. Otherwise the user is asked before
        // discarding the edit.
        if (isMusicChooserShowing()) {
            restorePublishView();
        } else {
            new MaterialDialog.Builder(this).content("确定放弃已编辑的内容").positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // In publish mode, when enabled is false, the file at mediaInfo.path is
                    // deleted before finishing. Camera mode leaves files alone.
                    if (pageType == PAGE_TYPE_PUBLISH && !mediaInfo.enabled) {
                        //删除原文件
                        FileUtils.deleteRecursively(new File(mediaInfo.path));
                    }
                    finish();
                }
            }).negativeText("取消").cancelable(true).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null in camera mode, where no listener was added.
        if (keyboardListener != null) {
            KeyboardUtils.removeKeyboardListener(this, keyboardListener);
        }
    }

    // On success, writes the coordinates into mediaInfo, where the draft reads them. It also
    // stores the region, when present, and the coordinates in app preferences. Failure leaves the
    // coordinates at zero.
    public void refreshLocation() {
        LocationManager.getInstance().requestLocation(new LocationCallback() {
            @Override
            public void onLocationSuccess(LocationInfo info) {
                mediaInfo.latitude = info.latitude;
                mediaInfo.longitude = info.longitude;
                if (!TextUtils.isEmpty(info.region)) {
                    PreferenceUtils.putString(AndroidUtils.getAppContext(), "time_home_region",
                        info.region);
                }
                PreferenceUtils.putFloat(AndroidUtils.getAppContext(), "longitude",
                    (float) info.longitude);
                PreferenceUtils.putFloat(AndroidUtils.getAppContext(), "latitude", (float) info.latitude);
            }

            @Override
            public void onLocationFailed() {

            }
        });
    }

    // The denied and rationale cases show the same location permission dialog.
    void onLocationPermissionDenied() {
        PermissionDialogHelper.showPermissionDialog(this, R.string.string_permission_location);
    }

    void onLocationPermissionRationale() {
        PermissionDialogHelper.showPermissionDialog(this, R.string.string_permission_location);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded to the permission helper together with this activity.
        ShortVideoEditPermissions.onLocationPermissionResult(this, requestCode, grantResults);
    }
}
