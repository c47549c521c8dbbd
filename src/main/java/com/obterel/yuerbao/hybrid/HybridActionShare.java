/*
 * Handles the page's share request in one of two modes. With template_prepare set, it hands a
 * template, its data, a URL and a QR image size to the hosting WebActivity. Otherwise it builds
 * ShareParams from the arguments and passes them to ShareHelper: straight away when exactly one
 * platform is listed, or after the user picks one in a ShareDialog when several are listed. The
 * instance registers itself as a share listener on a ListenerRegistry context and keeps the latest
 * callback and chosen platform name in fields. A later shareSuccess call can then report that
 * platform name back to the page.
 */
package com.obterel.yuerbao.hybrid;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.obterel.yuerbao.share.ShareHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.hbhybrid.BridgeListener;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;
import com.valsaro.android.hbhybrid.ListenerRegistry;
import com.valsaro.android.share.ShareParams;
import com.valsaro.android.share.view.ShareDialog;
import com.valsaro.android.share.view.ShareMenuAdapter;
import com.valsaro.android.utils.AndroidUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HybridActionShare implements HybridAction, BridgeListener.ShareListener {

    /**
     * Holds the callback of the most recent non-template request; while it is null the next
     * request registers this instance as a listener, and once set, registration is skipped.
     */
    private HybridCallback mCallback;
    /**
     * Set when a single platform name is matched or a dialog action is clicked, and never cleared,
     * so it keeps its last value across requests.
     */
    private String mPlatForm;

    /**
     * All values are read with opt* calls, so missing keys give empty strings, zero, false or null
     * instead of throwing.
     */
    @Override
    public void doAction(JSONObject args, WebView webView, final Context context, HybridCallback callback) {
        if (args.optBoolean("template_prepare")) {
            JSONObject template = args.optJSONObject("template");
            JSONObject templateData = args.optJSONObject("template_data");
            int imageSize = args.optInt("qr_image_size");
            String shareUrl = args.optString("url");
            // An empty or missing url falls back to the address currently loaded in the WebView.
            if (TextUtils.isEmpty(shareUrl)) {
                shareUrl = webView.getUrl();
            }

            // The template branch makes no callback call of its own, and other context types skip
            // the share entirely.
            if (context != null && context instanceof WebActivity) {
                ((WebActivity) context).share(template, templateData, shareUrl, imageSize);
            }
        } else {
            // Registration only happens while no callback is held, so repeated share requests on
            // the same instance do not add it as a listener again.
            if (mCallback == null) {
                if (context instanceof ListenerRegistry) {
                    ((ListenerRegistry) context).addListener(this);
                }
            }
            // Each request replaces the stored callback, so shareSuccess answers the most recent
            // caller.
            HybridActionShare.this.mCallback = callback;

            String title = args.optString("title");
            // A missing title falls back to the WebView's page title.
            if (TextUtils.isEmpty(title)) {
                title = webView.getTitle();
            }
            final String desc = args.optString("desc");

            final String image = args.optString("image");
            // The callback is already stored and the listener registered above, so this early
            // invalidParam("image") return leaves both in place.
            if (TextUtils.isEmpty(image)) {
                callback.actionDidFinish(HybridResult.invalidParam("image"), null);
                return;
            }

            final String miniProgramId = args.optString("mini_program_id");
            final String miniProgramPath = args.optString("mini_program_path");

            // Declared final so the anonymous dialog listener below can capture it.
            final String shareUrl;
            String tmp = args.optString("url");
            if (TextUtils.isEmpty(tmp)) {
                shareUrl = webView.getUrl();
            } else {
                shareUrl = tmp;
            }
            String showToast = args.optString("showToast");
            if (!TextUtils.isEmpty(showToast) && showToast.equals("true")) {
            }
            // When present, detail_image replaces image as the shared picture and marks the share
            // as an image share.
            final String detailImage = args.optString("detail_image");
            JSONArray platforms = args.optJSONArray("platforms");
            // A missing or empty platforms array ends the request here with nothing shared.
            int platFormsLen = platforms == null ? 0 : platforms.length();
            if (platFormsLen != 0) {
                // The page's callback id is handed to the WebActivity before either sharing path
                // runs.
                String cid = args.optString("callback");
                if (context instanceof WebActivity) {
                    ((WebActivity) context).setShareCallbackId(cid);
                }
                // 处理单个平台分享
                if (platFormsLen == 1) {
                    String platform = "";
                    try {
                        // A read failure leaves platform empty, which matches no case below, so
                        // nothing is shared.
                        platform = platforms.getString(0);
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    int frontPlatform = -1;
                    // Maps the name to the code handed to ShareHelper and records the name. For
                    // example, "timeline" sets mPlatForm to "timeline" and frontPlatform to 3,
                    // while an unknown name keeps -1 and skips the share.
                    switch (platform) {
                        case "weixin":
                            mPlatForm = "weixin";
                            frontPlatform = 2;
                            break;
                        case "timeline":
                            mPlatForm = "timeline";
                            frontPlatform = 3;
                            break;
                        case "qq":
                            mPlatForm = "qq";
                            frontPlatform = 5;
                            break;
                        case "qzone":
                            mPlatForm = "qzone";
                            frontPlatform = 1;
                            break;
                    }
                    if (frontPlatform >= 0) {
                        ShareParams params = new ShareParams();
                        params.title = title;
                        params.desc = desc;
                        // A bitmap already prepared by the WebActivity takes precedence over any
                        // image URL; failing that, detail_image wins over image.
                        if (context != null && context instanceof WebActivity && ((WebActivity) context).getShareBitmap() != null) {
                            params.bitmap = ((WebActivity) context).getShareBitmap();
                            params.imageShare = true;
                        } else {
                            if (TextUtils.isEmpty(detailImage)) {
                                params.imageUrl = image;
                            } else {
                                params.imageUrl = detailImage;
                                params.imageShare = true;
                            }
                        }
                        params.url = shareUrl;
                        // 添加小程序分享信息
                        params.miniProgramId = miniProgramId;
                        params.miniProgramPath = miniProgramPath;
                        // Requires context to be an Activity, as the cast shows.
                        ShareHelper.share((Activity) context, params, frontPlatform);
                    }
                } else {
                    // The dialog is shown only while the activity is still alive.
                    if (!AndroidUtils.isActivityDestroyed(context)) {
                        // 处理多平台分享
                        String sharePlatform = "";
                        // Joins the names with underscores; for example, ["a","b","c"] becomes
                        // "a_b_c". An entry that fails to read adds nothing.
                        for (int i = 0; i < platforms.length(); i++) {
                            try {
                                sharePlatform += platforms.getString(i);
                                if (i < platforms.length() - 1) {
                                    sharePlatform += "_";
                                }
                            } catch (JSONException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                        // Copied into a final local because title is reassigned above and so
                        // cannot be captured by the anonymous listener.
                        final String shareTitle = title;
                        // 使用端内分享框架的dialog
                        new ShareDialog().show(context, sharePlatform, new ShareMenuAdapter.ShareDialogListener() {
                            @Override
                            public void onShareDialogClick(int shareAction) {
                                // Uses the same code-to-name pairs as the single-platform switch
                                // in reverse. An unmatched action leaves mPlatForm at its previous
                                // value but still shares with that action code.
                                switch (shareAction) {
                                    case 2:
                                        mPlatForm = "weixin";
                                        break;
                                    case 3:
                                        mPlatForm = "timeline";
                                        break;
                                    case 5:
                                        mPlatForm = "qq";
                                        break;
                                    case 1:
                                        mPlatForm = "qzone";
                                        break;
                                }
                                ShareParams params = new ShareParams();
                                params.title = shareTitle;
                                params.desc = desc;
                                // 添加小程序分享信息
                                params.miniProgramId = miniProgramId;
                                params.miniProgramPath = miniProgramPath;
                                //如果有封装好的bitmap，直接使用bitmap分享
                                if (context != null && context instanceof WebActivity && ((WebActivity) context).getShareBitmap() != null) {
                                    params.bitmap = ((WebActivity) context).getShareBitmap();
                                    params.imageShare = true;
                                } else {
                                    if (TextUtils.isEmpty(detailImage)) {
                                        params.imageUrl = image;
                                    } else {
                                        params.imageUrl = detailImage;
                                        params.imageShare = true;
                                    }
                                }
                                params.url = shareUrl;
                                // The clicked action code itself is passed on, not a remapped
                                // value.
                                ShareHelper.share((Activity) context, params, shareAction);
                            }

                            @Override
                            public void onShareDialogDismiss() {
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Sends the stored platform name as the success value, and only once both a callback and a
     * platform name have been set.
     */
    @Override
    public void shareSuccess(boolean isShareCallback) {
        if (mCallback != null && mPlatForm != null) {
            mCallback.actionDidFinish(null, mPlatForm);
        }
    }
}
