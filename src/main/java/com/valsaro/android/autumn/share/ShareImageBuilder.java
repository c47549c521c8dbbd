/*
 * Renders a template into an off-screen view and turns that view into a shareable bitmap carrying
 * a QR code. renderTemplate converts org.json inputs into a Gson template under a fixed key and a
 * map, render adds the QR image path to that map, and renderLayout inflates a host layout and
 * renders asynchronously into its ViewStub. Only a successful render that leaves children in the
 * content frame sets capturedView, so getBitmap returns null until then.
 */
package com.valsaro.android.autumn.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.valsaro.android.autumn.AutumnRenderer;
import com.valsaro.android.base.R;
import com.valsaro.android.qrcode.QrCodeGenerator;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.GsonUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class ShareImageBuilder {
    private Context context;
    private View capturedView;

    public ShareImageBuilder(Context context) {
        this.context = context;
    }

    public void renderTemplate(JSONObject models, JSONObject pageModel, String url, int qrSize) {
        JsonObject templateJson = null;
        Map pageModelMap = null;

        try {
            JSONObject templateHolder = new JSONObject();
            // Models is wrapped under template_image_key so the render key matches; a null models
            // is skipped by putOpt, which gives an empty object that renderLayout then ignores.
            templateHolder.putOpt("template_image_key", models);
            templateJson = new JsonParser().parse(templateHolder.toString()).getAsJsonObject();
            pageModelMap = GsonUtils.fromJsonType(pageModel.toString(), new TypeToken<Map<String, Object>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs from finally even when conversion threw; a null template or map then makes
            // renderLayout return without rendering.
            render("template_image_key", templateJson, pageModelMap, url, qrSize);
        }
    }

    public void render(String templateKey, JsonObject template, Map pageModel, String url, int qrSize) {
        // putQrCode writes into and returns the same map object, so the caller's pageModel gains a
        // qrcode_image entry.
        Map newPageModel = putQrCode(context, pageModel, url, qrSize);
        renderLayout(templateKey, template, newPageModel);
    }

    /**
     * 渲染
     */
    private void renderLayout(String templateKey, JsonObject template, Map pageModel) {
        if (template == null || template.entrySet().size() == 0 || pageModel == null) {
            return;
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.view_share_autumn_image, null);
        ViewStub autumnChildHolder = contentView.findViewById(R.id.view_placeholder);
        FrameLayout rootView = contentView.findViewById(R.id.content_view);
        AutumnRenderer renderer = new AutumnRenderer.Builder().build(context);
        renderer.postProcess(template);
        renderer.renderAsync(pageModel, templateKey, new AutumnRenderer.Callback() {
            @Override
            public void onSuccess(JsonObject processedData) {
                // The output goes into the stub inside the inflated layout. The child count check
                // keeps capturedView unset when nothing landed in the content frame, and onError
                // leaves it unchanged.
                renderer.render(autumnChildHolder, processedData, templateKey);
                if (rootView.getChildCount() > 0) {
                    capturedView = rootView;
                }
            }

            @Override
            public void onError(JsonObject resultData) {
            }
        });
    }

    /**
     * Each call measures and draws the view again and returns a new bitmap.
     */
    public Bitmap getBitmap() {
        return capturedView == null ? null : captureView(capturedView);
    }

    /**
     * 添加二维码信息
     */
    public static Map putQrCode(Context context, Map dataHolder, String url, int size) {
        // A null or empty map is returned untouched; otherwise qrcode_image is set, possibly to
        // null if the image could not be created.
        if (dataHolder != null && !dataHolder.isEmpty()) {
            dataHolder.put("qrcode_image", createQrCodeImage(context, url, size));
        }

        return dataHolder;
    }

    /**
     * 生成二维码并保存到磁盘
     */
    private static String createQrCodeImage(Context context, String url, int size) {
        // size is in dp, and 0 or a negative value means 80 dp. The QR bitmap is copied onto
        // white, saved in the external cache under the current time in milliseconds, and its
        // absolute path is returned, or null on any failure.
        String imagePath = null;
        try {
            Bitmap originBmp;
            if (size > 0) {
                originBmp = QrCodeGenerator.createBitmap(url, AndroidUtils.dp2px(context, size), 1, Color.BLACK);
            } else {
                originBmp = QrCodeGenerator.createBitmap(url, AndroidUtils.dp2px(context, 80f), 1, Color.BLACK);
            }

            if (originBmp != null) {
                //保存二维码图片到磁盘上
                Bitmap qrBmp = Bitmap.createBitmap(originBmp.getWidth(), originBmp.getHeight(), originBmp.getConfig());
                Canvas canvas = new Canvas(qrBmp);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(originBmp, 0, 0, null);

                String imageName = String.valueOf(System.currentTimeMillis());
                File imageFile = new File(AndroidUtils.getAppContext().getExternalCacheDir(), imageName);
                if (BitmapUtils.saveBitmap(qrBmp, imageFile)) {
                    imagePath = imageFile.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imagePath;
    }

    private Bitmap captureView(View view) {
        if (view == null) return null;
        // AT_MOST specs cap the view at the screen size while letting it wrap its content.
        view.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtils.getScreenWidth(context), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(AndroidUtils.getScreenHeight(context), View.MeasureSpec.AT_MOST));

        // Only the first child of a group is laid out and drawn, using the size measured in the
        // pass above.
        if (view instanceof ViewGroup) {
            if (((ViewGroup) view).getChildCount() > 0) {
                view = ((ViewGroup) view).getChildAt(0);
            }
        }

        // 布局到0,0
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // 按640的固定宽度缩放
        float ratio = 640f / view.getMeasuredWidth();
        // 同一比例生成图片。
        Bitmap bitmap = Bitmap.createBitmap((int) (view.getMeasuredWidth() * ratio), (int) (view.getMeasuredHeight() * ratio), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.scale(ratio, ratio);

        view.draw(canvas);
        return bitmap;
    }
}
