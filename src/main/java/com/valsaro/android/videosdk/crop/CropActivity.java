/*
 * Lets the user pick a time range and a framed region of one local video, then hands both to the
 * QUICrop engine to write a new MP4 and returns its path to the caller. onCreate reads intent
 * extras and MediaStore metadata and lays out a crop frame whose aspect follows the resolution
 * index. It then waits for the TextureView surface before building a MediaPlayer, and
 * onVideoSizeChanged sizes the texture inside the frame and fixes the initial selection. Seek bar
 * thumbs, drags and taps update shared fields (crop start and end in microseconds, scroll offsets,
 * play state), while a Handler loop ticks every 100 ms to draw the play position and loop back to
 * the selection start. startCrop converts the on-screen texture offset into a pixel rectangle in
 * the source video, and the engine's progress, error and completion callbacks are moved to the UI
 * thread to drive the progress dialog and the activity result.
 */
package com.valsaro.android.videosdk.crop;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.annotations.Router;
import com.duanqu.common.utils.FileUtils;
import com.duanqu.common.utils.ToastUtil;
import com.duanqu.crop.QUCropCreator;
import com.duanqu.crop.struct.CropParam;
import com.duanqu.crop.supply.CropCallback;
import com.duanqu.crop.supply.QUICrop;
import com.duanqu.quview.HorizontalListView;
import com.duanqu.quview.ProgressDialog;
import com.duanqu.quview.SizeChangedNotifier;
import com.duanqu.quview.VideoSliceSeekBar;
import com.duanqu.quview.VideoTrimFrameLayout;
import com.valsaro.android.analyse.annotations.PageTag;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.DeviceUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.StatUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.videosdk.R;
import com.valsaro.android.videosdk.crop.media.ThumbnailAdapter;
import com.valsaro.android.videosdk.crop.media.VideoSource;
import com.valsaro.android.videosdk.utils.MediaUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own listener for the media player, handler, texture surface, clicks, crop
 * engine, thumbnail scroll, frame resize, seek bar and in-frame drag, so all of them share the
 * fields below without extra wiring.
 */
@PageTag(name = "视频剪裁")
@Router(bundleName = "Qupai", isPublic = false, value = "yb/base/trim")
public class CropActivity extends BaseActivity
		implements MediaPlayer.OnVideoSizeChangedListener, Handler.Callback, TextureView.SurfaceTextureListener,
		View.OnClickListener, CropCallback, HorizontalListView.OnScrollCallBack, SizeChangedNotifier.Listener,
		VideoSliceSeekBar.SeekBarChangeListener, VideoTrimFrameLayout.OnVideoScrollCallBack
{

	/**
	 * When this static field is set and PatchProxy.isSupport accepts a call, each method in this
	 * class passes the call and its boxed arguments to PatchProxy instead of running its own body.
	 * Each anonymous class below carries its own field of the same name.
	 */
	public static ChangeQuickRedirect patchRedirect;

	private String mInputPath;

	private HorizontalListView mThumbListView;

	private ThumbnailAdapter mThumbAdapter;

	private VideoSliceSeekBar mSeekBar;

	private ImageView mFinishBtn;

	private ImageView mCancelBtn;

	private MediaPlayer mMediaPlayer;

	private TextureView mTextureView;

	private Surface mSurface;

	private QUICrop mCropInstance;

	/**
	 * Initial framing mode. readIntentExtras replaces it with the "video_scale" extra, and
	 * fitTextureToFrame and fillTextureToFrame each set it to the mode they apply.
	 */
	private CropParam.CropMode mCropMode = scaleFillMode;

	private VideoTrimFrameLayout mCropLayout;

	private TextView mDurationTextView;

	private ProgressDialog mProgressDialog;

	/**
	 * Pixel size of the crop frame layout, captured in onVideoSizeChanged. Both stay 0 until the
	 * player reports a size, which is why startCrop refuses to run while either is zero.
	 */
	private int mFrameWidth, mFrameHeight;

	/**
	 * The two framing modes onVideoSizeChanged chooses between. Fit scales the texture so its
	 * shorter side matches the frame, and fill scales it so its longer side matches.
	 */
	public final static CropParam.CropMode scaleFitMode = CropParam.CropMode.PS;

	public final static CropParam.CropMode scaleFillMode = CropParam.CropMode.LB;

	/**
	 * Drag offset of the texture inside the frame in screen pixels. onVideoScroll clamps it to
	 * half the overflow on each axis, it resets to 0 whenever the texture is re-laid out, and
	 * startCrop adds it to the centered offset.
	 */
	private int mScrollX, mScrollY;

	private int mScreenWidth, mScreenHeight;

	/**
	 * Source video size in pixels, first from MediaStore and then overwritten by the size the
	 * player reports. startCrop uses it to choose portrait or landscape and to scale screen
	 * offsets.
	 */
	private int mVideoWidth, mVideoHeight;

	/**
	 * Selection start in microseconds: SeekBarValueChanged multiplies a millisecond time by 1000,
	 * and playback divides by 1000 before seeking.
	 */
	private long mVideoCropStartTime;

    /**
     * Selection end, also in microseconds. A value of 0 means not yet set, so onVideoSizeChanged
     * fills it with the full duration only the first time.
     */
    private long mVideoCropEndTime;

	private VideoSource mInfo;

	//less than this is too short
	private final int MIN_VIDEO_DURATION_6S = 6000;

	/**
	 * Path of the file being produced. startCrop sets it, and the cancel cleanup, the media scan
	 * and the result intent read it.
	 */
	private String mOutputPath;

	/**
	 * Output width and height per resolution index: 0 is square, 1 is 3:4 and 2 is 9:16. These
	 * match the frame aspects in adjustSurfaceLayout and the crop rectangles in startCrop.
	 */
	private static final int[][] resolutionSizes = new int[][] { { 540, 540 }, { 540, 720 },
			{ 540, 960 } };

	/**
	 * Wall-clock time and media position, both in ms, at the last start or resume. handleMessage
	 * adds the elapsed wall time to mStartPos to estimate the play position without querying the
	 * player.
	 */
	private long mStartPlayTime;
	private long mStartPos;
	/**
	 * These values are both play states and Handler message codes. STATE_PLAYING messages drive
	 * the progress tick, and STATE_PLAING_PAUSE messages ask handleMessage to pause.
	 */
	private static final int STATE_PLAYING = 1000;
	private static final int STATE_PLAING_PAUSE = 1001;
	private static final int STATE_IDLE = 1003;

	private int mPlayState = STATE_IDLE;

	/**
	 * Whole video length in milliseconds, taken from MediaStore or else from the crop engine. It
	 * stays 0 if both fail.
	 */
	private int mVideoDuration;

	/**
	 * Estimated play position in milliseconds. It is updated on each tick and used in onPrepared
	 * to return to the same spot after the player is rebuilt.
	 */
	private int mCurrentPosition;

	/**
	 * Shortest selection in milliseconds, turned into a minimum thumb gap in percent in initViews.
	 */
	private int mMinCropDuration = MIN_VIDEO_DURATION_6S;

	/**
	 * Passed unchanged to ThumbnailAdapter; nothing in this class changes it.
	 */
	private int maxCropDuration = Integer.MAX_VALUE;

	// 分辨率索引，用于输出视频分辨率和剪裁框
	private int mResolutionIndex;

	private CropParam.CropQuality mQuality = CropParam.CropQuality.HD;

	/**
	 * Encoder settings copied from the intent into CropParam. They are 0 when the extras are
	 * absent.
	 */
	private int mGOPSize;

	private int mFrameRate;

	//文件大小
	private int mFileSize;

	/**
	 * Capture time, latitude and longitude from MediaStore, returned in the result intent.
	 * onComplete reloads the metadata when mTakenTime is still 0.
	 */
	private long mTakenTime;

	private double mLatitude;

	private double mLongitude;

	/**
	 * Created with this activity as its callback on the thread that constructs the activity, so
	 * handleMessage runs there and can touch views.
	 */
	private Handler mHandler = new Handler(this);

	/**
	 * Set by every onPause. onPrepared reads it to choose between starting from the selection
	 * start and restoring mCurrentPosition paused.
	 */
	private boolean mWasPaused = false;

	/**
	 * Comes from the "DeleteOriginFile" extra. When true, the input file is deleted both after a
	 * confirmed cancel and after a successful crop.
	 */
	private boolean deleteOnCancel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. The crop instance must exist before readIntentExtras, whose fallback
		// duration lookup calls it. The extras and duration must be read before initViews divides
		// by mVideoDuration and before initVideoViews sizes the frame from mResolutionIndex.
		if (patchRedirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, patchRedirect, false, 1162)) {
			PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, patchRedirect, false, 1162);
		} else {
			super.onCreate(savedInstanceState);
			// requestWindowFeature must come before setContentView, otherwise the platform throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			this.setContentView(R.layout.qupai_activity_crop);

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// Screen width drives the frame size and the thumbnail strip height.
			mScreenWidth = metrics.widthPixels;
			mScreenHeight = metrics.heightPixels;

			mCropInstance = QUCropCreator.getCropInstance(this);
			mCropInstance.setCropCallback(this);

			readIntentExtras();
			initViews();
			initVideoViews();
		}
	}

	private void readIntentExtras() {

		if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1163)) {
			PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 1163);
		} else {
			// getExtras() is used without a null check, so the activity must be started with
			// extras.
			Bundle extras = getIntent().getExtras();

			mInputPath = extras.getString("com.valsaro.android.InputPath");
			deleteOnCancel = getIntent().getBooleanExtra("com.valsaro.android.DeleteOriginFile", false);
			// MediaStore metadata is loaded first. The crop engine is asked for the duration only
			// when no row gave a non-zero value, and its result is divided by 1000 because the
			// engine reports microseconds.
			loadVideoMetadata();

			if (mVideoDuration == 0) {
				try {
					mVideoDuration = (int) (mCropInstance.getVideoDuration(mInputPath) / 1000);
				} catch (Exception e) {
				}
			}
			mMinCropDuration = getIntent().getIntExtra("video_min_crop_duration",
					MIN_VIDEO_DURATION_6S);
			mResolutionIndex = getIntent().getIntExtra("video_resolution", 0);
			// getSerializableExtra returns null when the key is missing, and that null replaces
			// the field's initial value. A null mode matches neither branch in onVideoSizeChanged.
			mCropMode = (CropParam.CropMode) getIntent().getSerializableExtra("video_scale");
			mQuality = (CropParam.CropQuality) getIntent().getSerializableExtra("video_quality");
			mGOPSize = getIntent().getIntExtra("video_gop", 0);
			mFrameRate = getIntent().getIntExtra("video_framerate", 0);

		}
	}

	private void initViews() {

		if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1164)) {
			PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 1164);
		} else {
			mInfo = new VideoSource();
			mInfo.setPath(mInputPath);

			mSeekBar = (VideoSliceSeekBar) findViewById(R.id.seek_bar);
			mSeekBar.setSeekBarChangeListener(this);
			// The seek bar works in percent, so the minimum crop length becomes a percentage of
			// the whole video plus 1, capped at 100. A 6000 ms minimum on a 30000 ms video gives
			// 6000/30000*100+1 = 21. With a zero duration the float division gives infinity and
			// the cap yields 100.
			mSeekBar.setProgressMinDiff(
					(int) Math.min(100f, (float) mMinCropDuration / (float) mVideoDuration * 100 + 1));

			mThumbListView = (HorizontalListView) findViewById(R.id.video_tailor_image_list);
			mThumbListView.setOnScrollCallBack(this);
			// The adapter gets the duration, the VideoSource pointing at the input path and the
			// seek bar it is tied to.
			mThumbAdapter = new ThumbnailAdapter(this, mVideoDuration, maxCropDuration, mInfo, mSeekBar);
			mThumbListView.setAdapter(mThumbAdapter);

			mFinishBtn = (ImageView) findViewById(R.id.next);
			mFinishBtn.setOnClickListener(this);

			mCancelBtn = (ImageView) findViewById(R.id.back);
			mCancelBtn.setOnClickListener(this);

			mDurationTextView = (TextView) findViewById(R.id.duration_txt);
			// Shows the full length in seconds with one decimal, e.g. 12340 ms as "12.3".
			// SeekBarValueChanged later replaces it with the selected span.
			mDurationTextView.setText(String.format("%.1f", mVideoDuration / 1000f));

			adjustThumbListHeight();
		}
	}

	private void loadVideoMetadata() {
		if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1165)) {
			PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 1165);
		} else {
			// Looks up the input file by its absolute path in the external video table. Only the
			// first matching row is read, and when no row matches every field keeps its previous
			// value.
			Cursor videoCursor = getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Video.VideoColumns.DATE_TAKEN,
							MediaStore.Video.VideoColumns.DURATION,
							MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT,
							MediaStore.Video.VideoColumns.LATITUDE, MediaStore.Video.VideoColumns.LONGITUDE,
							MediaStore.MediaColumns.SIZE },
					MediaStore.MediaColumns.DATA + "=?", new String[] { String.valueOf(mInputPath) }, null);
			try {
				if (null != videoCursor && videoCursor.moveToFirst()) {
					// MediaStore DURATION is in milliseconds and is narrowed to int.
					mVideoDuration = (int) (videoCursor
							.getLong(videoCursor.getColumnIndex(VideoColumns.DURATION)));
					mTakenTime = videoCursor
							.getLong(videoCursor.getColumnIndex(VideoColumns.DATE_TAKEN));
					mVideoWidth = videoCursor.getInt(videoCursor.getColumnIndex(VideoColumns.WIDTH));
					mVideoHeight = videoCursor
							.getInt(videoCursor.getColumnIndex(VideoColumns.HEIGHT));
					mLatitude = videoCursor
							.getDouble(videoCursor.getColumnIndex(VideoColumns.LATITUDE));
					mLongitude = videoCursor
							.getDouble(videoCursor.getColumnIndex(VideoColumns.LONGITUDE));
					mFileSize = videoCursor
							.getInt(videoCursor.getColumnIndex(VideoColumns.SIZE));
				}
			} finally {
				// The cursor is closed in finally even if a column read throws.
				if (videoCursor != null) {
					videoCursor.close();
				}
			}
		}
	}

	// 调整视频帧条高度
	private void adjustThumbListHeight() {

		if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1166)) {
			PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 1166);
		} else {
			FrameLayout.LayoutParams thumbListLayoutParams = (FrameLayout.LayoutParams) mThumbListView
					.getLayoutParams();
			// The strip is one eighth of the screen width tall, e.g. 135 px on a 1080 px wide
			// screen.
			thumbListLayoutParams.height = mScreenWidth / 8;
			mThumbListView.setLayoutParams(thumbListLayoutParams);
		}
	}

	public void initVideoViews() {

		if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1167)) {
			PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 1167);
		} else {
			// 初始化视频播放
			mCropLayout = (VideoTrimFrameLayout) findViewById(R.id.video_surfaceLayout);
			mCropLayout.setOnSizeChangedListener(this);
			mCropLayout.setOnScrollCallBack(this);
			// The frame is sized here, before any video size is known, so onVideoSizeChanged can
			// read its laid-out size later.
			adjustSurfaceLayout();

			mTextureView = (TextureView) findViewById(R.id.video_textureview);
			mTextureView.setSurfaceTextureListener(this);
			// Taps on the video toggle playback in onClick.
			mTextureView.setOnClickListener(this);
		}
	}

	private void adjustSurfaceLayout() {
		if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1168)) {
			PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 1168);
		} else {
			RelativeLayout.LayoutParams frameLayoutParams = (RelativeLayout.LayoutParams) mCropLayout
					.getLayoutParams();
			// The frame is always screen-wide and its height follows the output aspect. On a 1080
			// px screen, index 0 gives 1080, index 1 gives 1440 and index 2 gives 1920. Any other
			// index leaves the layout params as inflated.
			switch (mResolutionIndex) {
				case 0:
					frameLayoutParams.width = mScreenWidth;
					frameLayoutParams.height = mScreenWidth;
					break;
				case 1:
					frameLayoutParams.width = mScreenWidth;
					frameLayoutParams.height = mScreenWidth * 4 / 3;
					break;
				case 2:
					frameLayoutParams.width = mScreenWidth;
					frameLayoutParams.height = mScreenWidth * 16 / 9;
					break;
				default:
					break;
			}
			mCropLayout.setLayoutParams(frameLayoutParams);
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		if (patchRedirect != null && PatchProxy.isSupport(new Object[]{surface, new Integer(width), new Integer(height)}, this, patchRedirect, false, 1169)) {
			PatchProxy.accessDispatchVoid(new Object[]{surface, new Integer(width), new Integer(height)}, this, patchRedirect, false, 1169);
		} else {
			// The player is built only once per surface. onSurfaceTextureDestroyed nulls it, so a
			// new surface creates a fresh player.
			if (mMediaPlayer == null) {
				mSurface = new Surface(surface);
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setSurface(mSurface);
				try {
					mMediaPlayer.setDataSource(mInputPath);
					mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public static ChangeQuickRedirect patchRedirect;


						@Override
						public void onPrepared(MediaPlayer mp) {
							if (patchRedirect != null && PatchProxy.isSupport(new Object[]{mp}, this, patchRedirect, false, 1152)) {
								PatchProxy.accessDispatchVoid(new Object[]{mp}, this, patchRedirect, false, 1152);
							} else {
								// On the first preparation the selection range starts playing from
								// its start. After a rebuild that follows onPause, the player
								// starts, seeks back to mCurrentPosition and posts a
								// STATE_PLAING_PAUSE message 100 ms later, so playback ends up
								// paused at the old position. mWasPaused is cleared for next time.
								if (!mWasPaused) {
									startPlayback();
									mPlayState = STATE_PLAYING;
								} else {
									mWasPaused = false;
									mMediaPlayer.start();
									mMediaPlayer.seekTo(mCurrentPosition);
									mHandler.sendEmptyMessageDelayed(STATE_PLAING_PAUSE, 100);
								}
							}
						}
					});
					// An IOException from setDataSource or prepare is only logged. The player
					// object remains and the size listener is still attached.
					mMediaPlayer.prepare();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mMediaPlayer.setOnVideoSizeChangedListener(this);
			}
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

		if (patchRedirect != null && PatchProxy.isSupport(new Object[]{surface}, this, patchRedirect, false, 1170)) {
			return (boolean) PatchProxy.accessDispatch(new Object[]{surface}, this, patchRedirect, false, 1170);
		} else {
			// Stopping, releasing and nulling here lets onSurfaceTextureAvailable rebuild the
			// player, and the rebuilt player restores its position through mWasPaused.
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
				mSurface = null;
			}

			// Returning false tells TextureView that the listener, not the view, is responsible
			// for releasing the SurfaceTexture.
			return false;
		}
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	public void SeekBarValueChanged(float leftThumb, float rightThumb, int whichThumb) {

		if (patchRedirect != null && PatchProxy.isSupport(new Object[]{new Float(leftThumb), new Float(rightThumb), new Integer(whichThumb)}, this, patchRedirect, false, 1171)) {
			PatchProxy.accessDispatchVoid(new Object[]{new Float(leftThumb), new Float(rightThumb), new Integer(whichThumb)}, this, patchRedirect, false, 1171);
		} else {
			// whichThumb 0 moves the start and 1 moves the end; any other value changes neither
			// and seeks to 0. Thumb values are percentages: a left thumb at 25 on a 40000 ms video
			// gives seekTime 10000 ms and a start of 10000000 µs.
			int seekTime = 0;
			if (whichThumb == 0) {
				seekTime = (int) (mVideoDuration * leftThumb / 100);
				mVideoCropStartTime = seekTime * 1000;
			} else if (whichThumb == 1) {
				seekTime = (int) (mVideoDuration * rightThumb / 100);
				mVideoCropEndTime = seekTime * 1000;
			}
			// The span is microseconds divided by 10^6, shown as seconds with one decimal.
			mDurationTextView
					.setText(String.format("%.1f", (mVideoCropEndTime - mVideoCropStartTime) / 1000f / 1000f));

			// Seeking to the dragged thumb's time previews that frame while onSeekStart keeps
			// playback paused.
			mMediaPlayer.seekTo(seekTime);
		}
	}

	@Override
	public void onSeekStart() {
		if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1172)) {
			PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 1172);
		} else {
			// Pausing does not change mPlayState, so onSeekEnd can tell whether playback was
			// running before the drag.
			pausePlayback();
		}
	}

	@Override
	public void onSeekEnd() {

		if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1173)) {
			PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 1173);
		} else {
			if (mPlayState == STATE_PLAYING) {
				// Playback restarts from the selection start, not from where the drag ended.
				startPlayback();
			}
		}
	}

	private void resetScroll() {
		// Called after each texture relayout so drag offsets from an old size are not applied to
		// the new one.
		mScrollX = mScrollY = 0;
	}

	@Override
	public void onScrollDistance(Long timestamp, int offset) {
	}

	@Override
	protected void onResume() {
		if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1174)) {
			PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 1174);
		} else {
			super.onResume();
		}
	}

	@Override
	protected void onPause() {
		if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1175)) {
			PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 1175);
		} else {
			// Only a running player is paused and marked paused. mWasPaused is set in every case,
			// so a player rebuilt after the surface is lost restores its position instead of
			// restarting.
			if (mPlayState == STATE_PLAYING) {
				pausePlayback();
				mPlayState = STATE_PLAING_PAUSE;
			}
			mWasPaused = true;
			super.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1176)) {
			PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 1176);
		} else {
			super.onDestroy();
			// The callback is cleared before the shared instance is destroyed, so later engine
			// events do not reach this activity.
			if (mCropInstance != null) {
				mCropInstance.setCropCallback(null);
			}
			QUCropCreator.destroyCropInstance();
		}
	}

	private void fitTextureToFrame(int width, int height) {
		if (patchRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(width), new Integer(height)}, this, patchRedirect, false, 1177)) {
			PatchProxy.accessDispatchVoid(new Object[]{new Integer(width), new Integer(height)}, this, patchRedirect, false, 1177);
		} else {
			// Matches the texture's shorter side to the frame and scales the other side by the
			// video aspect with integer math, so the longer side can exceed the frame. A 1080x1080
			// frame and a 720x1280 video give a 1080x1920 texture, 840 px taller than the frame.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTextureView
					.getLayoutParams();
			if (height > width) {
				layoutParams.width = mFrameWidth;
				layoutParams.height = mFrameWidth * height / width;
			} else {
				layoutParams.height = mFrameHeight;
				layoutParams.width = mFrameHeight * width / height;
			}
			// Zero margins clear any drag offset that onVideoScroll applied through margins.
			layoutParams.setMargins(0, 0, 0, 0);
			mTextureView.setLayoutParams(layoutParams);

			mCropMode = scaleFitMode;
			resetScroll();
		}
	}

	private void fillTextureToFrame(int width, int height) {
		if (patchRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(width), new Integer(height)}, this, patchRedirect, false, 1178)) {
			PatchProxy.accessDispatchVoid(new Object[]{new Integer(width), new Integer(height)}, this, patchRedirect, false, 1178);
		} else {
			// Matches the texture's longer side to the frame and scales the other side by the
			// video aspect. A 1080x1080 frame and a 720x1280 video give 607x1080, since
			// 1080*720/1280 = 607.5 truncates to 607.
			FrameLayout.LayoutParams textureLayoutParams = (FrameLayout.LayoutParams) mTextureView
					.getLayoutParams();
			if (height > width) {
				textureLayoutParams.height = mFrameHeight;
				textureLayoutParams.width = mFrameHeight * width / height;
			} else {
				textureLayoutParams.width = mFrameWidth;
				textureLayoutParams.height = mFrameWidth * height / width;
			}

			if (LogUtils.debugEnabled) {
				Log.d("CropActivity",
						"scaleFill texureSize:" + textureLayoutParams.width + "x" + textureLayoutParams.height);
			}

			textureLayoutParams.setMargins(0, 0, 0, 0);
			mTextureView.setLayoutParams(textureLayoutParams);

			mCropMode = scaleFillMode;
			resetScroll();
		}
	}

	private void scanMediaFile(String filePath) {
		if (patchRedirect != null && PatchProxy.isSupport(new Object[]{filePath}, this, patchRedirect, false, 1179)) {
			PatchProxy.accessDispatchVoid(new Object[]{filePath}, this, patchRedirect, false, 1179);
		} else {
			// The scan lets MediaStore update its entry for the path. It runs asynchronously with
			// no completion callback.
			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { filePath }, new String[] { "video/mp4" }, null);
		}
	}

	private void startPlayback() {
		if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1180)) {
			PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 1180);
		} else {
			// Playback starts from the selection start, converted from microseconds to ms.
			// mStartPos and mStartPlayTime are set even without a player, and the STATE_PLAYING
			// message starts the 100 ms tick loop in handleMessage.
			if (mMediaPlayer != null) {
				mMediaPlayer.seekTo((int) (mVideoCropStartTime / 1000));
				mMediaPlayer.start();
			}
			mStartPos = mVideoCropStartTime / 1000;
			mStartPlayTime = System.currentTimeMillis();
			mHandler.sendEmptyMessage(STATE_PLAYING);
		}
	}

	private void pausePlayback() {
		if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1181)) {
			PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 1181);
		} else {
			// Removing queued STATE_PLAYING messages stops the tick loop. Hiding the frame
			// progress and invalidating clears the position marker.
			if (mMediaPlayer != null) {
				mMediaPlayer.pause();
			}
			mHandler.removeMessages(STATE_PLAYING);
			mSeekBar.showFrameProgress(false);
			mSeekBar.invalidate();
		}
	}

	private void resumePlayback() {
		if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1182)) {
			PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 1182);
		} else {
			// Unlike startPlayback, this continues from the player's own current position, which
			// becomes the base for the tick estimate.
			if (mMediaPlayer != null) {
				mMediaPlayer.start();
				mStartPos = mMediaPlayer.getCurrentPosition();
			}
			mStartPlayTime = System.currentTimeMillis();
			mHandler.sendEmptyMessage(STATE_PLAYING);
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

		if (patchRedirect != null && PatchProxy.isSupport(new Object[]{mp, new Integer(width), new Integer(height)}, this, patchRedirect, false, 1183)) {
			PatchProxy.accessDispatchVoid(new Object[]{mp, new Integer(width), new Integer(height)}, this, patchRedirect, false, 1183);
		} else {
			// The frame size is read here, after layout. startCrop and the texture sizing depend
			// on it.
			mFrameWidth = mCropLayout.getWidth();
			mFrameHeight = mCropLayout.getHeight();
			// A zero dimension only shows a toast: the texture is not resized, and the frame size
			// read above is kept.
			if (width != 0 && height != 0) {

				mVideoWidth = width;
				mVideoHeight = height;

				if (LogUtils.debugEnabled) {
					Log.d("CropActivity", "frameSize:" + mFrameWidth + "x" + mFrameHeight + " videoSize:"
							+ mVideoWidth + "x" + mVideoHeight + " screenSize:" + mScreenWidth + "x"
							+ mScreenHeight);
				}

				// The first size change sets the selection to the whole video; a rebuilt player
				// keeps the current selection. The end time is in
				// microseconds, as returned by the crop engine.
				if (mVideoCropEndTime == 0) {
					// If the engine call throws, a toast is shown and the end stays 0, so the next
					// size change tries again. Without an engine the end becomes
					// Integer.MAX_VALUE.
					mVideoCropStartTime = 0;

					if (mCropInstance != null) {
						try {
							mVideoCropEndTime = mCropInstance.getVideoDuration(mInputPath);
						} catch (Exception e) {
							ToastUtil.showToast(this, R.string.video_crop_duration_error_2);
						}
					} else {
						mVideoCropEndTime = Integer.MAX_VALUE;
					}
				}

				// The current mode chooses the layout, and both helpers reset the drag offsets.
				if (mCropMode == scaleFitMode) {
					fitTextureToFrame(width, height);
				} else if (mCropMode == scaleFillMode) {
					fillTextureToFrame(width, height);
				}
			} else {
				ToastUtils.showToast(R.string.video_crop_frame_wh_error);
			}
		}
	}

	@Override
	public void onSizeChanged(View view, int width, int height, int oldWidth, int oldHeight) {
	}

	@Override
	public void onVideoScroll(float distanceX, float distanceY) {

		if (patchRedirect != null && PatchProxy.isSupport(new Object[]{new Float(distanceX), new Float(distanceY)}, this, patchRedirect, false, 1184)) {
			PatchProxy.accessDispatchVoid(new Object[]{new Float(distanceX), new Float(distanceY)}, this, patchRedirect, false, 1184);
		} else {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTextureView
					.getLayoutParams();
			int textureWidth = layoutParams.width;
			int textureHeight = layoutParams.height;
			// Dragging moves the texture only when it is larger than the frame on some axis. Each
			// overflowing axis is clamped to half the overflow: a 1920 px tall texture in a 1080
			// px frame allows mScrollY from -420 to 420. The compound assignment truncates the
			// float distance back to int.
			if (textureWidth > mFrameWidth || textureHeight > mFrameHeight) {
				int toScrollX = textureWidth - mFrameWidth;
				int toScrollY = textureHeight - mFrameHeight;
				if (toScrollX > 0) {
					int maxScroll = toScrollX / 2;
					mScrollX += distanceX;
					if (mScrollX > maxScroll)
						mScrollX = maxScroll;
					if (mScrollX < -maxScroll)
						mScrollX = -maxScroll;
				}
				if (toScrollY > 0) {
					int maxScroll = toScrollY / 2;
					mScrollY += distanceY;
					if (mScrollY > maxScroll)
						mScrollY = maxScroll;
					if (mScrollY < -maxScroll)
						mScrollY = -maxScroll;
				}

				// The offsets are applied as right and bottom margins. When no axis overflows, the
				// params are reapplied unchanged.
				layoutParams.setMargins(0, 0, mScrollX, mScrollY);
			}
			mTextureView.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void onClick(View v) {
		if (patchRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, patchRedirect, false, 1185)) {
			PatchProxy.accessDispatchVoid(new Object[]{v}, this, patchRedirect, false, 1185);
		} else {

			// Finish starts the crop, cancel asks for confirmation, and a tap on the video steps
			// the play state.
			if (v == mFinishBtn) {
				startCrop();
			} else if (v == mCancelBtn) {
				new MaterialDialog.Builder(this)
						.content("确定放弃当前编辑的视频？")
						.positiveText("确定")
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							public static ChangeQuickRedirect patchRedirect;


							@Override
							public void onClick(MaterialDialog dialog,
									DialogAction which) {
							if (patchRedirect != null && PatchProxy.isSupport(new Object[]{dialog, which}, this, patchRedirect, false, 1154)) {
								PatchProxy.accessDispatchVoid(new Object[]{dialog, which}, this, patchRedirect, false, 1154);
							} else {
								// The input file is deleted on a background task, and the activity
								// finishes right away without waiting for it.
								if (deleteOnCancel) {
									AndroidUtils.executeAsync(new AsyncTask<Void, Integer, Void>() {
										public static ChangeQuickRedirect patchRedirect;


										@Override
										protected Void doInBackground(Void... voids) {
											if (patchRedirect != null && PatchProxy.isSupport(new Object[]{voids}, this, patchRedirect, false, 1153)) {
												PatchProxy.accessDispatchVoid(new Object[]{voids}, this, patchRedirect, false, 1153);
											} else {
												deleteInputFile();
											}


											return null;
										}
									}, new Void[0]);
								}
								CropActivity.this.finish();
							}
						}
					})
						.negativeText("取消")
						.build()
						.show();



			} else if (v == mTextureView) {
				// IDLE starts from the selection start, PLAYING pauses, and the paused state
				// resumes from the player's position.
				if (mPlayState == STATE_IDLE) {
					startPlayback();
					mPlayState = STATE_PLAYING;
				} else if (mPlayState == STATE_PLAYING) {
					pausePlayback();
					mPlayState = STATE_PLAING_PAUSE;
				} else if (mPlayState == STATE_PLAING_PAUSE) {
					resumePlayback();
					mPlayState = STATE_PLAYING;
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1186)) {
			PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 1186);
		} else {

			// Same confirmation as the cancel button, but the confirmed path calls the platform
			// back handling instead of finish(). No callback is set for the negative button.
			new MaterialDialog.Builder(this)
					.content("确定放弃当前编辑的视频？")
					.positiveText("确定")
					.onPositive(new MaterialDialog.SingleButtonCallback() {
					public static ChangeQuickRedirect patchRedirect;


					@Override
					public void onClick(MaterialDialog dialog,
							DialogAction which) {
					if (patchRedirect != null && PatchProxy.isSupport(new Object[]{dialog, which}, this, patchRedirect, false, 1156)) {
						PatchProxy.accessDispatchVoid(new Object[]{dialog, which}, this, patchRedirect, false, 1156);
					} else {
						if (deleteOnCancel) {
							AndroidUtils.executeAsync(new AsyncTask<Void, Integer, Void>() {
								public static ChangeQuickRedirect patchRedirect;


								@Override
								protected Void doInBackground(Void... voids) {
									if (patchRedirect != null && PatchProxy.isSupport(new Object[]{voids}, this, patchRedirect, false, 1155)) {
										PatchProxy.accessDispatchVoid(new Object[]{voids}, this, patchRedirect, false, 1155);
									} else {
										deleteInputFile();
									}


									return null;
								}
							}, new Void[0]);
						}
						CropActivity.super.onBackPressed();
					}
				}
			})
					.negativeText("取消")
					.build()
					.show();

		}
	}

	private void startCrop() {

		if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1187)) {
			PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 1187);
		} else {

			//  如果读取元数据时候，还没走surfaceview回调，mFrameWidth和mFrameHeight就会是0
			// 这个时候直接启动剪裁会有/0错误
			if (mFrameWidth == 0 || mFrameHeight == 0) {
				ToastUtil.showToast(this, R.string.video_crop_frame_wh_error);
				return;
			}

			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTextureView
					.getLayoutParams();

			int posX;
			int posY;

			int surfaceCropW;

			int videoCropW;
			int videoCropH;

			int videofinalWidth;
			int videofinalHeight;

			// 竖屏视频：宽度全部保留，按垂直滚动偏移取剪裁区域
			if (mVideoHeight > mVideoWidth) {
				// For portrait video, the texture's hidden top part (half the overflow plus the
				// drag) is converted to video pixels by videoWidth/frameWidth. A 1080x1920 texture
				// in a 1080x1080 frame, no drag and a 720x1280 video give (1920-1080)/2 = 420,
				// then 420*720/1080 = 280.
				posY = ((layoutParams.height - mFrameHeight) / 2 + mScrollY) * mVideoWidth
						/ mFrameWidth;

				if (LogUtils.debugEnabled) {
					Log.d("CropActivity", "startCrop posY:" + posY + " mScrollY:" + mScrollY);
				}
				//竖屏 上面多一些， 取偶数
				while (posY % 4 != 0) {
					// Rounds the offset up to a multiple of 4: 281 becomes 284, and 280 stays.
					posY++;
				}
				posX = 0;
				videofinalWidth = resolutionSizes[mResolutionIndex][0];
				videofinalHeight = resolutionSizes[mResolutionIndex][1];
				// The crop keeps the full video width and takes its height from the output aspect.
				// For a 720 px wide video that is 720, 960 or 1280 rows for indexes 0, 1 and 2.
				surfaceCropW = mVideoWidth;
				switch (mResolutionIndex) {
					case 0:
						videoCropW = surfaceCropW;
						videoCropH = mVideoWidth;
						break;
					case 1:
						videoCropW = surfaceCropW;
						videoCropH = mVideoWidth * 4 / 3;
						break;
					case 2:
						videoCropW = surfaceCropW;
						videoCropH = mVideoWidth * 16 / 9;
						break;
					default:
						videoCropW = 0;
						videoCropH = 0;
						break;
				}

			} else {
				// For landscape or square video, the hidden left part is converted by
				// videoHeight/frameHeight and rounded up to a multiple of 4 the same way. A
				// 1920x1080 texture in a 1080x1080 frame with a 1280x720 video gives 420*720/1080
				// = 280.
				posX = ((layoutParams.width - mFrameWidth) / 2 + mScrollX) * mVideoHeight
						/ mFrameHeight;

				while (posX % 4 != 0) {
					posX++;
				}
				posY = 0;

				videofinalWidth = resolutionSizes[mResolutionIndex][0];
				videofinalHeight = resolutionSizes[mResolutionIndex][1];
				// The crop keeps the full video height and takes its width from the output aspect.
				// For a 720 px tall video that is 720, 540 or 405 columns for indexes 0, 1 and 2.
				surfaceCropW = mVideoHeight;
				switch (mResolutionIndex) {
					case 0:
						videoCropW = surfaceCropW;
						videoCropH = mVideoHeight;
						break;
					case 1:
						videoCropW = surfaceCropW * 3 / 4;
						videoCropH = mVideoHeight;
						break;
					case 2:
						videoCropW = surfaceCropW * 9 / 16;
						videoCropH = mVideoHeight;
						break;
					default:
						videoCropW = 0;
						videoCropH = 0;
						break;
				}

			}

			// The file name is made of the current millis, the output size and the selection
			// length in ms. A 540x960 output of a 15 s selection ends in "_540_960_15000_.mp4".
			mOutputPath = MediaUtils.getVideoDir()
					+ File.separator + System.currentTimeMillis() + "_" + videofinalWidth + "_"
					+ videofinalHeight + "_" + (mVideoCropEndTime - mVideoCropStartTime) / 1000 + "_.mp4";

			CropParam param = new CropParam();
			param.setOutputPath(mOutputPath);
			param.setVideoPath(mInputPath);
			param.setOutputWidth(videofinalWidth);
			param.setOutputHeight(videofinalHeight);
			// The rectangle is in source video pixels and starts at the rounded offset.
			param.setCropRect(new Rect(posX, posY, posX + videoCropW, posY + videoCropH));
			param.setStartTime(mVideoCropStartTime);
			param.setEndTime(mVideoCropEndTime);
			// The engine always gets scaleFillMode here, independent of mCropMode.
			param.setCropMode(scaleFillMode);
			param.setFrameRate(mFrameRate);
			param.setGop(mGOPSize);
			param.setQuality(mQuality);

			// 剪裁时长达到1分钟时只做提示，不执行剪裁
			long duration = (mVideoCropEndTime - mVideoCropStartTime) / 1000 / 1000 / 60; // in min

			// Integer division truncates to whole minutes. A 59.9 s selection gives 0 and is
			// cropped; 60 s or more gives at least 1 and only shows a tip.
			if (duration >= 1) {
				ToastUtil.showToast(this, R.string.video_duration_1min_tip);
			} else {
				// The dialog is created before startCrop so that onProgress, onError and
				// onComplete, which all use mProgressDialog, find it set.
				mCropInstance.setCropParam(param);
				mProgressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.wait));
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public static ChangeQuickRedirect patchRedirect;


					@Override
					public void onCancel(DialogInterface dialog) {
					if (patchRedirect != null && PatchProxy.isSupport(new Object[]{dialog}, this, patchRedirect, false, 1157)) {
						PatchProxy.accessDispatchVoid(new Object[]{dialog}, this, patchRedirect, false, 1157);
					} else {
						// Cancelling the dialog stops the engine and removes the partial output
						// off the UI thread.
						mCropInstance.cancel();
						// 清理掉输出文件
						deleteOutputFileAsync();
					}
				}
			});
				mCropInstance.startCrop();
			}
		}
	}

	private void deleteOutputFileAsync() {
		if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1188)) {
			PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 1188);
		} else {
			AndroidUtils.executeAsync(new AsyncTask<Void, Integer, Void>() {
				public static ChangeQuickRedirect patchRedirect;


				@Override
				protected Void doInBackground(Void... voids) {
					if (patchRedirect != null && PatchProxy.isSupport(new Object[]{voids}, this, patchRedirect, false, 1158)) {
						PatchProxy.accessDispatchVoid(new Object[]{voids}, this, patchRedirect, false, 1158);
					} else {
						// Deletes whatever path mOutputPath holds when the task runs.
						FileUtils.deleteFile(mOutputPath);
					}


					return null;
				}
			}, new Void[0]);

		}

	}

	@Override
	public void onProgress(final int progress) {
		if (patchRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(progress)}, this, patchRedirect, false, 1189)) {
			PatchProxy.accessDispatchVoid(new Object[]{new Integer(progress)}, this, patchRedirect, false, 1189);
		} else {
			// The engine callback is moved to the UI thread, and the dialog is touched only while
			// the activity is not finishing.
			runOnUiThread(new Runnable() {
				public static ChangeQuickRedirect patchRedirect;


				@Override
				public void run() {
				if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1159)) {
					PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 1159);
				} else {
					if (!isFinishing()) {
						mProgressDialog.setProgress(progress);
					}
				}
			}
		});

		}

	}

	@Override
	public void onError(final int errorCode) {

		if (patchRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(errorCode)}, this, patchRedirect, false, 1190)) {
			PatchProxy.accessDispatchVoid(new Object[]{new Integer(errorCode)}, this, patchRedirect, false, 1190);
		} else {
			// The failure is tracked with the error code plus the device model, OS version,
			// duration, file size and video size from buildErrorInfo.
			StatUtils.trackEventWithLabel("mVideoCropFailed",
					errorCode + "--" + buildErrorInfo());
			runOnUiThread(new Runnable() {
				public static ChangeQuickRedirect patchRedirect;


				@Override
				public void run() {
				if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1160)) {
					PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 1160);
				} else {
					// Error code 100 skips the toast but still closes the dialog.
					if (errorCode != 100) {
						ToastUtil.showToast(CropActivity.this, R.string.video_crop_error);
					}
					if (!isFinishing()) {
						mProgressDialog.dismiss();
					}
				}
			}
		});

		}

	}

	@Override
	public void onComplete(long duration) {
		if (patchRedirect != null && PatchProxy.isSupport(new Object[]{new Long(duration)}, this, patchRedirect, false, 1191)) {
			PatchProxy.accessDispatchVoid(new Object[]{new Long(duration)}, this, patchRedirect, false, 1191);
		} else {
			// These steps run on the calling thread: the new file is scanned, the input is deleted
			// when deleteOnCancel is set, and metadata is queried again if no capture time was
			// loaded.
			scanMediaFile(mOutputPath);
			if (deleteOnCancel) {
				deleteInputFile();
			}

			if (mTakenTime == 0) {
				loadVideoMetadata();
			}
			runOnUiThread(new Runnable() {
				public static ChangeQuickRedirect patchRedirect;


				@Override
				public void run() {
				if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1161)) {
					PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 1161);
				} else {
					if (!isFinishing()) {
						mProgressDialog.dismiss();

						Intent intent = new Intent();
						// The result carries the output path, the source's location and capture
						// time, and the selection length converted from microseconds.
						intent.putExtra("com.valsaro.android.OutputPath", mOutputPath);
						intent.putExtra("com.valsaro.android.Lat", mLatitude);
						intent.putExtra("com.valsaro.android.Lon", mLongitude);
						intent.putExtra("com.valsaro.android.TakenTime", mTakenTime);
						// In milliseconds
						intent.putExtra("com.valsaro.android.Duration", (mVideoCropEndTime - mVideoCropStartTime) / 1000);

						setResult(RESULT_OK, intent);
						CropActivity.this.finish();
					}
				}
			}
		});

		}

	}

	private void deleteInputFile() {
		if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1192)) {
			PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 1192);
		} else {
			// Deletion is skipped for an empty path or a missing file. After a delete, the path is
			// rescanned so MediaStore updates its entry.
			if (!TextUtils.isEmpty(mInputPath)) {
				File file = new File(mInputPath);
				if (file.exists()) {
					file.delete();
					scanMediaFile(mInputPath);
				}
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {

		if (patchRedirect != null && PatchProxy.isSupport(new Object[]{msg}, this, patchRedirect, false, 1193)) {
			return (boolean) PatchProxy.accessDispatch(new Object[]{msg}, this, patchRedirect, false, 1193);
		} else {
			switch (msg.what) {
				case STATE_PLAYING:
					if (mMediaPlayer != null) {
						// Position is estimated from wall-clock time since the last start.
						// Starting at 2000 ms and ticking 1500 ms later gives 3500, drawn as
						// 3500/10000 = 0.35 of a 10000 ms video.
						mCurrentPosition = (int) (mStartPos + System.currentTimeMillis() - mStartPlayTime);

						// Before the selection end, the marker updates and the next tick is posted
						// 100 ms later. At or past the end, startPlayback seeks back to the
						// selection start, so the range loops.
						if (mCurrentPosition < mVideoCropEndTime / 1000) {
							mSeekBar.showFrameProgress(true);
							mSeekBar.setFrameProgress((float) mCurrentPosition / mVideoDuration);
							mHandler.sendEmptyMessageDelayed(STATE_PLAYING, 100);
						} else {
							startPlayback();
						}
					}
					break;
				case STATE_PLAING_PAUSE:
					// Posted by onPrepared after a rebuild; this pauses playback and records the
					// paused state.
					pausePlayback();
					mPlayState = STATE_PLAING_PAUSE;
					break;
				default:
					break;
			}
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// unless overridden.
			return false;
		}
	}

	private String buildErrorInfo() {

		if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1194)) {
			return (String) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 1194);
		} else {
			// The fields are joined with "--" for the failure label, with the video size written
			// as width*height.
			return DeviceUtils.getDeviceModel(this) + "--"
					+ DeviceUtils.getOsVersion(this) + "--" + mVideoDuration + "--" + mFileSize + "--" + mVideoWidth
					+ "*" + mVideoHeight;
		}
	}

}
