/*
 * Drives the "post a moment" flow: it opens a chooser dialog of post types, launches the matching
 * picker, camera or editor for the pick, and turns the results into Moment objects for the edit
 * screens. It works from either an Activity or a Fragment; launches go through the fragment when
 * it is added, and results come back through onActivityResult keyed by request code. Photo paths
 * from the picker either go through the filter screen, when exactly one path is picked, or
 * straight to a background MomentBuildTask. The build task then opens a single-moment or
 * multi-moment edit screen. Videos go through a trim step and an edit step, each a separate
 * activity result, before the moment editor opens.
 */
package com.obterel.yuerbao.time.post.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.config.ConfigManager;
import com.obterel.yuerbao.image.FilterShowLauncher;
import com.obterel.yuerbao.time.edit.activity.MomentEditActivity;
import com.obterel.yuerbao.time.edit.model.MomentAddFirstEvent;
import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.home.model.Photo;
import com.obterel.yuerbao.time.home.model.Video;
import com.obterel.yuerbao.time.post.activity.PostMultiMomentActivity;
import com.obterel.yuerbao.time.post.activity.TimeCameraActivity;
import com.obterel.yuerbao.time.post.db.PostDbProvider;
import com.obterel.yuerbao.time.post.model.MomentCreateUi;
import com.obterel.yuerbao.time.utils.FeatureSwitch;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.obterel.yuerbao.utils.ViewHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.analyse.superclass.AnalyseActivity;
import com.valsaro.android.analyse.superclass.AnalyseFragment;
import com.valsaro.android.cameraview.utils.CaptureConfig;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.videosdk.edit.video.model.ShortVideoMusic;
import com.valsaro.android.videosdk.utils.MediaInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class PostMomentHelper {

    /**
     * The type values are both the codes the dialog reports back and the 1-based positions looked
     * up in the moment-create UI config.
     */
    public final static int TYPE_CANCEL = -1;
    public final static int TYPE_SHOOT = 1;
    public final static int TYPE_PHOTO = 2;
    public final static int TYPE_VIDEO = 3;
    public final static int TYPE_DIARY = 4;


    /**
     * Only one of activity and fragment is set, depending on the constructor; currentActivity and
     * startActivitySafely prefer the fragment when it is present.
     */
    private Activity activity;
    private Fragment fragment;
    /**
     * Passed to the photo picker as its selection cap; callers may lower or raise it before
     * pickPhotos runs.
     */
    private int maxCount = 99;
    private boolean needHideChooseBaby = false;

	public PostMomentHelper(Activity activity) {
		this.activity = activity;
	}

	public PostMomentHelper(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setMaxCount(int count) {
		maxCount = count;
	}

	/**
	 * Copied into the diary moment, the video moments and built moments; when it is non-null,
	 * MomentBuildTask also merges every picked file into one moment.
	 */
	private MomentAddFirstEvent firstEvent;

	public void setFirstEvent(MomentAddFirstEvent event) {
		this.firstEvent = event;
	}

	public void setNeedHideChooseBaby(boolean need) {
		this.needHideChooseBaby = need;
	}

	private String shootImageUrl;

	public void setShootImageUrl(String url) {
		this.shootImageUrl = url;
	}

	/**
	 * Posting requires a default baby, otherwise only a toast is shown; a destroyed activity or an
	 * empty type list makes this a no-op, and the chosen type comes back through
	 * onPostTypeSelected.
	 */
	public void openPostChooser(int... types) {
		if (BabyManager.getInstance().getDefaultBaby() == null) {
			ToastUtils.showToastById(ToolResources.StringRes.permission_post_moment_not_allow);
		} else {
			Activity activity = currentActivity();
			if (AndroidUtils.isActivityDestroyed(activity) || types == null || types.length == 0) {
				return;
			}
			PostTypeDialog postDialog = new PostTypeDialog();
			postDialog.setShootImageUrl(this.shootImageUrl);
			postDialog.setOnTypeSelectListener(new PostTypeDialog.OnTypeSelectListener() {
				@Override
				public void onTypeSelected(int type) {
					onPostTypeSelected(type);
				}
			});
			postDialog.show(activity, types);
		}
	}

	public void onPostTypeSelected(int type) {
		Activity activity = currentActivity();
		// The dialog callback can arrive after the host has gone away, so nothing is launched
		// then.
		if (AndroidUtils.isActivityDestroyed(activity)) {
			return;
		}
		switch (type) {
			case TYPE_SHOOT:
				CaptureConfig captureConfig = new CaptureConfig();
				captureConfig.soundEnabled = true;
				captureConfig.flashOn = true;
				// KitKat and later start the camera at zoom level 0, older versions at 1.
				captureConfig.zoomLevel = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 0 : 1;
				TimeCameraActivity.launch(activity, captureConfig, needHideChooseBaby);
				// The analytics event is sent only after the launch call; trackClick sends nothing
				// unless the host is an analytics-aware fragment or activity.
				trackClick("发布-拍摄按钮");
				break;
			case TYPE_PHOTO:
				pickPhotos();
				trackClick("发布-发布照片");
				break;
			case TYPE_VIDEO:
				pickVideos();
				trackClick("发布-发布视频");
				break;
			case TYPE_CANCEL:
				trackClick("发布-关闭按钮");
				break;
			case TYPE_DIARY:
				openDiary();
				trackClick("发布-发布日记");
				break;
		}
	}

	/**
	 * The picker is addressed by action and restricted to this app's package; its result comes
	 * back with request code 301, which onActivityResult hands to onPathsSelected.
	 */
	public void pickPhotos() {
		Intent intent = new Intent("com.valsaro.android.action.pick");
		intent.putExtra("com.valsaro.android.multiSelect", true);
		intent.putExtra("com.valsaro.android.hasSelect", 0);
		intent.putExtra("com.valsaro.android.maxCount", maxCount);
		intent.putExtra("com.valsaro.android.uimode", 1);
		intent.putExtra("com.valsaro.android.timeSort", 1);
		intent.putExtra("com.valsaro.android.detectFace", true);
		intent.putExtra("com.valsaro.android.useCamera", false);
		intent.putExtra("com.valsaro.android.showUploadTag", true);
		intent.setPackage(currentActivity().getPackageName());
		startActivitySafely(intent, 301);
	}

	/**
	 * Single-video pick; request code 302 routes the chosen path to startVideoTrim.
	 */
	public void pickVideos() {
		Intent intent = new Intent("com.valsaro.android.action.pick");
		intent.putExtra("com.valsaro.android.pick_type", 1);
		intent.putExtra("com.valsaro.android.useCamera", false);
        intent.putExtra("com.valsaro.android.showUploadTag", true);
        intent.setPackage(currentActivity().getPackageName());
		startActivitySafely(intent, 302);
	}

	/**
	 * Creates an empty local moment for the default baby and opens the editor with it; nothing
	 * opens without a live activity and a default baby.
	 */
	private void openDiary() {
		Activity activity = currentActivity();
		Baby babyInfo = BabyManager.getInstance().getDefaultBaby();
		if (ViewHelper.isActivityDead(activity) || babyInfo == null) {
			return;
		}
		Intent intent = new Intent(activity, MomentEditActivity.class);
		Moment post = new Moment();
		post.setDbType(1);
		// The id comes from the local post database, so the moment can be stored before it has a
		// server id.
		post.setMomentId(PostDbProvider.getInstance(AndroidUtils.getAppContext()).generateLocalId());
		post.setRenderType(5);
		// Times are stored in seconds, so milliseconds are divided by 1000.
		post.setRecordTime(System.currentTimeMillis() / 1000);
		post.setBabyId(babyInfo.babyId);
		post.setModifiedTime(System.currentTimeMillis() / 1000);
		post.setWhoSend("");
		post.setIsCanDelete(true);
		post.setFirstEvent(firstEvent);
		Bundle bundle = new Bundle();

		bundle.putInt("post_moment_mode", 0);
		bundle.putInt("post_moment_max_photo_count", 20);
		bundle.putParcelable("post_moment_item", post);
		bundle.putBoolean("need_hide_choose_baby", needHideChooseBaby);
		intent.putExtras(bundle);
		startActivitySafely(intent, 200);
	}

	/**
	 * Only successful results with data are handled; the codes chain together: 301 gives photo
	 * paths, 302 a picked video that goes to trimming (303), 303 goes on to the video editor
	 * (401), 401 goes to the moment editor, and 500 returns from the filter screen.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode && data != null) {
			if (requestCode == 301) {
				ArrayList<String> paths = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
				onPathsSelected(paths);
			} else if (requestCode == 302) {
				onVideoPicked(data);
			} else if (requestCode == 303) {
				startVideoEdit(data);
			} else if (requestCode == 401) {
				onVideoTrimmed(data);
			} else if (requestCode == 500) {
				onStickerResult(data);
			}
		}
	}

	public void onPathsSelected(List<String> paths) {
		processSelectedPaths(paths);
	}

	public void processSelectedPaths(List<String> paths) {
		dispatchPaths(paths, isInCameraActivity(), true);
	}

	/**
	 * An empty or null list only shows a toast.
	 */
	public void dispatchPaths(List<String> paths, boolean clearTop, boolean fromMulti) {
		if (CollectionUtils.isEmpty(paths)) {
			ToastUtils.showShortToast("");
			return;
		}

		// For example, one path from the multi picker goes to the filter screen, whose result
		// arrives as 500, while three paths go straight to the build task with no sticker.
		if (paths.size() == 1 && fromMulti) {
			FilterShowLauncher.startFilterShowWithFallback(fragment, activity,
					(ArrayList<String>) paths,
					500);
		} else {
			startBuildTask(paths, false, clearTop);
		}
	}

	private void onVideoPicked(Intent data) {
		String path = data.getStringExtra("com.valsaro.android.OutputPath");
		startVideoTrim(path);
	}

	private void startVideoTrim(String path) {
		// A picker result without a path ends the video flow here.
		if (TextUtils.isEmpty(path) || AndroidUtils.isActivityDestroyed(currentActivity())) {
			return;
		}
		Intent intent = new Intent("com.valsaro.android.video.trim");
		intent.setPackage(currentActivity().getPackageName());
		MediaInfo mediaInfo = new MediaInfo();
		mediaInfo.path = path;
		intent.putExtra("media_info", mediaInfo);
		startActivitySafely(intent, 303);
	}

	private void startVideoEdit(Intent data) {
		// The media_info returned by the 303 step is forwarded together with its md5; the music
		// extra is added only when present, and the result returns as 401.
		MediaInfo mediaInfo = data.getParcelableExtra("media_info");
		if (mediaInfo != null) {
			Intent i = new Intent();
			i.setClassName(AndroidUtils.getAppContext().getPackageName(), "com.obterel.yuerbao.video.post.activity.ShortVideoEditActivity");
			i.putExtra("media_info", mediaInfo);
			i.putExtra("com.valsaro.android.md5", data.getStringExtra("com.valsaro.android.md5"));
			i.putExtra("page_type", 1);
			ShortVideoMusic shortVideoMusic = data.getParcelableExtra("com.valsaro.android.music");
			if (shortVideoMusic != null) {
				i.putExtra("com.valsaro.android.music", (Parcelable) shortVideoMusic);
			}

			if (firstEvent != null) {
				i.putExtra("first_event", firstEvent);
			}
			startActivitySafely(i, 401);
		}
	}

	private void onVideoTrimmed(Intent data) {
		if (AndroidUtils.isActivityDestroyed(currentActivity())) {
			return;
		}
		MediaInfo mediaInfo = data.getParcelableExtra("media_info");
		String cover = data.getStringExtra("com.valsaro.android.video_cover");
		// createVideoMoment may return null, in which case no editor opens.
		Moment moment = ToolUtils.createVideoMoment(mediaInfo, cover);
		if (moment != null) {
			moment.setFirstEvent(firstEvent);
			Intent intent = new Intent(currentActivity(), MomentEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("post_moment_mode", 0);
			bundle.putInt("post_moment_max_photo_count", 20);
			bundle.putParcelable("post_moment_item", moment);
			bundle.putBoolean("need_hide_choose_baby", needHideChooseBaby);
			intent.putExtras(bundle);
			startActivitySafely(intent, 400);
		}
	}

	public void onStickerResult(Intent data) {
		ArrayList<String> paths = FilterShowLauncher.getOutputPaths(data);
		// The sticker flag is read before the empty check but only used when there are paths to
		// build.
		boolean hasSticker = data.getBooleanExtra("com.valsaro.android.useSticker", false);
		if (CollectionUtils.isEmpty(paths)) {
			return;
		}
		// Paths out of the filter screen finish the camera activity when it is the host, as
		// processSelectedPaths does.
		startBuildTask(paths, hasSticker, isInCameraActivity());
	}

	private boolean isInCameraActivity() {
		return currentActivity() instanceof TimeCameraActivity;
	}

	/**
	 * The Video's times are in seconds and MediaInfo wants milliseconds; the long literal keeps
	 * the multiply from overflowing int, e.g. a 30 s duration becomes 30000.
	 */
	public static Intent buildVideoIntent(Video video) {
		Intent i = new Intent();
		i.setClassName(AndroidUtils.getAppContext().getPackageName(), "com.obterel.yuerbao.video.post.activity.ShortVideoEditActivity");
		MediaInfo mediaInfo = new MediaInfo();
		mediaInfo.dateTaken = video.getCreateTime() * 1000L;
		mediaInfo.duration = video.getDuration() * 1000L;
		mediaInfo.path = video.getVideoPath();
		mediaInfo.width = video.videoWidth;
		mediaInfo.height = video.videoHeight;
		mediaInfo.size = video.getSize();
		mediaInfo.latitude = video.getLat();
		mediaInfo.longitude = video.getLon();
		i.putExtra("media_info", mediaInfo);
		i.putExtra("page_type", 1);
		return i;
	}

	/**
	 * The task takes the current needHideChooseBaby and firstEvent values, so later setter calls
	 * do not affect a build that has already started.
	 */
	public void startBuildTask(List<String> paths, boolean hasSticker, boolean clearTop) {
		MomentBuildTask task = new MomentBuildTask(paths, needHideChooseBaby, hasSticker, clearTop, firstEvent, fragment, activity);
		AndroidUtils.executeAsync(task);
	}

	/**
	 * Static, so it holds no implicit reference to the helper; the host is reached only through
	 * soft references, and every step checks that an activity is still live.
	 */
	private static class MomentBuildTask extends AsyncTask<Void, Void, ArrayList<Moment>> {
		private List<String> paths;
		private boolean needHideBaby;
		private boolean from_sticker;
		private boolean clearTop;
		private MomentAddFirstEvent firstEvent;
		private SoftReference<Fragment> fragmentRef;
		private SoftReference<Activity> activityRef;

		public MomentBuildTask(List<String> paths, boolean needHideChooseBaby, boolean from_sticker, boolean clearTop, MomentAddFirstEvent event, Fragment fragment, Activity activity) {
			this.paths = paths;
			this.needHideBaby = needHideChooseBaby;
			this.from_sticker = from_sticker;
			this.clearTop = clearTop;
			this.firstEvent = event;
			this.fragmentRef = new SoftReference<>(fragment);
			this.activityRef = new SoftReference<>(activity);
		}

		@Override
		protected ArrayList<Moment> doInBackground(Void... params) {
			// The media list is read through the activity, so a destroyed host stops the build
			// before any work is done.
			if (AndroidUtils.isActivityDestroyed(resolveActivity())) {
				return null;
			}
			ArrayList<Moment> outputs = new ArrayList<>();

			Activity activity = resolveActivity();
			if (activity != null) {
				// a first event gets all media merged into a single moment
				if (firstEvent != null) {
					Moment moment = MomentBuilder.buildMoment(ToolUtils.getMediaList(activity, paths));
					if (moment != null) {
						outputs.add(moment);
					}
				} else {
					outputs.addAll(MomentBuilder.buildMoments(ToolUtils.getMediaList(activity, paths)));
				}

				// Every moment and each of its photos is marked when the input came from the
				// sticker filter screen.
				for (Moment moment : outputs) {
					moment.useSticker = from_sticker;
					if (from_sticker) {
						for (Photo p : moment.getPhotos()) {
							p.useSticker = 1;
						}
					}
				}
			}

			return outputs;
		}

		@Override
		protected void onPostExecute(ArrayList<Moment> moments) {
			Activity activity = resolveActivity();
			if (CollectionUtils.isEmpty(moments) || AndroidUtils.isActivityDestroyed(activity)) {
				return;
			}
			// Two or more moments open the multi-moment screen; exactly one opens the single
			// editor with the first event set again, both under request code 400.
			if (moments.size() > 1) {
				Intent intent = new Intent(activity, PostMultiMomentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("moments", moments);
				bundle.putInt("mode", 0);
				intent.putExtras(bundle);
				startActivitySafely(intent, 400);
				// clearTop is true when the host is the camera activity, so the camera screen
				// closes behind the editor.
				if (clearTop) {
					activity.finish();
				}
			} else {
				Moment moment = moments.get(0);
				moment.setFirstEvent(firstEvent);
				Intent intent = new Intent(activity, MomentEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("post_moment_mode", 0);
				bundle.putInt("post_moment_max_photo_count", 20);
				bundle.putParcelable("post_moment_item", moment);
				bundle.putBoolean("need_hide_choose_baby", needHideBaby);
				intent.putExtras(bundle);
				startActivitySafely(intent, 400);
				if (clearTop) {
					activity.finish();
				}
			}
		}

		private Activity resolveActivity() {
			// A live fragment's host activity wins; it may be null if the fragment is detached,
			// and then the task stops.
			return fragmentRef.get() != null ? fragmentRef.get().getActivity() : activityRef.get();
		}

		/**
		 * Mirrors the helper's launcher, but reads the soft references; if both have been cleared,
		 * nothing is started.
		 */
		private void startActivitySafely(Intent intent, int requestCode) {
			try {
				Fragment fragment = fragmentRef.get();
				Activity activity = activityRef.get();
				if (fragment != null && fragment.isAdded()) {
					fragment.startActivityForResult(intent, requestCode);
				} else if (activity != null) {
					activity.startActivityForResult(intent, requestCode);
				}
			} catch (ActivityNotFoundException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	public static int[] defaultPostTypes() {
		return new int[]{TYPE_PHOTO, TYPE_VIDEO, TYPE_DIARY};
	}

	/**
	 * The shoot entry is offered first, and only when the custom camera feature switch is on.
	 */
	public static int[] availablePostTypes() {
		if (FeatureSwitch.isCustomCameraEnabled()) {
			return new int[]{TYPE_SHOOT, TYPE_PHOTO, TYPE_VIDEO, TYPE_DIARY};
		}
		return defaultPostTypes();
	}

	/**
	 * Static cache shared by all helpers and dialogs; it is reloaded whenever it is null or holds
	 * no items.
	 */
	private static MomentCreateUi cachedMomentConfig;

	// lazily loads the moment-create UI config; position is 1-based
	public static MomentCreateUi.MomentCreateItem getConfigItem(int position) {
		if (cachedMomentConfig == null || CollectionUtils.isEmpty(cachedMomentConfig.momentCreates)) {
			cachedMomentConfig = (MomentCreateUi) ConfigManager.getObject("ui_moment_create_v2", MomentCreateUi.class);
		}
		// A position past the end gives null: with three items, position 4 returns null and
		// position 2 reads index 1.
		if (cachedMomentConfig == null || cachedMomentConfig.momentCreates == null || position > cachedMomentConfig.momentCreates.size()) {
			return null;
		}
		return cachedMomentConfig.momentCreates.get(position - 1);
	}

	/**
	 * The fragment is tried first; a host that is not an analytics subclass sends no event.
	 */
	private void trackClick(String event) {
		if (fragment instanceof AnalyseFragment) {
			AnalyseManager.getInstance().onEventWithPage(fragment, event, null);
		} else if (activity instanceof AnalyseActivity) {
			AnalyseManager.getInstance().onEventWithPage(activity, event, null);
		}
	}

	/**
	 * For a fragment-built helper this is the fragment's host, which can be null while the
	 * fragment is detached.
	 */
	private Activity currentActivity() {
		return fragment != null ? fragment.getActivity() : activity;
	}

	/**
	 * A fragment that is not added falls back to the activity field, which is null for
	 * fragment-built helpers, so then nothing starts; a missing target activity is only logged.
	 */
	private void startActivitySafely(Intent intent, int requestCode) {
		try {
			if (fragment != null && fragment.isAdded()) {
				fragment.startActivityForResult(intent, requestCode);
			} else if (activity != null) {
				activity.startActivityForResult(intent, requestCode);
			}
		} catch (ActivityNotFoundException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
}
