/*
 * Shows a reading check-in poster built from a PosterShareModel passed in the arguments, and lets
 * the user share it through one of two share buttons or save it as a JPEG. bindViews fills the
 * on-screen poster and caches the avatar bitmap once it loads. onClick renders a separate share
 * template through createShareView, which uses that cached avatar once and adds a QR code for the
 * model's target. The resulting bitmap goes to ShareHelper or to external storage, and the dialog
 * is then dismissed.
 */
package com.obterel.yuerbao.tool.knowledge.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.dialog.DimDialogFragment;
import com.obterel.yuerbao.share.ShareHelper;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.knowledge.model.PosterShareModel;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.obterel.yuerbao.utils.ViewHelper;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.share.ShareParams;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoadListener;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;

public class PosterDialogFragment extends DimDialogFragment implements View.OnClickListener {
    /**
     * Filled by the avatar load listener once a non-null image arrives while the activity is
     * alive. The first createShareView uses it and clears it, so later renders request the avatar
     * by URL instead.
     */
    private Bitmap avatarBitmap;
    /**
     * Set in bindViews from the arguments. onClick passes it to createShareView, so clicks depend
     * on bindViews having run during onCreateView.
     */
    private PosterShareModel shareModel;

    /**
     * The values travel in the arguments Bundle so they survive fragment re-creation; bindViews
     * reads the model back under the same key.
     */
    public static PosterDialogFragment newInstance(PosterShareModel posterShareModel, int posterType, String wikiId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("poster_shar_model", posterShareModel);
        bundle.putInt("poster_type", posterType);
        bundle.putString("wiki_id", wikiId);
        PosterDialogFragment fragment = new PosterDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ToolResources.LayoutRes.know_poster_dialog, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() == null) {
            return;
        }
    }

    private void bindViews(View rootView) {
        // The arguments hold the model only when the fragment was created through newInstance.
        PosterShareModel posterShareModel = (PosterShareModel) getArguments().getSerializable("poster_shar_model");
        shareModel = posterShareModel;
        RoundedImageView roundedImageView = (RoundedImageView) rootView.findViewById(ToolResources.IdRes.iv_avatar);
        // The listener keeps the loaded bitmap for the share image. It skips null results and
        // loads that finish after the activity is destroyed.
        ImageLoader.with(this).dontAnimate().load(posterShareModel.mUserInfo.mAvatar).defaultPlaceholder().listener(new ImageLoadListener() {
            @Override
            public void onLoadStarted() {

            }

            @Override
            public void onLoadSuccessed(Bitmap bitmap, Object o) {
                if(!(bitmap == null) && !(AndroidUtils.isActivityDestroyed(getActivity()))){
                    avatarBitmap = bitmap;
                }
            }

            @Override
            public void onLoadFailed() {

            }
        }).into(roundedImageView);
        TextView nickText = (TextView) rootView.findViewById(ToolResources.IdRes.tv_nick);
        nickText.setText(posterShareModel.mUserInfo.mNick);
        TextView cycle = (TextView) rootView.findViewById(ToolResources.IdRes.tv_life_cycle);
        ViewHelper.setTextOrHide(cycle, posterShareModel.mUserInfo.mBabyAge);
        TextView countMonDesc = (TextView) rootView.findViewById(ToolResources.IdRes.tv_count_desc);
        // mCount is an int, so it is converted to a string first; passing the int to setText would
        // be taken as a string resource id.
        countMonDesc.setText(Integer.toString(posterShareModel.mCount));
        ImageView shareIcon = (ImageView) rootView.findViewById(ToolResources.IdRes.iv_share_hint);
        TextView readWikiTitle = (TextView) rootView.findViewById(ToolResources.IdRes.tv_read_wiki_title);
        readWikiTitle.setText(posterShareModel.mWikiTitle);
        shareIcon.setImageResource(ToolResources.Drawable2.know_poster_img_minebex_img);
        // The existing layout params object is changed in place, which requires the icon's parent
        // to be a LinearLayout; otherwise the cast throws.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareIcon.getLayoutParams();
        params.topMargin = ScreenUtils.dpToPx(6);
        TextView shareCountHint = (TextView) rootView.findViewById(ToolResources.IdRes.tv_share_count_hint);
        shareCountHint.setText(posterShareModel.mShareMonDesc);
        rootView.findViewById(ToolResources.IdRes.tv_share_wet_chat_firends).setOnClickListener(this);
        rootView.findViewById(ToolResources.IdRes.tv_share_wet_chat_cicle).setOnClickListener(this);
        rootView.findViewById(ToolResources.IdRes.tv_save_img).setOnClickListener(this);
        // The card gets the listener only so onClick can return early for it. Being clickable, the
        // card keeps its taps from reaching the root, which would dismiss the dialog.
        rootView.findViewById(ToolResources.IdRes.ll_main_container).setOnClickListener(this);
        rootView.findViewById(ToolResources.IdRes.iv_dialog_close).setOnClickListener(this);
        // Taps on the root outside the card, and on the close icon, match no branch in onClick and
        // reach the final dismiss.
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ToolResources.IdRes.ll_main_container) {
            return;
        }
        // The share bitmap is rendered for every click except the card, including close and
        // backdrop taps.
        Bitmap bitmap = ToolUtils.viewToBitmap(createShareView(shareModel), true);
        BaseActivity activity = (BaseActivity) getActivity();
        // A capacity of one is enough because each branch puts only the type key.
        ArrayMap<String, String> map = new ArrayMap<>(1);
        // Both share branches build the same image-only parameters. They differ only in the
        // channel number passed to ShareHelper and in the type value logged: 0 here, 1 for the
        // other share button.
        if (id == ToolResources.IdRes.tv_share_wet_chat_firends) {
            ShareParams params = new ShareParams();
            params.bitmap = bitmap;
            params.shareImage = true;
            params.showPGCRewardDialog = true;
            params.forceShare = true;
            ShareHelper.share(activity, params, 2);
            map.put("type", "0");
            AnalyseManager.getInstance().onEventWithPage(activity, "育儿_阅读打卡_操作点击", map);
        } else if (id == ToolResources.IdRes.tv_share_wet_chat_cicle) {
            ShareParams params = new ShareParams();
            params.bitmap = bitmap;
            params.shareImage = true;
            params.showPGCRewardDialog = true;
            params.forceShare = true;
            ShareHelper.share(activity, params, 3);
            map.put("type", "1");
            AnalyseManager.getInstance().onEventWithPage(activity, "育儿_阅读打卡_操作点击", map);
        } else if (id == ToolResources.IdRes.tv_save_img) {
            // Saving logs type 2 and closes the dialog before any checks, so the outcome reaches
            // the user only as a toast.
            map.put("type", "2");
            AnalyseManager.getInstance().onEventWithPage(activity, "育儿_阅读打卡_操作点击", map);
            dismiss();
            // Without the write-storage permission, saving stops with a toast. No permission
            // request is made here.
            if (ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showShortToast("保存失败，请授予SD卡写入权限");
                return;
            }
            // The storage must be mounted for writing; MEDIA_MOUNTED does not match read-only
            // media.
            String state = Environment.getExternalStorageState();
            if (!TextUtils.equals(Environment.MEDIA_MOUNTED, state)) {
                ToastUtils.showShortToast("保存失败，SD 卡错误");
                return;
            }
            String path;
            // The public DCIM directory is used when it exists; otherwise the path falls back to
            // an app-named folder with an apk subfolder on external storage.
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (dir.exists()) {
                path = dir.getAbsolutePath();
            } else {
                String APP_DIR = Environment.getExternalStorageDirectory() + "/Android/data/com.obterel.yuerbao";
                path = APP_DIR + File.separator + "apk" + File.separator;
            }
            if (TextUtils.isEmpty(path)) {
                ToastUtils.showShortToast("保存失败，SD 卡路径获取失败");
                return;
            }
            // The current time in milliseconds gives each saved poster its own file name, ending
            // in .jpg.
            File saveFile = new File(new File(path), "know_share_poster_" + System.currentTimeMillis() + ".jpg");
            if (BitmapUtils.saveBitmap(bitmap, saveFile)) {//更新DCIM目录
                // The media scanner broadcast makes the new file appear in gallery apps.
                Uri uri = Uri.fromFile(saveFile);
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                ToastUtils.showShortToast("保存成功");
            } else {
                ToastUtils.showShortToast("保存失败，稍后重试");
            }
        }
        // Every path that does not return early ends here, including both share branches.
        dismiss();
    }

    /**
     * 创建分享图
     */
    private View createShareView(PosterShareModel posterShareModel) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent, so this view is never attached to the window and exists only
        // to be drawn into the share bitmap.
        View view = inflater.inflate(ToolResources.LayoutRes.know_poster_share_know_template, null);
        View itemView = view.findViewById(ToolResources.IdRes.ll_main_container);
        // The card width is 686/750 of the screen width, multiplied before dividing to keep
        // integer precision. For example, a 1080 px screen gives 686 * 1080 / 750 = 987 px.
        itemView.getLayoutParams().width = 686 * ScreenUtils.getScreenWidth() / 750;
        RoundedImageView roundedImageView = (RoundedImageView) view.findViewById(ToolResources.IdRes.iv_avatar);
        // Uses and then clears the avatar cached by bindViews, so only the first render gets it
        // directly; later renders load the avatar by URL.
        if (avatarBitmap == null) {
            ImageLoader.with(this).dontAnimate().load(posterShareModel.mUserInfo.mAvatar).defaultPlaceholder().into(roundedImageView);
        } else {
            roundedImageView.setImageBitmap(avatarBitmap);
            avatarBitmap = null;
        }
        TextView nickText = (TextView) view.findViewById(ToolResources.IdRes.tv_nick);
        nickText.setText(posterShareModel.mUserInfo.mNick);
        TextView cycle = (TextView) view.findViewById(ToolResources.IdRes.tv_life_cycle);
        ViewHelper.setTextOrHide(cycle, posterShareModel.mUserInfo.mBabyAge);
        TextView countMonDesc = (TextView) view.findViewById(ToolResources.IdRes.tv_count_desc);
        countMonDesc.setText(Integer.toString(posterShareModel.mCount));
        TextView readWikiTitle = (TextView) view.findViewById(ToolResources.IdRes.tv_read_wiki_title);
        readWikiTitle.setText(posterShareModel.mWikiTitle);
        ImageView qrImage = (ImageView) view.findViewById(ToolResources.IdRes.iv_qr_code);
        // A failed QR code hides the image instead of failing the whole poster. The code encodes
        // the model's target at a size of 70dp in pixels.
        try {
            Bitmap bitmap = ToolUtils.createQrCode(posterShareModel.mTarget,ScreenUtils.dpToPx(70), 0);
            qrImage.setImageBitmap(bitmap);
            qrImage.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            qrImage.setVisibility(View.GONE);
            e.printStackTrace();
        }
        return view;
    }


    @Override
    protected float getDimAmount() {
        return 0.8f;
    }
}
