/*
 * Shows a chosen sticker's title and image in a dialog, and hands that sticker and its group to a
 * listener when the use button is pressed. The constructor fills the views at once, so the sticker
 * must be non-null. setListener can be called at any time before the button is tapped. The close
 * button and the use button both dismiss the dialog.
 */
package com.valsaro.android.image.sticker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.image.R;
import com.valsaro.android.image.sticker.model.Sticker;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;

public class StickerPreviewDialog extends Dialog {
    /**
     * Receives the same sticker and list that were given to the constructor.
     */
    public interface OnUseStickerListener {
        void onUseSticker(Sticker selectedSticker, List<Sticker> stickers);
    }
    private OnUseStickerListener listener;
    private Sticker sticker;
    private List<Sticker> stickers;

    public void setListener(OnUseStickerListener listener) {
        this.listener = listener;
    }

    public StickerPreviewDialog(Context context, Sticker sticker, List<Sticker> stickers) {
        super(context, R.style.AppTheme_NoActionBar_Dialog);
        this.sticker = sticker;
        this.stickers = stickers;
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // Set in onStart, once the window exists, to the screen width less dpToPx(90).
        layoutParams.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(90);
        getWindow().setAttributes(layoutParams);
    }

    private void initViews() {
        setContentView(R.layout.sticker_dialog_choose_sticker);

        View close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(sticker.title);

        ImageView ivSelected = (ImageView) findViewById(R.id.iv_selected_sticker);
        // Loads the sticker image resized to dpToPx(102) on each side.
        ImageLoader.with(getContext()).load(sticker.imageUrl).resize(ScreenUtils.dpToPx(102), ScreenUtils.dpToPx(102)).into(ivSelected);

        findViewById(R.id.btn_use_sticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the use button only dismisses the dialog.
                if (listener != null) {
                    listener.onUseSticker(sticker, stickers);
                }
                dismiss();
            }
        });
    }
}
