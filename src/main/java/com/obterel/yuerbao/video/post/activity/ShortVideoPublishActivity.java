/*
 * Previews a recorded video in the editing engine, lets the user add background music with a mix
 * weight, a cover and a description, and then either uploads the video or returns it to the
 * caller. onCreate reads the launch extras and the file's metadata, sizes the export from them,
 * builds the editor and looping player, and wires the panels; pageType 0 also adds the description
 * input and the sync-to-moment switch. The publish button runs cover extraction, then composes the
 * music into a new file when a track is chosen, and ends in an upload through ShortVideoService or
 * in a result Intent. coverPath, selectedEffect and composing are shared across these asynchronous
 * steps, and each step reads what the one before it stored.
 */
package com.obterel.yuerbao.video.post.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aliyun.common.utils.FileUtils;
import com.aliyun.common.utils.ToastUtil;
import com.aliyun.qupai.editor.AliyunIEditor;
import com.aliyun.qupai.editor.AliyunIPlayer;
import com.aliyun.qupai.editor.OnComposeCallback;
import com.aliyun.qupai.editor.OnPlayCallback;
import com.aliyun.qupai.editor.OnPreparedListener;
import com.aliyun.qupai.editor.impl.AliyunEditorFactory;
import com.aliyun.qupai.import_core.AliyunIImport;
import com.aliyun.qupai.import_core.AliyunImportCreator;
import com.aliyun.struct.common.AliyunDisplayMode;
import com.aliyun.struct.common.AliyunVideoParam;
import com.aliyun.struct.common.ScaleMode;
import com.aliyun.struct.common.VideoDisplayMode;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.effect.EffectBean;
import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.keyboard.util.KeyboardUtil;
import com.obterel.yuerbao.time.post.activity.ChooseBabyActivity;
import com.obterel.yuerbao.time.post.helper.PostMomentHelper;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.video.post.adapter.MixMusicAdapter;
import com.obterel.yuerbao.video.post.model.ShortVideoMusic;
import com.obterel.yuerbao.video.post.model.ShortVideoMusicListResult;
import com.obterel.yuerbao.video.post.request.MusicListRequest;
import com.obterel.yuerbao.video.service.ShortVideoService;
import com.obterel.yuerbao.video.service.VideoUploadParams;
import com.obterel.yuerbao.video.utils.VideoUtils;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.net.ApiRequestListener;
import com.valsaro.android.utils.AnalyseUtils;
import com.valsaro.android.utils.AppUtils;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.DeviceUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.DividerItemDecoration;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reached through the router path yb/video/edit; the launcher must put the source path under
 * com.valsaro.android.InputPath, or onCreate closes the page before building anything.
 */
@Router(bundleName = "Tool", value = {"yb/video/edit"})
@AnalysePage(name = "小视频发布页")
public class ShortVideoPublishActivity extends BaseActivity implements View.OnClickListener {

    // Checked at the top of every method: when PatchProxy.isSupport reports a replacement for the
    // given method number, accessDispatch runs it with the same arguments, and the method returns
    // at once without running its own body. Each anonymous class below declares its own field of
    // this name and uses it the same way.
    public static ChangeQuickRedirect patchRedirect;
    // Export size used when the metadata gives no width or height, because computeOutputSize then
    // returns without touching outputWidth and outputHeight.
    private final int defaultOutputWidth = 540;
    private final int defaultOutputHeight = 960;
    // True from the moment an export is started until it completes or fails, or until onPause
    // cancels its dialog; onComplete keeps the exported file only while this is still true.
    private boolean composing = false;
    // Source video from the launch extras. It is previewed, used as-is when no music is chosen,
    // read for the cover frame, and deleted after a successful compose.
    private String inputPath;
    private FrameLayout surfaceContainer;
    private AliyunIEditor editor;
    private SurfaceView surfaceView;
    // Saved cover image path. It stays null until extractCover saves a frame or the cover editor
    // returns a path, and coverExists checks that it is both non-empty and still on disk.
    private String coverPath;
    // Longitude and latitude come from the location metadata and stay 0 when it is missing or
    // cannot be parsed.
    private double longitude;
    private double latitude;
    private long takenTime;
    // Whole seconds rounded from the millisecond duration and raised to at least 1. It is
    // multiplied back by 1000 for the result extra and the export file name.
    private long durationSeconds;
    // Progress dialog for the current export; onPause cancels it and the compose callbacks dismiss
    // it.
    private MaterialDialog composeDialog;

    // Overlay that holds the controls. It is dimmed while the floating description editor is open
    // and hidden while the music panel is shown.
    private View publishBehindView;
    private View backView;
    private View rightToolView;
    private TextView videoDescCount;
    private TextView videoDesc;

    // Floating description editor pinned above the soft keyboard. What is typed here is copied
    // into videoDesc, and uploadVideo reads the description from videoDesc.
    private View descFloatLayout;
    private EditText descFloatInput;
    private TextView descFloatCount;
    private Button selectDescButton;

    private TextView publishButton;

    private View musicChooseLayout;
    private EmptyView emptyView;
    // Its progress is turned into a mix weight of 100 minus the progress, both while dragging and
    // when a track is applied.
    private SeekBar musicWeightSeekBar;
    private MixMusicAdapter musicAdapter;
    private RecyclerView mixMusicList;

    private AliyunIPlayer player;
    // Music chosen for mixing; null means no music. This decides whether the publish paths compose
    // a new file or use inputPath directly.
    private EffectBean selectedEffect;

    // The selected state of this view is the sync-to-moment flag, sent as 1 or 0 in the upload
    // params.
    private View syncToMomentView;
    private ImageView babyAvatarView;
    // Stays 0 until a single baby is found at setup or a baby is picked in ChooseBabyActivity.
    private long babyId;

    // Source dimensions from the metadata; 0 when they cannot be read, which skips both
    // computeOutputSize and adjustPlayerHeight.
    private int videoWidth;
    private int videoHeight;
    private int outputWidth = defaultOutputWidth;
    private int outputHeight = defaultOutputHeight;
    // Passed through unchanged from the launch extras into the upload params.
    private long videoMomentId;
    private int originType;

    // When true, finishWithResult passes the result to PostMomentHelper.startPostVideo instead of
    // returning it with setResult.
    private boolean postMomentAfterEdit;

    //页面类型：0，录制后，发帖并编辑；1，仅编辑，编辑后回到发帖界面
    private int pageType = 0;

    // Kept so that loadMusicList can ignore new load requests while one is still in flight.
    private MusicListRequest musicRequest;

    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;//键盘监听



    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.isSupport(new Object[]{savedInstanceState}, this, patchRedirect, false, 6243, new Class[]{Bundle.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{savedInstanceState}, this, patchRedirect, false, 6243, new Class[]{Bundle.class}, Void.TYPE);
            return;
        }
        super.onCreate(savedInstanceState);
        // A page with an empty path has nothing to preview, so it shows a toast and closes before
        // any layout or editor is created.
        inputPath = getIntent().getExtras().getString("com.valsaro.android.InputPath");
        if (TextUtils.isEmpty(inputPath)) {
            ToastUtils.showToast("获取视频路径失败，请重新打开页面");
            finish();
            return;
        }
        // pageType 0 means publish after recording; 1 means edit only and return to the caller.
        // Missing extras default to 0, 0 and false.
        pageType = HBRouter.getInt(getIntent().getExtras(), "page_type", 0);
        videoMomentId = getIntent().getExtras().getLong("com.valsaro.android.videoMomentId");
        originType = getIntent().getExtras().getInt("com.valsaro.android.origin_type");
        postMomentAfterEdit = getIntent().getExtras().getBoolean("post_moment_after_edit");
        setContentView(R.layout.video_activity_video_publish);

        // Order matters: the metadata must be read before computeOutputSize can size the export,
        // and initEditor builds the export settings from outputWidth and outputHeight.
        readVideoMetadata();
        computeOutputSize();
        initEditor();
        // Only the publish flow has the description input, the keyboard listener and the
        // sync-to-moment row; in edit-only mode those views are never looked up, and their fields
        // stay null.
        if (pageType == 0) {//录制后进入编辑，支持宝宝圈
            initSyncToMoment();
            initDescInput();
            listenKeyboard();
        }

        publishBehindView = findViewById(R.id.rl_publish_behind);
        backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        rightToolView = findViewById(R.id.ll_video_right_tool);
        findViewById(R.id.iv_edit_cover).setOnClickListener(this);
        findViewById(R.id.iv_edit_music).setOnClickListener(this);
        findViewById(R.id.iv_edit_filter).setOnClickListener(this);

        publishButton = (TextView) findViewById(R.id.btn_publish_video);
        // Edit-only mode shows a finish-editing label, and the click handler sends it to
        // publishEdited instead of the upload path.
        if (pageType == 1) {//编辑状态
            publishButton.setText("完成编辑");
        } else if (pageType == 0) {//录制后发布
            publishButton.setText(R.string.publish);
        }
        publishButton.setOnClickListener(this);

        initMusicPanel();

        // Keeps the screen on while the page is open so that long previews and exports are not
        // interrupted by screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持亮屏时间
    }

    private void readVideoMetadata() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6244, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6244, new Class[0], Void.TYPE);
            return;
        }
        // Opens the source with one retriever and reads duration, size, location and date in turn.
        // Each value is kept only when its metadata string is non-empty.
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(inputPath);
            String videoDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(videoDuration)) {
                durationSeconds = Math.round(AppUtils.parseLong(videoDuration) / 1000f);
            }

            String strWidth = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (!TextUtils.isEmpty(strWidth)) {
                videoWidth = AppUtils.parseInt(strWidth);
            }
            String strHeight = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (!TextUtils.isEmpty(strHeight)) {
                videoHeight = AppUtils.parseInt(strHeight);
            }
            String location = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
            if (!TextUtils.isEmpty(location)) {
                // The location is expected as two signed numbers back to back, for example
                // "+37.4219-122.0840/". Group 1 (37.4219) becomes the latitude and group 2
                // (-122.084) the longitude.
                Matcher matcher = Pattern.compile("([+-][0-9.]+)([+-][0-9.]+)").matcher(location);
                if (matcher.find()) {
                    latitude = toDoubleSafe(matcher.group(1));
                    longitude = toDoubleSafe(matcher.group(2));
                }
            }
            String date = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
            if (!TextUtils.isEmpty(date)) {
                // The format takes literal T, .000 and Z characters around the date and time
                // digits, and the Z marks UTC. A string in any other shape throws ParseException
                // into the catch below, which leaves takenTime at 0; because this is the last
                // read, the size and location already parsed are kept.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'.000Z'");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                takenTime = dateFormat.parse(date).getTime();
            }
        } catch (Exception e) {
            AnalyseUtils.onEvent("kShortVideoMetadataRetrieverFailed", deviceInfo() + "--" + e.getMessage());
        } finally {
            // Released in finally so that the native retriever is freed even when setDataSource or
            // a parse throws.
            if (retriever != null) {
                retriever.release();
            }
        }
        //视频时间和拍摄时间兼容
        fixMetadataDefaults();
    }

    // Guarantees later steps a duration of at least one second and a non-zero capture time,
    // whatever the metadata held.
    private void fixMetadataDefaults() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6245, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6245, new Class[0], Void.TYPE);
            return;
        }
        if (durationSeconds == 0) {
            durationSeconds = 1;
        }
        if (takenTime == 0) {
            takenTime = System.currentTimeMillis();
        }
    }

    // Returns 0 for null, empty or blank input and for text that Double.parseDouble rejects. A
    // leading plus sign is accepted, so "+37.4219" gives 37.4219.
    private double toDoubleSafe(String location) {
        if (PatchProxy.isSupport(new Object[]{location}, this, patchRedirect, false, 6246, new Class[]{String.class}, Double.TYPE)) {
            return (double) PatchProxy.accessDispatch(new Object[]{location}, this, patchRedirect, false, 6246, new Class[]{String.class}, Double.TYPE);
        }
        if (TextUtils.isEmpty(location) || TextUtils.isEmpty(location.trim())) {
            return 0;
        }
        double result = 0;
        try {
            result = Double.parseDouble(location);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    // Registered only in pageType 0. When the keyboard closes, it undoes what the videoDesc click
    // handler did and restores the normal layout.
    private void listenKeyboard() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6247, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6247, new Class[0], Void.TYPE);
            return;
        }
        KeyboardUtil.attach(this, new KeyboardUtil.OnKeyboardChangeListener() {

            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void onKeyboardShown(int keyboardHeight) {

            }

            @Override
            public void onKeyboardHidden() {
                if (!PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6216, new Class[0], Void.TYPE)) {
                    // Hides the floating editor, clears the dim and shows the back button and the
                    // right tool column again.
                    descFloatLayout.setVisibility(View.GONE);
                    publishBehindView.setBackgroundColor(Color.TRANSPARENT);
                    backView.setVisibility(View.VISIBLE);
                    rightToolView.setVisibility(View.VISIBLE);
                } else {
                    PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6216, new Class[0], Void.TYPE);
                }
            }
        });
    }

    // Sets up two fields that stay in step: the inline videoDesc opens the floating editor when
    // tapped, and the text typed there is copied back into videoDesc.
    private void initDescInput() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6248, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6248, new Class[0], Void.TYPE);
            return;
        }
        View videoDescLayout = findViewById(R.id.ll_video_desc);
        videoDescLayout.setVisibility(View.VISIBLE);
        videoDescCount = (TextView) findViewById(R.id.tv_video_desc_count);
        videoDesc = (TextView) findViewById(R.id.et_video_desc);
        videoDesc.addTextChangedListener(new TextWatcher() {

            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!PatchProxy.isSupport(new Object[]{editable}, this, patchRedirect, false, 6230, new Class[]{Editable.class}, Void.TYPE)) {
                    // Shows the current length through the input_count format string.
                    videoDescCount.setText(getString(R.string.input_count, editable.length()));
                } else {
                    PatchProxy.accessDispatch(new Object[]{editable}, this, patchRedirect, false, 6230, new Class[]{Editable.class}, Void.TYPE);
                }
            }
        });
        descFloatLayout = findViewById(R.id.ll_video_desc_float);
        descFloatCount = (TextView) findViewById(R.id.tv_video_desc_count_float);
        descFloatInput = (EditText) findViewById(R.id.et_video_desc_float);
        selectDescButton = (Button) findViewById(R.id.btn_select_des);
        selectDescButton.setOnClickListener(this);
        descFloatInput.addTextChangedListener(new TextWatcher() {

            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!PatchProxy.isSupport(new Object[]{editable}, this, patchRedirect, false, 6231, new Class[]{Editable.class}, Void.TYPE)) {
                    descFloatCount.setText(getString(R.string.input_count, editable.length()));
                    // Copying the text into videoDesc also fires videoDesc's own watcher, so both
                    // counters show the same length.
                    videoDesc.setText(editable);
                } else {
                    PatchProxy.accessDispatch(new Object[]{editable}, this, patchRedirect, false, 6231, new Class[]{Editable.class}, Void.TYPE);
                }
            }
        });
        videoDesc.setOnClickListener(new View.OnClickListener() {

            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.isSupport(new Object[]{v}, this, patchRedirect, false, 6233, new Class[]{View.class}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{v}, this, patchRedirect, false, 6233, new Class[]{View.class}, Void.TYPE);
                    return;
                }
                // Shows the keyboard for the floating input, dims the overlay and hides the back
                // button and tools, which leaves only the editor usable.
                KeyboardUtil.showKeyboard(descFloatInput);
                publishBehindView.setBackgroundColor(getResources().getColor(R.color.color_99000000));
                backView.setVisibility(View.INVISIBLE);
                rightToolView.setVisibility(View.INVISIBLE);

                //适配键盘高度
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The bottom margin is the keyboard height plus 2 dp, which places the editor just
                // above the keyboard.
                params.bottomMargin = KeyboardUtil.getKeyboardHeight(ShortVideoPublishActivity.this) + ScreenUtils.dp2px(2);

                params.leftMargin = ScreenUtils.dp2px(15);
                params.rightMargin = ScreenUtils.dp2px(15);
                descFloatLayout.setLayoutParams(params);
                // Shows the editor on a later pass of the message queue, after the new layout
                // params have been applied.
                descFloatLayout.post(new Runnable() {

                    public static ChangeQuickRedirect patchRedirect;

                    @Override
                    public void run() {
                        if (!PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6232, new Class[0], Void.TYPE)) {
                            descFloatLayout.setVisibility(View.VISIBLE);
                        } else {
                            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6232, new Class[0], Void.TYPE);
                        }
                    }
                });
            }
        });
    }

    // Wires the music panel. The empty view's loading callback runs loadMusicList, the seek bar
    // sets the mix weight, and a tapped list row goes to applyMusic.
    private void initMusicPanel() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6249, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6249, new Class[0], Void.TYPE);
            return;
        }
        musicChooseLayout = findViewById(R.id.fl_choose_music);
        emptyView = (EmptyView) findViewById(R.id.ev_empty);
        // Every startLoading call on the empty view arrives here, including those from the retry
        // buttons set up in loadMusicList.
        emptyView.setOnLoadingListener(new EmptyView.OnLoadingListener() {

            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void onStartLoading() {
                if (!PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6234, new Class[0], Void.TYPE)) {
                    loadMusicList();
                } else {
                    PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6234, new Class[0], Void.TYPE);
                }
            }

            @Override
            public void onStopLoading() {

            }
        });
        findViewById(R.id.btn_select_mix_music).setOnClickListener(this);
        musicWeightSeekBar = (SeekBar) findViewById(R.id.seekbar_music_weight);
        musicWeightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (!PatchProxy.isSupport(new Object[]{seekBar, new Integer(i), new Byte(b ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 6235, new Class[]{SeekBar.class, Integer.TYPE, Boolean.TYPE}, Void.TYPE)) {
                    // The weight passed is inverted from the bar position: progress 30 gives a mix
                    // weight of 70, and progress 0 gives 100.
                    editor.applyMusicMixWeight(100 - i);
                } else {
                    PatchProxy.accessDispatch(new Object[]{seekBar, new Integer(i), new Byte(b ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 6235, new Class[]{SeekBar.class, Integer.TYPE, Boolean.TYPE}, Void.TYPE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mixMusicList = (RecyclerView) findViewById(R.id.rv_mix_music_list);
        // Starts with no data; showMusicPanel sees the empty list and starts the first load.
        musicAdapter = new MixMusicAdapter(this, null);
        musicAdapter.setOnMusicClickListener(new MixMusicAdapter.OnMusicClickListener() {

            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void onMusicClick(ShortVideoMusic item) {
                if (!PatchProxy.isSupport(new Object[]{item}, this, patchRedirect, false, 6236, new Class[]{ShortVideoMusic.class}, Void.TYPE)) {
                    applyMusic(item);
                } else {
                    PatchProxy.accessDispatch(new Object[]{item}, this, patchRedirect, false, 6236, new Class[]{ShortVideoMusic.class}, Void.TYPE);
                }
            }
        });

        mixMusicList.setLayoutManager(new LinearLayoutManager(this));
        // Draws divider lines between rows in a translucent white, inset by 16 dp.
        DividerItemDecoration decoration = new DividerItemDecoration(this, getResources().getColor(R.color.color_33ffffff),
                1);
        decoration.setPadding(ScreenUtils.dp2px(16));
        mixMusicList.addItemDecoration(decoration);
        mixMusicList.setAdapter(musicAdapter);
    }

    private void loadMusicList() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6250, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6250, new Class[0], Void.TYPE);
            return;
        }
        // A request still in flight makes this call return without doing anything, so repeated
        // taps or retries do not start parallel loads.
        if (musicRequest != null && !musicRequest.isFinished()) {//若正在请求中
            return;
        }
        musicRequest = new MusicListRequest();
        musicRequest.setRequestListener(new ApiRequestListener<ShortVideoMusicListResult>() {

            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void onSuccess(ShortVideoMusicListResult musicResult) {
                if (!PatchProxy.isSupport(new Object[]{musicResult}, this, patchRedirect, false, 6240, new Class[]{ShortVideoMusicListResult.class}, Void.TYPE)) {
                    // Results that arrive after the page has begun closing are dropped, so that
                    // views are not touched after finish.
                    if (!isFinishing()) {
                        if (musicResult.isSuccess()) {
                            // A successful reply with no tracks shows the empty state, and its
                            // retry button runs startLoading again.
                            if (CollectionUtils.isEmpty(musicResult.getList())) {
                                emptyView.showEmpty(-1, -1, new View.OnClickListener() {

                                    public static ChangeQuickRedirect patchRedirect;

                                    @Override
                                    public void onClick(View view) {
                                        if (!PatchProxy.isSupport(new Object[]{view}, this, patchRedirect, false, 6237, new Class[]{View.class}, Void.TYPE)) {
                                            emptyView.startLoading();
                                        } else {
                                            PatchProxy.accessDispatch(new Object[]{view}, this, patchRedirect, false, 6237, new Class[]{View.class}, Void.TYPE);
                                        }
                                    }
                                });
                            } else {
                                emptyView.setVisibility(View.GONE);
                                // Clearing first makes each successful load replace the list
                                // instead of adding to it.
                                musicAdapter.clear();
                                musicAdapter.addAll(musicResult.getList());
                            }
                        } else {
                            // A server-side failure shows the server's message and the error state
                            // with a retry button.
                            ToastUtils.showToast(musicResult.mMessage);
                            emptyView.showError(new View.OnClickListener() {

                                public static ChangeQuickRedirect patchRedirect;

                                @Override
                                public void onClick(View view) {
                                    if (!PatchProxy.isSupport(new Object[]{view}, this, patchRedirect, false, 6238, new Class[]{View.class}, Void.TYPE)) {
                                        emptyView.startLoading();
                                    } else {
                                        PatchProxy.accessDispatch(new Object[]{view}, this, patchRedirect, false, 6238, new Class[]{View.class}, Void.TYPE);
                                    }
                                }
                            });

                        }
                    }
                } else {
                    PatchProxy.accessDispatch(new Object[]{musicResult}, this, patchRedirect, false, 6240, new Class[]{ShortVideoMusicListResult.class}, Void.TYPE);
                }
            }

            @Override
            public void onError(Exception exception) {
                // A transport failure shows the error state with retry and no toast; nothing
                // happens if the page is closing.
                if (!PatchProxy.isSupport(new Object[]{exception}, this, patchRedirect, false, 6241, new Class[]{Exception.class}, Void.TYPE)) {
                    if (!isFinishing()) {
                        emptyView.showError(new View.OnClickListener() {

                            public static ChangeQuickRedirect patchRedirect;

                            @Override
                            public void onClick(View view) {
                                if (!PatchProxy.isSupport(new Object[]{view}, this, patchRedirect, false, 6239, new Class[]{View.class}, Void.TYPE)) {
                                    emptyView.startLoading();
                                } else {
                                    PatchProxy.accessDispatch(new Object[]{view}, this, patchRedirect, false, 6239, new Class[]{View.class}, Void.TYPE);
                                }
                            }
                        });
                    }
                } else {
                    PatchProxy.accessDispatch(new Object[]{exception}, this, patchRedirect, false, 6241, new Class[]{Exception.class}, Void.TYPE);
                }
            }

            @Override
            public void onComplete() {

            }
        }).execute();
    }

    // Swaps the control overlay for the music panel and starts a load whenever the adapter is
    // still empty, including after an earlier load failed.
    private void showMusicPanel() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6251, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6251, new Class[0], Void.TYPE);
            return;
        }
        publishBehindView.setVisibility(View.INVISIBLE);
        musicChooseLayout.setVisibility(View.VISIBLE);
        if (CollectionUtils.isEmpty(musicAdapter.getData())) {
            emptyView.startLoading();
        }
    }

    private void hideMusicPanel() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6252, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6252, new Class[0], Void.TYPE);
            return;
        }
        publishBehindView.setVisibility(View.VISIBLE);
        // Resets the overlay to fill its parent before showing it again.
        publishBehindView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        musicChooseLayout.setVisibility(View.INVISIBLE);
    }

    // With no babies the sync row is hidden. With exactly one baby, its id and avatar are filled
    // in, but the switch stays off until the user taps it.
    private void initSyncToMoment() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6253, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6253, new Class[0], Void.TYPE);
            return;
        }
        syncToMomentView = findViewById(R.id.v_sync_to_moment);
        babyAvatarView = (ImageView) findViewById(R.id.iv_baby_avatar);
        View syncToMomentLayout = findViewById(R.id.ll_sync_to_moment);
        List<Baby> babyList = BabyManager.getInstance().getBabyList();
        if (CollectionUtils.isEmpty(babyList)) {
            syncToMomentLayout.setVisibility(View.GONE);
        } else {
            syncToMomentLayout.setVisibility(View.VISIBLE);
            if (babyList.size() == 1) {
                babyId = babyList.get(0).babyId;
                if (!TextUtils.isEmpty(babyList.get(0).avatar)) {
                    ImageLoader.with(this).load(babyList.get(0).avatar).asCircle().placeholder(R.drawable.shequ_img_avatar).into(babyAvatarView);
                }
            }
        }
        syncToMomentView.setOnClickListener(new View.OnClickListener() {

            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.isSupport(new Object[]{v}, this, patchRedirect, false, 6242, new Class[]{View.class}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{v}, this, patchRedirect, false, 6242, new Class[]{View.class}, Void.TYPE);
                    return;
                }
                // Reads the list again at click time instead of using the list read at setup.
                List<Baby> babyList = BabyManager.getInstance().getBabyList();
                if (CollectionUtils.isEmpty(babyList)) {
                    return;
                }
                boolean singleBaby = babyList.size() == 1;
                // Tapping a selected switch turns it off; the avatar is cleared only when there
                // are several babies, because the single baby's avatar was set at setup. Tapping
                // it off with one baby turns it on; with several, ChooseBabyActivity opens under
                // request 405, and onActivityResult turns the switch on.
                if (syncToMomentView.isSelected()) {
                    syncToMomentView.setSelected(false);
                    if (!singleBaby) {
                        babyAvatarView.setImageDrawable(null);
                    }
                } else if (singleBaby) {
                    syncToMomentView.setSelected(true);
                } else {
                    Intent intent = new Intent(ShortVideoPublishActivity.this, ChooseBabyActivity.class);
                    intent.putExtra("is_come_from_native_page", true);
                    startActivityForResult(intent, 405);
                }
            }
        });
    }

    // Builds the preview pipeline: the import describes the source and output settings, writes a
    // project configuration file, and the editor is created from that file and bound to the
    // SurfaceView before a player is asked for.
    private void initEditor() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6254, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6254, new Class[0], Void.TYPE);
            return;
        }
        surfaceContainer = ((FrameLayout) findViewById(R.id.glsurface_view));
        surfaceView = (SurfaceView) findViewById(R.id.play_view);
        // AliyunVideoParam包含了视频的宽，高，最大时长，最小时长，视频的质量，分辨率等必要的类
        final AliyunVideoParam videoParam = new AliyunVideoParam.Builder()
                .frameRate(25).gop(5).videoQuality(VideoQuality.SD)
                .scaleMode(ScaleMode.LB).outputWidth(outputWidth).outputHeight(outputHeight)
                .build();
        //通过url导入创建编辑器
        AliyunIImport importor = AliyunImportCreator.getImportInstance(this);
        importor.setVideoParam(videoParam);//设置导入视频的参数
        // Adds the whole source starting at 0 ms as the only clip.
        importor.addVideo(inputPath, 0L, AliyunDisplayMode.DEFAULT);
        // The project configuration comes back as a file path and is passed to the factory as a
        // file Uri.
        String projectConfig = importor.generateProjectConfigure();
        Uri uri = Uri.fromFile(new File(projectConfig));
        //通过工厂类得到一个编辑器实例
        this.editor = AliyunEditorFactory.creatAliyunEditor(uri);

        //初始化view
        this.editor.init(surfaceView);//初始化预览的surfaceview

        //从编辑器获取AliyunIPlayer， 用来播放视频  AliyunIPlayer定义了和播放相关的接口全部在其中。
        this.player = this.editor.createAliyunPlayer();
        // Without a player the page cannot preview, so it shows a toast and closes.
        if (player == null) {
            ToastUtil.showToast(this, "视频播放失败，请重新打开页面");
            finish();
            return;
        }

        // Called only after the player exists, because adjustPlayerHeight does nothing while
        // player is null.
        adjustPlayerHeight();

        //设置播放视频的准备监听器，当播放器，准备好播放前会回调此监听器
        this.player.setOnPreparedListener(new OnPreparedListener() {

            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void onPrepared() {
                if (!PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6217, new Class[0], Void.TYPE)) {
                    // Maps the export scale mode to a preview mode: letterbox previews scaled with
                    // bars, and PS previews filled and cropped. Other values keep the player's
                    // default.
                    ScaleMode scaleMode = videoParam.getScaleMode();
                    if (scaleMode != null) {
                        switch (scaleMode) {
                            case LB://黑边
                                player.setDisplayMode(VideoDisplayMode.SCALE);
                                break;
                            case PS://裁剪
                                player.setDisplayMode(VideoDisplayMode.FILL);
                                break;
                        }
                    }
                    // Starts playback once the player is prepared, unless it is already playing.
                    if (!player.isPlaying()) {
                        player.start();
                    }
                } else {
                    PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6217, new Class[0], Void.TYPE);
                }
            }
        });
        this.player.setOnPlayCallbackListener(new OnPlayCallback() {

            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void onPlayStarted() {
            }

            @Override
            public void onError(int i) {
                if (!PatchProxy.isSupport(new Object[]{new Integer(i)}, this, patchRedirect, false, 6218, new Class[]{Integer.TYPE}, Void.TYPE)) {
                    ToastUtils.showToast("视频播放失败");
                    // Playback errors stop the player and show a toast; the page stays open.
                    player.stop();
                } else {
                    PatchProxy.accessDispatch(new Object[]{new Integer(i)}, this, patchRedirect, false, 6218, new Class[]{Integer.TYPE}, Void.TYPE);
                }
            }

            @Override
            public void onSeekDone() {

            }

            @Override
            public void onPlayCompleted() {
                if (!PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6219, new Class[0], Void.TYPE)) {
                    // Stop and start on completion makes the preview loop.
                    player.stop();
                    player.start();
                } else {
                    PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6219, new Class[0], Void.TYPE);
                }
            }
        });
    }

    // Caps the longer side at 720 and keeps the aspect ratio. For 1920x1080 the ratio is 2.67, so
    // height = (int)(1080 * 720/1920) = 405 and the output is 720x405; 1080x1920 gives 405x720. A
    // 480x640 source fits and is kept as is.
    private void computeOutputSize() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6255, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6255, new Class[0], Void.TYPE);
            return;
        }
        // Unknown dimensions keep the 540x960 defaults.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }

        int outputLimit = 720;
        float maxRation = Math.max(videoWidth, videoHeight) / (float) outputLimit;
        if (maxRation > 1) {//有一边大于720
            // A square source above the cap takes the else branch, so 1000x1000 becomes 720x720.
            if (videoWidth > videoHeight) {
                outputHeight = (int) (videoHeight * (outputLimit / (float) videoWidth));
                outputWidth = (int) outputLimit;
            } else {
                outputWidth = (int) (videoWidth * (outputLimit / (float) videoHeight));
                outputHeight = (int) outputLimit;
            }
        } else {
            outputWidth = videoWidth;
            outputHeight = videoHeight;
        }
    }

    // Sizes the preview container to the video's aspect. A landscape or square video gets a height
    // of round(videoHeight * screenWidth / videoWidth); for example, 1920x1080 on a
    // 1080-pixel-wide screen gives round(607.5) = 608.
    private void adjustPlayerHeight() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6256, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6256, new Class[0], Void.TYPE);
            return;
        }
        if (player != null && videoWidth > 0 & videoHeight > 0) {
            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams());
            if (videoWidth >= videoHeight) {
                params.height = Math.round(((float) videoHeight) * ScreenUtils.getScreenWidth() / videoWidth);
            } else {
                // Portrait video fills the container height instead.
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            surfaceContainer.setLayoutParams(params);
        }
    }

    // Reads the first frame on a background thread and saves it as a JPEG in onPostExecute on the
    // main thread. The callback receives the saved path, or null when the frame or the save fails;
    // if the page is finishing by then, neither the callback nor the dialog dismiss runs.
    private void extractCover(final CoverCallback callback) {
        if (PatchProxy.isSupport(new Object[]{callback}, this, patchRedirect, false, 6257, new Class[]{CoverCallback.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{callback}, this, patchRedirect, false, 6257, new Class[]{CoverCallback.class}, Void.TYPE);
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {

            public static ChangeQuickRedirect patchRedirect;

            @Override
            protected Bitmap doInBackground(Void... params) {
                if (!PatchProxy.isSupport(new Object[]{params}, this, patchRedirect, false, 6220, new Class[]{Void[].class}, Bitmap.class)) {
                    Bitmap cover = null;
                    MediaMetadataRetriever retriever = null;
                    try {
                        retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(inputPath);
                        // With OPTION_PREVIOUS_SYNC at time 0, the frame returned is the keyframe
                        // at or before the very start.
                        cover = retriever.getFrameAtTime(0,
                                MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                    } catch (Throwable e) {
                        // Throwable is caught, so errors such as running out of memory while
                        // decoding also just leave cover null.
                        AnalyseUtils.onEvent("kShortVideoRetrieverCoverFailed", deviceInfo() + "--" + e.getMessage());
                    } finally {
                        if (retriever != null) {
                            retriever.release();
                        }
                    }
                    return cover;
                } else {
                    return (Bitmap) PatchProxy.accessDispatch(new Object[]{params}, this, patchRedirect, false, 6220, new Class[]{Void[].class}, Bitmap.class);
                }
            }

            @Override
            protected void onPostExecute(Bitmap cover) {
                if (!PatchProxy.isSupport(new Object[]{cover}, this, patchRedirect, false, 6221, new Class[]{Bitmap.class}, Void.TYPE)) {
                    onCoverReady(cover);
                } else {
                    PatchProxy.accessDispatch(new Object[]{cover}, this, patchRedirect, false, 6221, new Class[]{Bitmap.class}, Void.TYPE);
                }
            }

            protected void onCoverReady(Bitmap cover) {
                if (!isFinishing()) {
                    // Dismisses the loading dialog that publishEdited or prepareUpload showed
                    // before starting the extraction.
                    dismissLoadingDialog();
                    String coverPath = null;
                    try {
                        if (cover != null) {
                            // Saves under the yuerbao folder inside the public DCIM directory and
                            // creates the folder on first use.
                            File coverDir = new File(
                                    Environment
                                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                                    "yuerbao");
                            if (!coverDir.exists()) {
                                coverDir.mkdirs();
                            }

                            // The current time in milliseconds in the file name gives each cover
                            // its own file.
                            File file = new File(coverDir, "video_cover_"
                                    + System.currentTimeMillis() + ".jpg");
                            boolean result = BitmapUtils.saveBitmap(cover, file);
                            if (result) {
                                coverPath = file.getAbsolutePath();
                            }
                        }
                    } catch (Throwable e) {
                        AnalyseUtils.onEvent("kShortVideoRetrieverCoverFailed", deviceInfo() + "--" + e.getMessage());
                    } finally {
                        // Placed in finally so that the callback runs with null when the frame is
                        // missing or the save fails or throws, and the publish flow still goes on.
                        if (callback != null) {
                            callback.onResult(coverPath);
                        }
                    }
                }
            }

        }.execute();
    }

    @Override
    public void onResume() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6258, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6258, new Class[0], Void.TYPE);
            return;
        }
        // Resumes the player before the editor, the reverse of onPause.
        super.onResume();
        player.resume();
        editor.onResume();
    }

    @Override
    public void onPause() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6259, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6259, new Class[0], Void.TYPE);
            return;
        }
        super.onPause();
        // Pauses the editor and then the player. If an export is running, its dialog is cancelled
        // and composing is cleared, so onComplete deletes the output instead of handing it on.
        editor.onPause();
        player.pause();
        if (composeDialog != null && composeDialog.isShowing()) {
            composing = false;
            composeDialog.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (PatchProxy.isSupport(new Object[]{v}, this, patchRedirect, false, 6260, new Class[]{View.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{v}, this, patchRedirect, false, 6260, new Class[]{View.class}, Void.TYPE);
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_back) {
            // Back asks for confirmation before leaving, because edits are not saved; the dialog's
            // callback closes the page.
            new MaterialDialog.Builder(this).b("视频编辑后没有保存，是否放弃编辑？").c("确定").a(new MaterialDialog.SingleButtonCallback() {

                public static ChangeQuickRedirect patchRedirect;

                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    if (!PatchProxy.isSupport(new Object[]{materialDialog, dialogAction}, this, patchRedirect, false, 6222, new Class[]{MaterialDialog.class, DialogAction.class}, Void.TYPE)) {
                        finish();
                    } else {
                        PatchProxy.accessDispatch(new Object[]{materialDialog, dialogAction}, this, patchRedirect, false, 6222, new Class[]{MaterialDialog.class, DialogAction.class}, Void.TYPE);
                    }
                }
            }).d("取消").b().show();
        } else if (id == R.id.iv_edit_cover) {
            // Each analyse call sends its event name before the action runs.
            analyse("小视频发布-封面");
            editCover();
        } else if (id == R.id.iv_edit_music) {
            analyse("小视频发布-配乐");
            showMusicPanel();
        } else if (id == R.id.iv_edit_filter) {

        } else if (id == R.id.btn_publish_video) {
            // Edit-only mode hands the video back without uploading; publish mode first checks
            // that no other upload is running.
            if (pageType == 1) {//仅编辑
                publishEdited();
            } else if (pageType == 0) {
                analyse("小视频发布确认按钮");
                publishWithCheck();
            }
        } else if (id == R.id.btn_select_mix_music) {
            // The confirm button on the music panel only closes the panel; the chosen music was
            // already applied when its row was tapped.
            hideMusicPanel();
        } else if (id == R.id.btn_select_des) {
            // Hiding the keyboard fires onKeyboardHidden, which closes the floating editor.
            KeyboardUtil.hideKeyboard(descFloatInput);
        }
    }

    // A null item removes the music by setting the mix weight to 0 and clearing selectedEffect.
    // Otherwise it builds an effect from the item's local music path, sets the weight from the
    // seek bar and then applies the music.
    private void applyMusic(ShortVideoMusic item) {
        if (PatchProxy.isSupport(new Object[]{item}, this, patchRedirect, false, 6261, new Class[]{ShortVideoMusic.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{item}, this, patchRedirect, false, 6261, new Class[]{ShortVideoMusic.class}, Void.TYPE);
            return;
        }
        if (item == null) {
            selectedEffect = null;
            editor.applyMusicMixWeight(0);//移除配乐
        } else {
            selectedEffect = new EffectBean();
            selectedEffect.setId(100);
            selectedEffect.setPath(VideoUtils.getMusicPath(item.url));
            editor.applyMusicMixWeight(100 - musicWeightSeekBar.getProgress());
            editor.applyMusic(selectedEffect);
        }
    }

    // Edit-only finish: it reuses a cover that exists, or extracts one first, and then returns the
    // video through prepareAndPublish.
    private void publishEdited() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6262, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6262, new Class[0], Void.TYPE);
            return;
        }
        showLoadingDialog();
        if (!coverExists()) {//若封面未生成
            extractCover(new CoverCallback() {

                public static ChangeQuickRedirect patchRedirect;

                @Override
                public void onResult(String coverPath) {
                    if (!PatchProxy.isSupport(new Object[]{coverPath}, this, patchRedirect, false, 6223, new Class[]{String.class}, Void.TYPE)) {
                        // Stores the result even when it is null, so a failed extraction makes the
                        // result Intent carry no cover.
                        ShortVideoPublishActivity.this.coverPath = coverPath;
                        prepareAndPublish();
                    } else {
                        PatchProxy.accessDispatch(new Object[]{coverPath}, this, patchRedirect, false, 6223, new Class[]{String.class}, Void.TYPE);
                    }
                }
            });
        } else {
            // No background work is needed, so the loading dialog is dismissed at once.
            dismissLoadingDialog();
            prepareAndPublish();
        }
    }

    // Gives the model and OS version joined by "--", which are attached to failure events.
    private String deviceInfo() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6263, new Class[0], String.class)) {
            return (String) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6263, new Class[0], String.class);
        }
        return DeviceUtils.getModel(AppUtils.getContext()) + "--" + DeviceUtils.getOsVersion(AppUtils.getContext());
    }

    // Returns the untouched source when no music was chosen; otherwise it exports a mixed file
    // first and returns that path.
    public void prepareAndPublish() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6264, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6264, new Class[0], Void.TYPE);
            return;
        }
        if (selectedEffect == null) {
            finishWithResult(inputPath);
        } else {
            composeVideo(new ComposeCallback() {

                public static ChangeQuickRedirect patchRedirect;

                @Override
                public void onResult(String outputPath) {
                    if (!PatchProxy.isSupport(new Object[]{outputPath}, this, patchRedirect, false, 6224, new Class[]{String.class}, Void.TYPE)) {
                        finishWithResult(outputPath);
                    } else {
                        PatchProxy.accessDispatch(new Object[]{outputPath}, this, patchRedirect, false, 6224, new Class[]{String.class}, Void.TYPE);
                    }
                }
            });
        }
    }

    // Bundles the video path, cover, coordinates, duration and capture time. The duration is whole
    // seconds times 1000, so a 12.3-second clip reports 12000 ms.
    private void finishWithResult(String outputPath) {
        if (PatchProxy.isSupport(new Object[]{outputPath}, this, patchRedirect, false, 6265, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{outputPath}, this, patchRedirect, false, 6265, new Class[]{String.class}, Void.TYPE);
            return;
        }
        Intent data = new Intent();
        data.putExtra("com.valsaro.android.OutputPath", outputPath);//合成后的视频路径
        data.putExtra("com.valsaro.android.video_cover", coverPath);//视频封面
        data.putExtra("com.valsaro.android.Lon", longitude);
        data.putExtra("com.valsaro.android.Lat", latitude);
        data.putExtra("com.valsaro.android.Duration", durationSeconds * 1000);
        data.putExtra("com.valsaro.android.TakenTime", takenTime);
        // Either starts posting with the data or returns it to the caller; the page closes in both
        // cases.
        if (postMomentAfterEdit) {
            PostMomentHelper.startPostVideo(data, null, null, this);
        } else {
            setResult(RESULT_OK, data);
        }
        finish();
    }

    // Only one upload may run at a time: non-null params in ShortVideoService mean an upload is
    // running, so the user sees a hint and stays on the page.
    private void publishWithCheck() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6266, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6266, new Class[0], Void.TYPE);
            return;
        }
        VideoUploadParams uploadingParams = ShortVideoService.getUploadingParams();
        if (uploadingParams != null) {//正在上传中
            ToastUtils.showToast(getString(R.string.short_video_multi_upload_hint));
        } else {
            prepareUpload();
        }
    }

    // Same flow as publishEdited, but it ends in an upload: it makes sure a cover exists, then
    // goes on to prepareAndUpload.
    private void prepareUpload() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6267, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6267, new Class[0], Void.TYPE);
            return;
        }
        showLoadingDialog();
        if (!coverExists()) {//若封面未生成
            extractCover(new CoverCallback() {

                public static ChangeQuickRedirect patchRedirect;

                @Override
                public void onResult(String coverPath) {
                    if (!PatchProxy.isSupport(new Object[]{coverPath}, this, patchRedirect, false, 6225, new Class[]{String.class}, Void.TYPE)) {
                        ShortVideoPublishActivity.this.coverPath = coverPath;
                        prepareAndUpload();
                    } else {
                        PatchProxy.accessDispatch(new Object[]{coverPath}, this, patchRedirect, false, 6225, new Class[]{String.class}, Void.TYPE);
                    }

                }
            });

        } else {
            dismissLoadingDialog();
            prepareAndUpload();
        }
    }

    // Uploads the source directly when no music was chosen; otherwise it composes first and
    // uploads the exported file.
    public void prepareAndUpload() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6268, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6268, new Class[0], Void.TYPE);
            return;
        }
        if (selectedEffect == null) {
            uploadVideo(inputPath);
        } else {
            composeVideo(new ComposeCallback() {

                public static ChangeQuickRedirect patchRedirect;

                @Override
                public void onResult(String outputPath) {
                    if (!PatchProxy.isSupport(new Object[]{outputPath}, this, patchRedirect, false, 6226, new Class[]{String.class}, Void.TYPE)) {
                        uploadVideo(outputPath);
                    } else {
                        PatchProxy.accessDispatch(new Object[]{outputPath}, this, patchRedirect, false, 6226, new Class[]{String.class}, Void.TYPE);
                    }
                }
            });
        }
    }

    // Checks again for a running upload, because composing takes time. It then fills the upload
    // params from page state and from the final file's own metadata, which can differ from the
    // source after a compose.
    private void uploadVideo(String videoPath) {
        if (PatchProxy.isSupport(new Object[]{videoPath}, this, patchRedirect, false, 6269, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{videoPath}, this, patchRedirect, false, 6269, new Class[]{String.class}, Void.TYPE);
            return;
        }
        VideoUploadParams uploadingParams = ShortVideoService.getUploadingParams();
        if (uploadingParams != null) {
            ToastUtils.showToast(getString(R.string.short_video_multi_upload_hint));
            return;
        }
        VideoUploadParams params = new VideoUploadParams();
        params.coverPath = coverPath;
        params.videoPath = videoPath;
        // babyId, syncToMomentView and videoDesc are set up only in pageType 0, which is the only
        // mode whose publish button leads here.
        params.babyId = babyId;//宝宝id
        params.syncToMoment = syncToMomentView.isSelected() ? 1 : 0;//是否同步至宝宝圈
        params.description = videoDesc.getText().toString();
        params.momentId = videoMomentId;
        params.originType = originType;
        // The creation time is taken now, when the upload starts, not from the capture time.
        params.createTime = System.currentTimeMillis();


        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            String duration = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                // Rounded the same way as in readVideoMetadata: "9400" ms gives 9 and "9600" gives
                // 10.
                params.duration = Math.round(AppUtils.parseInt(duration) / 1000f);
            }

            String width = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (!TextUtils.isEmpty(width)) {
                // Integer.valueOf throws NumberFormatException on text that is not a number. The
                // catch below then leaves width and height at their defaults.
                params.width = Integer.valueOf(width);
            }
            String height = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (!TextUtils.isEmpty(height)) {
                params.height = Integer.valueOf(height);
            }
        } catch (Exception e) {
            AnalyseUtils.onEvent("kShortVideoMetadataRetrieverFailed", deviceInfo() + "--" + e.getMessage());
        } finally {
            if (retriever != null) {
                retriever.release();
            }
        }

        File file = new File(videoPath);
        // File.length returns 0 when the file is missing, and fillUploadDefaults raises that to 1.
        params.fileSize = file.length();
        fillUploadDefaults(params);
        // Stores the params where getUploadingParams returns them, which also blocks further
        // uploads through publishWithCheck, then starts the service and closes the page.
        ShortVideoService.setUploadingParams(params);
        startService(new Intent(this, ShortVideoService.class));
        finish();
    }

    // Raises a zero duration and a zero file size to 1, so that both upload fields are always
    // non-zero.
    private void fillUploadDefaults(VideoUploadParams params) {
        if (params.duration == 0) {
            params.duration = 1;
        }
        if (params.fileSize == 0) {
            params.fileSize = 1;
        }
    }

    // A path is reused only when it is non-empty and the file still exists; otherwise a new cover
    // is extracted.
    private boolean coverExists() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6270, new Class[0], Boolean.TYPE)) {
            return (boolean) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6270, new Class[0], Boolean.TYPE);
        }
        return !TextUtils.isEmpty(coverPath) && new File(coverPath).exists();
    }

    // Exports the edited project, with the music, to a new MP4 while a progress dialog shows. The
    // callback runs only when the export completes while composing is still true.
    private void composeVideo(final ComposeCallback callback) {
        if (PatchProxy.isSupport(new Object[]{callback}, this, patchRedirect, false, 6271, new Class[]{ComposeCallback.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{callback}, this, patchRedirect, false, 6271, new Class[]{ComposeCallback.class}, Void.TYPE);
            return;
        }
        // The name joins the current time, the output size and the duration in ms, for example
        // <millis>_720_405_12000_.mp4 in the video directory.
        final String outputPath = VideoUtils.getVideoDir() + File.separator
                + System.currentTimeMillis() + "_" + outputWidth + "_"
                + outputHeight + "_" + durationSeconds * 1000 + "_.mp4";
        // The progress bar is determinate with a maximum of 100, and onProgress updates it.
        composeDialog = new MaterialDialog.Builder(this).a("视频合成中").progress(false, 100)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                    }
                }).b();
        composeDialog.show();
        editor.getExporter().startCompose(outputPath,
                new OnComposeCallback() {

                    public static ChangeQuickRedirect patchRedirect;

                    @Override
                    public void onError() {
                        if (!PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6227, new Class[0], Void.TYPE)) {
                            // A failed export clears the flag and closes the dialog; the callback
                            // is not run, and the user stays on the page.
                            composing = false;
                            composeDialog.dismiss();
                            ToastUtils.showToast("视频合成失败");
                        } else {
                            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6227, new Class[0], Void.TYPE);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (!PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6228, new Class[0], Void.TYPE)) {
                            composeDialog.dismiss();
                            // composing is false here only if onPause cancelled the dialog during
                            // the export.
                            if (composing) {
                                // 扫描 mp4 更新相册
                                try {
                                    // Asks the media scanner to index the new MP4 so it shows up
                                    // in the gallery. Any exception is ignored, so the upload or
                                    // return goes on anyway.
                                    MediaScannerConnection.scanFile(getApplicationContext(),
                                            new String[]{outputPath},
                                            new String[]{"video/mp4"}, null);
                                } catch (Exception ignore) {

                                }
                                // The source is deleted once the mixed copy exists, so after this
                                // point inputPath no longer points to a file.
                                deleteSourceFile();
                                if (callback != null) {
                                    callback.onResult(outputPath);
                                }
                            } else {//可能是用户取消
                                // A cancelled export leaves no file behind, and the callback is
                                // not run.
                                FileUtils.deleteFile(outputPath);
                            }
                            // Cleared in every case, so that a later compose starts from a known
                            // state.
                            composing = false;
                        } else {
                            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6228, new Class[0], Void.TYPE);
                        }
                    }

                    @Override
                    public void onProgress(int i) {
                        if (!PatchProxy.isSupport(new Object[]{new Integer(i)}, this, patchRedirect, false, 6229, new Class[]{Integer.TYPE}, Void.TYPE)) {
                            // Passes the export progress value to the dialog.
                            composeDialog.a(i);
                        } else {
                            PatchProxy.accessDispatch(new Object[]{new Integer(i)}, this, patchRedirect, false, 6229, new Class[]{Integer.TYPE}, Void.TYPE);
                        }
                    }
                });
        // Set after the export has been started. onComplete later reads this flag, and onPause
        // clears it if it cancels the export.
        composing = true;
    }

    // Removes the source video only when the path is non-empty and the file exists.
    private void deleteSourceFile() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6272, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6272, new Class[0], Void.TYPE);
            return;
        }
        if (!TextUtils.isEmpty(inputPath)) {
            File video = new File(inputPath);
            if (video.exists()) {
                video.delete();
            }
        }
    }

    private void editCover() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6273, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6273, new Class[0], Void.TYPE);
            return;
        }
        // Opens the cover editor through an implicit action with the source path, under request
        // code 303.
        Intent intent = new Intent("com.valsaro.android.video.edit_cover");
        intent.putExtra("com.valsaro.android.InputPath", inputPath);
        startActivityForResult(intent, 303);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (PatchProxy.isSupport(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, patchRedirect, false, 6274, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, patchRedirect, false, 6274, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE);
            return;
        }
        // Only RESULT_OK results are handled; a cancelled child activity leaves the baby and cover
        // choices as they were.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 405) {
                // A missing extra gives 0, and only an id above 0 turns the switch on and shows
                // the chosen avatar.
                babyId = data.getLongExtra("select_baby_id", 0);
                if (babyId > 0) {
                    String avatar = data.getStringExtra("select_baby_avatar");
                    if (!TextUtils.isEmpty(avatar)) {
                        ImageLoader.with(this).load(avatar).asCircle().placeholder(R.drawable.shequ_img_avatar)
                                .into(babyAvatarView);
                    }
                    syncToMomentView.setSelected(true);
                }
            } else if (requestCode == 303) {
                if (data != null) {
                    // An edited cover replaces coverPath only when the returned path is non-empty;
                    // coverExists then lets the publish paths skip extraction.
                    String editedCover = data.getStringExtra("com.valsaro.android.OutputPath");
                    if (!TextUtils.isEmpty(editedCover)) {
                        coverPath = editedCover;
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6275, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6275, new Class[0], Void.TYPE);
            return;
        }
        // Back first closes the music panel if it is open, and only then goes through the default
        // back behaviour, which closes the page.
        if (musicChooseLayout.getVisibility() == View.VISIBLE) {
            hideMusicPanel();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onDestroy() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6276, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6276, new Class[0], Void.TYPE);
            return;
        }
        super.onDestroy();

        // Detaches the keyboard listener and clears it before the editor and player are released.
        if (keyboardListener != null) {
            KeyboardUtil.detach(this, keyboardListener);
            keyboardListener = null;
        }
        // Each resource is released only when it was created, since onCreate can finish before
        // initEditor or initMusicPanel has run.
        if (editor != null) {
            editor.onDestroy();//销毁editor
        }
        if (player != null) {
            player.stop();
        }

        if (musicAdapter != null) {
            musicAdapter.release();
        }
    }

    // Receives the exported file path, and only after a completed, non-cancelled compose.
    private interface ComposeCallback {
        void onResult(String path);
    }

    // Receives the saved cover path, or null when no cover could be read or saved.
    private interface CoverCallback {
        void onResult(String coverPath);
    }

}
