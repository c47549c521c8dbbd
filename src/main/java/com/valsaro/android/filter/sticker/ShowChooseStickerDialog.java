/*
 * Shows a dialog for one sticker with its title, a 102dp preview image, a close control and a use
 * button. The constructor stores the sticker and its group and builds every view at once through
 * init. The listener can be attached after construction because it is read only when the use
 * button is clicked. Use hands the stored sticker and group to the listener, if one is set, and
 * then dismisses. Close only dismisses. onStart resizes the window each time the dialog starts.
 */
package com.valsaro.android.filter.sticker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.filter.R;
import com.valsaro.android.filter.sticker.model.Sticker;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.minebex.imageloader.ImageLoaderBuilder;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.List;

public class ShowChooseStickerDialog extends Dialog{

    /**
     * Each method of this class first asks PatchProxy.isSupport with this field; when it reports
     * support, the call goes to PatchProxy.accessDispatch and the method's own body is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private Sticker mStickerData;
    private List<Sticker> mStickerGroup;
    /**
     * Stays null until setOnStickerChosenListener is called; the use button checks for null, so
     * the dialog still dismisses without a listener.
     */
    private OnStickerChosenListener mOnStickerChosenListener;

    public interface OnStickerChosenListener {
        void onStickerChosen(Sticker stickerData, List<Sticker> stickerGroup);
    }

    public void setOnStickerChosenListener(OnStickerChosenListener onStickerChosenListener) {
        mOnStickerChosenListener = onStickerChosenListener;
    }

    public ShowChooseStickerDialog(Context context, Sticker stickerData, List<Sticker> stickerGroup) {
        // The dialog is styled with the app's no-action-bar dialog theme.
        super(context, R.style.AppTheme_NoActionBar_Dialog);
        mStickerData = stickerData;
        mStickerGroup = stickerGroup;
        // init runs setContentView and findViewById, so the dialog is fully built when the
        // constructor returns; stickerData must be non-null, because init reads its title and
        // image and would throw a NullPointerException otherwise.
        init();
    }

    @Override
    public void onStart() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 244, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 244, new Class[0], Void.TYPE);
            return;
        }
        super.onStart();
        // dialog spans the screen width minus a 90dp margin
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Width is the screen width less the pixel value of 90dp; for example, if dp2px(90) gives
        // 270 on a 1080px-wide screen, the dialog is 810px wide.
        attributes.width = ScreenUtils.getScreenWidth() - AndroidUtils.dp2px(90);
        // The changed width takes effect only once the attributes are written back to the window.
        getWindow().setAttributes(attributes);
    }

    private void init() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 245, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 245, new Class[0], Void.TYPE);
            return;
        }
        setContentView(R.layout.tu_dialog_choose_sticker);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onClick(View view) {
                if (PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 242, new Class[]{View.class}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{view}, this, changeQuickRedirect, false, 242, new Class[]{View.class}, Void.TYPE);
                } else {
                    ShowChooseStickerDialog.this.dismiss();
                }
            }
        });
        ((TextView) findViewById(R.id.title)).setText(this.mStickerData.mStickerTitle);
        // The image is requested at 102dp on each side, so the preview size does not depend on the
        // size of the source image.
        ImageLoaderBuilder.with(getContext()).load(this.mStickerData.mStickerImg).resize(AndroidUtils.dp2px(102), AndroidUtils.dp2px(102)).into((ImageView) findViewById(R.id.iv_selected_sticker));
        findViewById(R.id.btn_use_sticker).setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onClick(View view) {
                if (PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 243, new Class[]{View.class}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{view}, this, changeQuickRedirect, false, 243, new Class[]{View.class}, Void.TYPE);
                    return;
                }
                if (ShowChooseStickerDialog.this.mOnStickerChosenListener != null) {
                    // The listener receives the sticker and group stored at construction,
                    // unchanged by anything in the dialog.
                    ShowChooseStickerDialog.this.mOnStickerChosenListener.onStickerChosen(ShowChooseStickerDialog.this.mStickerData, ShowChooseStickerDialog.this.mStickerGroup);
                }
                // Dismisses whether or not a listener was set, and only after the callback has
                // returned.
                ShowChooseStickerDialog.this.dismiss();
            }
        });
    }
}
