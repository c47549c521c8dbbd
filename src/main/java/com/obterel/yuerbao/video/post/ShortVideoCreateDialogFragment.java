/*
 * Shows a bottom-anchored dialog with up to three ways to start a short video: shoot one, pick one
 * from a baby's album, or pick a local file. Opening the view starts a ShortVideoPopupRequest at
 * once, so a tap either uses the stored popupResult or waits for it with a loading dialog. A
 * successful result runs the chosen action; otherwise a server-supplied popup or message is shown.
 * Each action launches another screen for a result while the dialog is only hidden, not dismissed.
 * onActivityResult then chains capture, album or pick results into the trim screen (request 403)
 * and the trim result into ShortVideoEditActivity (request 404).
 */
package com.obterel.yuerbao.video.post;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.dialog.YBDialog;
import com.obterel.yuerbao.dialog.YBDialogAction;
import com.obterel.yuerbao.hybrid.HybridNavigator;
import com.obterel.yuerbao.time.album.activity.TimeAlbumDetailsActivity;
import com.obterel.yuerbao.time.post.activity.ChooseBabyActivity;
import com.obterel.yuerbao.time.post.activity.TimeCameraActivity;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.utils.PermissionUtils;
import com.obterel.yuerbao.video.post.activity.ShortVideoEditActivity;
import com.obterel.yuerbao.video.post.model.ShortVideoPopupResult;
import com.obterel.yuerbao.video.post.request.ShortVideoPopupRequest;
import com.valsaro.android.analyse.AnalyseAgent;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.fragment.BaseDialogFragment;
import com.valsaro.android.cameraview.utils.CaptureConfig;
import com.valsaro.android.cameraview.utils.CameraFacing;
import com.valsaro.android.net.RequestListener;
import com.valsaro.android.utils.AppContextHolder;
import com.valsaro.android.utils.ListUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.SdkVersionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.videosdk.utils.MediaInfo;
import com.valsaro.android.videosdk.utils.VideoPathUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import permissions.dispatcher.PermissionRequest;

/**
 * 小视频创建弹框
 */
public class ShortVideoCreateDialogFragment extends BaseDialogFragment {

    /**
     * Checked by every PatchProxy.isSupport call in this class; when it reports support, the call
     * goes to accessDispatch and the method's own body is skipped. Each anonymous class below
     * declares its own field of the same name.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    //选择的操作
    private int selectedAction = Integer.MIN_VALUE;
    //弹框数据
    private ShortVideoPopupResult popupResult;
    //用户是否点击了
    private boolean userClicked = false;
    /**
     * Created in requestPopup and read by the click listener, so it is non-null once onCreateView
     * has run; the dismiss listener cancels it if it is still running.
     */
    private ShortVideoPopupRequest popupRequest;
    /**
     * Only its initial value 1 is set here, which makes startCapture take the recording-intent
     * branch at API 19 and above and the TimeCameraActivity branch below that.
     */
    private int captureMode = 1;
    /**
     * A value above zero makes the click handler send an event_id parameter with its analytics
     * event; it is also copied into the capture config and the edit screen's extras.
     */
    private long eventId;
    /**
     * Passed on unchanged with eventId to the capture config and the edit screen.
     */
    private String activityName;
    //本地录制的视频文件
    private File videoFile;
    /**
     * Stored after bindViews so hideDialog can make the whole content GONE.
     */
    private View dialogView;
    private View shootContainer;
    private View onlineVideoContainer;
    private View localVideoContainer;
    /**
     * Codes 0, 1 and 2 show the shoot, baby-album and local-video rows; any other value is ignored
     * by bindViews.
     */
    private int[] items;

    /**
     * Puts the item codes in the arguments Bundle rather than a field, so onCreate can read them
     * back when the fragment is recreated. For example, newInstance(0, 2) shows only the shoot and
     * local-video rows.
     */
    public static ShortVideoCreateDialogFragment newInstance(int... items) {
        if (PatchProxy.isSupport(new Object[]{items}, null, changeQuickRedirect, true, 8503, new Class[]{int[].class}, ShortVideoCreateDialogFragment.class)) {
            return (ShortVideoCreateDialogFragment) PatchProxy.accessDispatch(new Object[]{items}, null, changeQuickRedirect, true, 8503, new Class[]{int[].class}, ShortVideoCreateDialogFragment.class);
        }
        ShortVideoCreateDialogFragment instance = new ShortVideoCreateDialogFragment();
        // Sets the no-title style and the dialog_dim theme before the fragment is shown.
        instance.setStyle(STYLE_NO_TITLE, R.style.dialog_dim);
        Bundle args = new Bundle();
        args.putIntArray("items", items);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 8504, new Class[]{Bundle.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 8504, new Class[]{Bundle.class}, Void.TYPE);
            return;
        }
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, because bindViews reads items to decide which rows become
        // visible.
        items = getArguments().getIntArray("items");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (PatchProxy.isSupport(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 8505, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class)) {
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 8505, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
        }
        final View view = inflater.inflate(R.layout.video_frag_create_video_dialog, container, false);
        // Binds the views before requestPopup, so the click listeners are in place while the
        // request runs.
        bindViews(view);
        //请求弹框
        requestPopup();
        dialogView = view;
        return view;
    }

    @Override
    public void onStart() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 8506, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 8506, new Class[0], Void.TYPE);
            return;
        }
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, so the window setup is
        // skipped.
        if (getDialog() != null) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            // Full screen width with wrap-content height and bottom gravity makes the dialog a
            // sheet along the bottom edge.
            params.width = ScreenUtils.getScreenWidth();
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            getDialog().getWindow().setAttributes(params);
            // Touching outside does not close it; the close button or back key must do that.
            getDialog().setCanceledOnTouchOutside(false);
            // Setting this listener replaces the one the DialogFragment installed on its own
            // dialog, so the handler forwards to the fragment's onDismiss afterwards to keep the
            // normal dismissal.
            getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (PatchProxy.isSupport(new Object[]{dialog}, this, changeQuickRedirect, false, 8497, new Class[]{DialogInterface.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{dialog}, this, changeQuickRedirect, false, 8497, new Class[]{DialogInterface.class}, Void.TYPE);
                        return;
                    }
                    // Cancels an unfinished popup request, so its listener does not act on a
                    // fragment whose dialog has gone.
                    if (popupRequest != null && !popupRequest.isFinished()) {
                        popupRequest.cancel();
                    }
                    ShortVideoCreateDialogFragment.this.onDismiss(dialog);
                }
            });
        }
    }

    /**
     * Call before the user taps a button, since the click handler, startCapture and
     * handleTrimResult read this value.
     */
    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    /**
     * Hides the content and clears the dim instead of dismissing. The fragment stays added and
     * still receives onActivityResult for the screens it launched.
     */
    private void hideDialog() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 8507, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 8507, new Class[0], Void.TYPE);
            return;
        }
        if (dialogView != null) {
            dialogView.setVisibility(View.GONE);
        }
        if (getDialog() != null) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = ScreenUtils.getScreenWidth();
            // A dim of 0 removes the shaded background, so nothing visible is left over the host
            // screen.
            params.dimAmount = 0.0f;
            getDialog().getWindow().setAttributes(params);
        }
    }

    /**
     * Binds all three image buttons, but each row's container stays as the layout declares it
     * unless its code appears in items.
     */
    private void bindViews(View view) {
        if (PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 8508, new Class[]{View.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{view}, this, changeQuickRedirect, false, 8508, new Class[]{View.class}, Void.TYPE);
            return;
        }
        shootContainer = view.findViewById(R.id.ll_shoot_container);
        view.findViewById(R.id.iv_shoot).setOnClickListener(clickListener);
        onlineVideoContainer = view.findViewById(R.id.ll_online_video);
        view.findViewById(R.id.iv_online_video).setOnClickListener(clickListener);
        localVideoContainer = view.findViewById(R.id.ll_local_video);
        view.findViewById(R.id.iv_local_video).setOnClickListener(clickListener);
        // The close button gets its listener only inside this branch, so with a null items array
        // it has none.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                switch (items[i]) {
                    case 0:
                        shootContainer.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        onlineVideoContainer.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        localVideoContainer.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
            view.findViewById(R.id.iv_close_dialog).setOnClickListener(clickListener);
        }
    }

    /**
     * Refuses to show the dialog and shows a toast when BabyManager has no current baby; otherwise
     * it shows as usual.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (PatchProxy.isSupport(new Object[]{manager, tag}, this, changeQuickRedirect, false, 8509, new Class[]{FragmentManager.class, String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{manager, tag}, this, changeQuickRedirect, false, 8509, new Class[]{FragmentManager.class, String.class}, Void.TYPE);
            return;
        }
        if (BabyManager.getInstance().getCurrentBaby() == null) {
            ToastUtils.showToastRes(R.string.permission_post_moment_not_allow);
            return;
        }
        super.show(manager, tag);
    }

    /**
     * Shorthand for an analytics event with no parameters.
     */
    private void trackClick(String text) {
        if (PatchProxy.isSupport(new Object[]{text}, this, changeQuickRedirect, false, 8510, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{text}, this, changeQuickRedirect, false, 8510, new Class[]{String.class}, Void.TYPE);
        } else {
            trackEvent(text, null);
        }
    }

    private void trackEvent(String text, Map<String, String> param) {
        if (PatchProxy.isSupport(new Object[]{text, param}, this, changeQuickRedirect, false, 8511, new Class[]{String.class, Map.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{text, param}, this, changeQuickRedirect, false, 8511, new Class[]{String.class, Map.class}, Void.TYPE);
        } else {
            // Sends the event with the host activity as context; param may be null.
            AnalyseAgent.getInstance().onEvent(getActivity(), text, param);
        }
    }

    private void showLoading() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 8512, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 8512, new Class[0], Void.TYPE);
            return;
        }
        // Only a BaseActivity has the loading dialog, and a destroyed activity is skipped so no
        // window is shown on it.
        if (getActivity() instanceof BaseActivity && !AppContextHolder.isActivityDestroyed(getActivity())) {
            ((BaseActivity) getActivity()).showLoadingDialog();
        }
    }

    /**
     * Same guards as showLoading, so a loading dialog that was never shown is not dismissed.
     */
    private void dismissLoading() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 8513, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 8513, new Class[0], Void.TYPE);
            return;
        }
        if (getActivity() instanceof BaseActivity && !AppContextHolder.isActivityDestroyed(getActivity())) {
            ((BaseActivity) getActivity()).dismissLoadingDialog();
        }
    }

    /**
     * Does nothing if a request is already running, so at most one request is in flight. A new
     * request is made only when none exists or the last one has finished.
     */
    private void requestPopup() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 8514, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 8514, new Class[0], Void.TYPE);
        } else if (popupRequest == null || popupRequest.isFinished()) {
            // The request runs asynchronously; its listener fills popupResult and, if the user has
            // already tapped a button, continues the chosen action.
            popupRequest = new ShortVideoPopupRequest();
            popupRequest.setRequestListener(new RequestListener<ShortVideoPopupResult>() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onRequestFailed(Exception exception) {
                    if (PatchProxy.isSupport(new Object[]{exception}, this, changeQuickRedirect, false, 8500, new Class[]{Exception.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{exception}, this, changeQuickRedirect, false, 8500, new Class[]{Exception.class}, Void.TYPE);
                        return;
                    }
                    // The result may arrive after the host activity is gone, and then toasts and
                    // dialogs are skipped.
                    if (AppContextHolder.isActivityDestroyed(getActivity())) {
                        return;
                    }
                    // A failure is only reported if the user already tapped, because the request
                    // also runs in the background when the view opens. popupResult stays as it
                    // was, so a later tap on a finished request takes the null-result toast in
                    // handlePopupResult unless an earlier request succeeded.
                    if (userClicked) {
                        ToastUtils.showToast("网络连接错误，无法发布小视频，请检查您的网络");
                    }
                    // Always cleared here, because a tap made while waiting called showLoading.
                    dismissLoading();
                }

                @Override
                public void onRequestSuccess(ShortVideoPopupResult result) {
                    // All success handling is in handleResult.
                    handleResult(result);
                }

                // Stores the result even when no button has been tapped yet, so a later tap can
                // use it at once through the click listener.
                public void handleResult(ShortVideoPopupResult result) {
                    if (PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 8499, new Class[]{ShortVideoPopupResult.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{result}, this, changeQuickRedirect, false, 8499, new Class[]{ShortVideoPopupResult.class}, Void.TYPE);
                        return;
                    }
                    if (AppContextHolder.isActivityDestroyed(getActivity())) {
                        return;
                    }
                    popupResult = result;
                    dismissLoading();
                    // A stored result is acted on here only when a tap came first; otherwise the
                    // click listener does it.
                    if (userClicked) {
                        handlePopupResult(popupResult);
                    }
                }

                // Nothing to do on completion, since success and failure each dismiss the loading
                // dialog.
                @Override
                public void onRequestComplete() {
                }
            }).executeAsync();
        }
    }

    //打开选择
    private void handlePopupResult(final ShortVideoPopupResult result) {
        if (PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 8515, new Class[]{ShortVideoPopupResult.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{result}, this, changeQuickRedirect, false, 8515, new Class[]{ShortVideoPopupResult.class}, Void.TYPE);
            return;
        }
        // Runs in one of three ways: a null result (request failed) gives a network toast; a
        // successful result runs the action in selectedAction; an unsuccessful one shows the
        // server popup, or its message if no popup is given.
        if (null == result) {
            ToastUtils.showToast("网络连接错误，无法发布小视频，请检查您的网络");
        } else if (result.isSuccess()) {
            //普通的操作
            switch (selectedAction) {
                // Shooting first goes through the camera permission check, which leads to
                // startCapture, showCameraRationale or showCameraDenied.
                case 0:
                    ShortVideoCreateDialogFragmentPermissionsDispatcher.startCaptureWithCheck(this);
                    break;
                case 1:
                    chooseBaby();
                    break;
                case 2:
                    pickLocalVideo();
                    break;
                default:
                    break;
            }
        } else {
            // An unsuccessful result can carry its own title, content and button texts, shown
            // instead of a plain toast.
            final ShortVideoPopupResult.Popup popupInfo = result.popup;
            if (popupInfo != null) {
                // Uses getActivity() as the dialog context, so it is only reached while the
                // fragment is attached.
                new YBDialog.Builder(getActivity())
                        .title((CharSequence) popupInfo.title)
                        .content(popupInfo.content)
                        .positiveText(popupInfo.positiveText)
                        .showNegative()
                        .negativeText(popupInfo.negativeText)
                        .onPositive(new YBDialog.ButtonCallback() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void onClick(YBDialog dialog, YBDialogAction which) {
                                if (PatchProxy.isSupport(new Object[]{dialog, which}, this, changeQuickRedirect, false, 8501, new Class[]{YBDialog.class, YBDialogAction.class}, Void.TYPE)) {
                                    PatchProxy.accessDispatch(new Object[]{dialog, which}, this, changeQuickRedirect, false, 8501, new Class[]{YBDialog.class, YBDialogAction.class}, Void.TYPE);
                                    return;
                                }
                                // The positive button navigates only when a link is present;
                                // otherwise it just closes the popup.
                                if (!TextUtils.isEmpty(popupInfo.link)) {
                                    HybridNavigator.navigate(popupInfo.link, getActivity());
                                }
                            }
                        })
                        .build()
                        .show();
            } else {
                // Shown when the server refused without a popup.
                ToastUtils.showToast(result.mMessage);
            }
        }
    }

    /**
     * Picks one of three capture paths by captureMode and API level. Only the system-camera path
     * keeps the dialog and waits for a result (request 406); the other two start a screen and then
     * call a().
     */
    void startCapture() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 8516, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 8516, new Class[0], Void.TYPE);
            return;
        }
        // captureMode 0 leads to the system camera, which writes to videoFile and comes back
        // through request 406.
        if (captureMode == 0) {
            openSystemCamera();
        } else if (captureMode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // An implicit intent carrying the whole CaptureConfig as a single extra; it is started
            // without waiting for a result.
            Intent intent = new Intent("com.valsaro.android.video_record");
            CaptureConfig captureConfig = new CaptureConfig();
            captureConfig.needPreview = false;
            captureConfig.activityId = eventId;
            captureConfig.activityName = activityName;
            captureConfig.captureType = 1;
            // Sets both a minimum (6000) and a maximum (20000) duration with the back camera; the
            // fallback branch sets only the maximum.
            captureConfig.minDuration = 6000;
            captureConfig.maxDuration = 20000;
            captureConfig.cameraFacing = CameraFacing.BACK;
            intent.putExtra("capture_config", captureConfig);
            startActivity(intent);
            a();
        } else {
            // Below API 19 the recording intent is not used, and TimeCameraActivity is started
            // directly instead.
            CaptureConfig captureConfig = new CaptureConfig();
            // This fallback also passes the event id and name into the capture config.
            captureConfig.activityId = eventId;
            captureConfig.activityName = activityName;
            // The fallback sets fromType 2 and leaves needPreview, minDuration and cameraFacing
            // unset.
            captureConfig.fromType = 2;
            captureConfig.captureType = 1;
            captureConfig.maxDuration = 20000;
            TimeCameraActivity.start(getActivity(), captureConfig);
            a();
        }
    }

    //选择宝宝
    private void chooseBaby() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 8517, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 8517, new Class[0], Void.TYPE);
            return;
        }
        // With an empty list the user is told to refresh babies and the dialog stays visible,
        // because hideDialog is reached only in the else branch.
        List<Baby> babyList = BabyManager.getInstance().getBabyList();
        if (ListUtils.isEmpty(babyList)) {
            ToastUtils.showToast("点击首页管理宝宝按钮，刷新宝宝列表");
        } else {
            // With exactly one baby the picker is skipped and the album opens with id 0; with
            // more, the chosen id comes back through request 405.
            if (babyList.size() == 1) {//只有一个宝宝，则直接进入相册
                openBabyAlbum(0);
            } else {
                // Marks the picker as opened from a native page; its result carries
                // select_baby_id.
                Intent intent = new Intent(getActivity(), ChooseBabyActivity.class);
                intent.putExtra("is_come_from_native_page", true);
                startActivityForResult(intent, 405);
            }
            // Hidden, not dismissed, so the album or picker result still reaches this fragment.
            hideDialog();
        }
    }

    /**
     * Opens the in-app picker for type 1 items with the camera option off; the chosen path comes
     * back through request 402.
     */
    public void pickLocalVideo() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 8518, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 8518, new Class[0], Void.TYPE);
            return;
        }
        Intent intent = new Intent("com.valsaro.android.action.pick");
        intent.putExtra("com.valsaro.android.pick_type", 1);
        intent.putExtra("com.valsaro.android.useCamera", false);
        // Limiting the implicit action to this app's package makes only its own picker handle it.
        intent.setPackage(getActivity().getPackageName());
        startActivityForResult(intent, 402);
        hideDialog();
    }

    /**
     * 打开宝宝相册
     */
    private void openBabyAlbum(long babyId) {
        if (PatchProxy.isSupport(new Object[]{new Long(babyId)}, this, changeQuickRedirect, false, 8519, new Class[]{long.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Long(babyId)}, this, changeQuickRedirect, false, 8519, new Class[]{long.class}, Void.TYPE);
        } else {
            // Opens the baby's album in type 2 mode, with multi-select turned on but capped at one
            // item; its result comes back through request 401.
            Intent intent = new Intent(getActivity(), TimeAlbumDetailsActivity.class);
            intent.putExtra("com.valsaro.android.multiSelect", true);
            intent.putExtra("com.valsaro.android.maxCount", 1);
            intent.putExtra("com.valsaro.android.title", "宝宝所有视频");
            intent.putExtra("com.valsaro.android.bid", babyId);
            intent.putExtra("type", 2);
            startActivityForResult(intent, 401);
        }
    }

    /**
     * Sends each request code to its handler: 406 system camera, 401 album, 402 local pick, 403
     * trim, 405 baby picker. 404 from the edit screen has no branch, so a successful edit result
     * does nothing further here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (PatchProxy.isSupport(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, changeQuickRedirect, false, 8520, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, changeQuickRedirect, false, 8520, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            // Any cancelled or empty result calls a() and stops before any request code is looked
            // at.
            if (Activity.RESULT_OK != resultCode || data == null) {
                a();
                return;
            }
            // The camera writes to videoFile rather than returning a path, so the file's existence
            // is checked here and origin type 0 is used.
            if (requestCode == 406) {
                if (videoFile.exists()) {
                    openTrim(videoFile.getAbsolutePath(), null, 0, 0);
                } else {
                    a();
                }
            } else if (requestCode == 401) {
                handleAlbumResult(data);
            } else if (requestCode == 402) {
                handlePickResult(data);
            } else if (requestCode == 403) {
                handleTrimResult(data);
            } else if (requestCode == 405) {
                // The chosen baby id, or 0 if the extra is missing, opens that baby's album and
                // loops back through request 401.
                openBabyAlbum(data.getLongExtra("select_baby_id", 0L));
            }
        }
    }

    /**
     * 处理选择本地视频的返回的回调
     */
    private void handlePickResult(Intent data) {
        if (PatchProxy.isSupport(new Object[]{data}, this, changeQuickRedirect, false, 8521, new Class[]{Intent.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{data}, this, changeQuickRedirect, false, 8521, new Class[]{Intent.class}, Void.TYPE);
        } else {
            // A local pick goes to trim with origin type 2, no cover and moment id 0; openTrim
            // returns quietly if the path is empty.
            openTrim(data.getStringExtra("com.valsaro.android.OutputPath"), null, 0, 2);
        }
    }

    /**
     * Only the first of the output paths is used, matching the album's cap of one; the moment id
     * and cover go to trim with origin type 1.
     */
    private void handleAlbumResult(Intent data) {
        if (PatchProxy.isSupport(new Object[]{data}, this, changeQuickRedirect, false, 8522, new Class[]{Intent.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{data}, this, changeQuickRedirect, false, 8522, new Class[]{Intent.class}, Void.TYPE);
            return;
        }
        List<String> outputs = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
        //宝宝相册则直接进入裁剪界面
        long id = data.getLongExtra("com.valsaro.android.videoMomentId", 0);
        String thumb = data.getStringExtra("com.valsaro.android.VideoCover");
        // An empty selection calls a() instead of opening trim.
        if (!ListUtils.isEmpty(outputs)) {
            openTrim(outputs.get(0), thumb, id, 1);
        } else {
            a();
        }
    }

    /**
     * 裁剪界面返回的结果
     */
    private void handleTrimResult(Intent data) {
        if (PatchProxy.isSupport(new Object[]{data}, this, changeQuickRedirect, false, 8523, new Class[]{Intent.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{data}, this, changeQuickRedirect, false, 8523, new Class[]{Intent.class}, Void.TYPE);
        } else {
            // The trim result must carry a media_info with a non-empty path; otherwise nothing
            // happens and a() is not called.
            MediaInfo info = data.getParcelableExtra("media_info");
            if (info != null && !TextUtils.isEmpty(info.path)) {
                // Checked after the media info, so a destroyed host leaves without starting the
                // edit screen.
                if (AppContextHolder.isActivityDestroyed(getActivity())) {
                    return;
                }
                Intent intent = new Intent(getActivity(), ShortVideoEditActivity.class);
                intent.putExtra("media_info", info);
                // The moment id and origin type made by openTrim come back from the trim screen
                // and are passed on, so the edit screen knows if the clip came from camera (0),
                // album (1) or local pick (2).
                intent.putExtra("com.valsaro.android.videoMomentId", data.getLongExtra("com.valsaro.android.videoMomentId", 0));
                intent.putExtra("com.valsaro.android.origin_type", data.getIntExtra("com.valsaro.android.origin_type", 0));
                //发布到活动页的原始数据
                intent.putExtra("com.valsaro.android.activityId", eventId);
                intent.putExtra("com.valsaro.android.activityName", activityName);
                //返回参数
                intent.putExtra("com.valsaro.android.md5", data.getStringExtra("com.valsaro.android.md5"));

                // Started for result 404, after which a() is called.
                startActivityForResult(intent, 404);
                a();
            }
        }
    }

    /**
     * Gathers every source into one trim screen: path, optional cover, moment id and origin type.
     * The result comes back through request 403.
     */
    private void openTrim(String path, String thumb, long id, int type) {
        if (PatchProxy.isSupport(new Object[]{path, thumb, new Long(id), new Integer(type)}, this, changeQuickRedirect, false, 8524, new Class[]{String.class, String.class, Long.TYPE, Integer.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{path, thumb, new Long(id), new Integer(type)}, this, changeQuickRedirect, false, 8524, new Class[]{String.class, String.class, Long.TYPE, Integer.TYPE}, Void.TYPE);
            return;
        }
        // An empty path or a destroyed host ends the chain here with no feedback.
        if (TextUtils.isEmpty(path) || AppContextHolder.isActivityDestroyed(getActivity())) {
            return;
        }
        Intent intent = new Intent("com.valsaro.android.video.trim");
        // Keeps the implicit trim action inside this app.
        intent.setPackage(getActivity().getPackageName());
        MediaInfo info = new MediaInfo();
        info.path = path;
        intent.putExtra("media_info", info);
        intent.putExtra("com.valsaro.android.videoMomentId", id);
        intent.putExtra("com.valsaro.android.origin_type", type);
        // The trim length is capped at 20 seconds, the same limit used for the system camera.
        intent.putExtra("com.valsaro.android.max_crop_sec", 20);
        // The cover extra is added only when a non-empty thumbnail exists; only the album path
        // passes one.
        if (!TextUtils.isEmpty(thumb)) {
            intent.putExtra("com.valsaro.android.VideoCover", thumb);
        }
        startActivityForResult(intent, 403);
    }

    /**
     * Launches the system video camera to record into a new file and waits for request 406.
     */
    private void openSystemCamera() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 8525, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 8525, new Class[0], Void.TYPE);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // EXTRA_DURATION_LIMIT is in seconds, and a quality of 1 asks for high quality.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 20);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // The millisecond timestamp gives each recording its own file name in the video directory;
        // onActivityResult reads this field back for request 406.
        videoFile = new File(VideoPathUtils.getVideoDir(), System.currentTimeMillis() + ".mp4");
        // From Android 7 (Nougat) on, file URIs cannot be handed to another app, so a FileProvider
        // content URI is used; older systems get a plain file URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                SdkVersionUtils.isNougatOrAbove() ? FileProvider
                        .getUriForFile(AppContextHolder.getContext(),
                                "com.obterel.yuerbao.fileprovider",
                                videoFile) : Uri.fromFile(videoFile));
        //检查是否有相机
        if (intent.resolveActivity(AppContextHolder.getContext().getPackageManager()) != null) {
            // Without an app to handle the capture intent, nothing is started and the dialog stays
            // visible.
            startActivityForResult(intent, 406);
            hideDialog();
        }
    }

    /**
     * Passes grant results to the permissions dispatcher, which decides whether startCapture or
     * showCameraDenied runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PatchProxy.isSupport(new Object[]{new Integer(requestCode), permissions, grantResults}, this, changeQuickRedirect, false, 8526, new Class[]{Integer.TYPE, String[].class, int[].class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Integer(requestCode), permissions, grantResults}, this, changeQuickRedirect, false, 8526, new Class[]{Integer.TYPE, String[].class, int[].class}, Void.TYPE);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            ShortVideoCreateDialogFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        }
    }

    /**
     * Shows why the camera is needed before the permission is asked again.
     */
    void showCameraRationale(final PermissionRequest request) {
        if (PatchProxy.isSupport(new Object[]{request}, this, changeQuickRedirect, false, 8527, new Class[]{PermissionRequest.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{request}, this, changeQuickRedirect, false, 8527, new Class[]{PermissionRequest.class}, Void.TYPE);
            return;
        }
        // Builds a MaterialDialog with the rationale text and a single button labelled to go to
        // settings.
        new MaterialDialog.Builder(getActivity())
                .b("请允许使用相机权限,以正常使用该功能")
                .c("去设置")
                .a(new MaterialDialog.SingleButtonCallback() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (PatchProxy.isSupport(new Object[]{dialog, which}, this, changeQuickRedirect, false, 8502, new Class[]{MaterialDialog.class, DialogAction.class}, Void.TYPE)) {
                            PatchProxy.accessDispatch(new Object[]{dialog, which}, this, changeQuickRedirect, false, 8502, new Class[]{MaterialDialog.class, DialogAction.class}, Void.TYPE);
                            return;
                        }
                        // Calls a() on the pending PermissionRequest the dispatcher passed in.
                        request.a();
                    }
                })
                .c();
    }

    void showCameraDenied() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 8528, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 8528, new Class[0], Void.TYPE);
        } else {
            // Shows the app's standard denied message for the camera permission.
            PermissionUtils.showPermissionDenied(getActivity(), R.string.string_permission_camera);
        }
    }

    /**
     * Shared by the close button and the three action buttons, so every tap goes through the same
     * tracking and popup check.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onClick(View v) {
            // Starts at 0, so any unmatched view id runs the shoot action.
            int type = 0;
            if (PatchProxy.isSupport(new Object[]{v}, this, changeQuickRedirect, false, 8498, new Class[]{View.class}, Void.TYPE)) {
                PatchProxy.accessDispatch(new Object[]{v}, this, changeQuickRedirect, false, 8498, new Class[]{View.class}, Void.TYPE);
                return;
            }
            // Marks that a tap happened, so a popup result arriving later continues the action and
            // a failure is reported.
            ShortVideoCreateDialogFragment.this.userClicked = true;
            Map<String, String> param = null;
            // The close button is tracked and then a() is called; it does not change
            // selectedAction.
            int i = v.getId();
            if (i == R.id.iv_close_dialog) {
                trackClick("小视频-关闭按钮");
                a();
            } else {
                if (i == R.id.iv_shoot) {
                    // Inside an activity (eventId above zero), a one-entry map with event_id is
                    // sent with the activity event; otherwise the plain event name is used.
                    if (eventId > 0) {
                        param = new HashMap<>(1);
                        param.put("event_id", Long.toString(eventId));
                        trackEvent("小视频活动发布页-拍摄", param);
                    } else {
                        trackClick("小视频-拍摄按钮");
                    }
                    type = 0;
                } else if (i == R.id.iv_local_video) {
                    if (eventId > 0) {
                        param = new HashMap<>(1);
                        param.put("event_id", Long.toString(eventId));
                        trackEvent("小视频活动发布页-本地视频", param);
                    } else {
                        trackClick("小视频-本地视频");
                    }
                    type = 2;
                } else if (i == R.id.iv_online_video) {
                    if (eventId > 0) {
                        param = new HashMap<>(1);
                        param.put("event_id", Long.toString(eventId));
                        trackEvent("小视频活动发布页-从宝宝记录中选", param);
                    } else {
                        trackClick("小视频-从宝宝记录中选");
                    }
                    type = 1;
                }
                // Maps buttons to actions: shoot 0, baby album 1, local video 2, the same codes
                // handlePopupResult switches on.
                ShortVideoCreateDialogFragment.this.selectedAction = type;
                // A finished request means popupResult is ready (or null after a failure) and is
                // handled now; otherwise a loading dialog shows until the request listener
                // continues with handlePopupResult.
                if (popupRequest.isFinished()) {
                    handlePopupResult(popupResult);
                } else {
                    showLoading();
                }
            }
        }
    };


}
