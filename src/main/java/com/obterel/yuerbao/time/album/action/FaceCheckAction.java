/*
 * Parses a JSON parameter carrying a picture url and, when the url is non-empty, shows the
 * face-check dialog for it on the live top activity, then returns null.
 */
package com.obterel.yuerbao.time.album.action;

import android.app.Activity;
import android.text.TextUtils;

import com.obterel.yuerbao.time.album.fragment.TimeAlbumFaceCheckDialog;
import com.valsaro.android.action.BaseAction;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.utils.ActivityHelper;
import com.valsaro.android.utils.AndroidUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片是否为人脸验证action
 */
public class FaceCheckAction extends BaseAction<String> {

    @Override
    public Object onResult(String param) {
        try {
            // A missing url key or malformed JSON throws JSONException, which is caught below, so
            // no dialog is shown.
            JSONObject urlObj = new JSONObject(param);
            String url = urlObj.getString("url");
            if (!TextUtils.isEmpty(url)) {
                final Activity activity = ActivityHelper.getTopActivity();
                // Requires BaseActivity because the dialog is shown through its support fragment
                // manager; any other activity type is skipped silently.
                if (!AndroidUtils.isActivityDestroyed(activity) && activity instanceof BaseActivity) {
                    TimeAlbumFaceCheckDialog.newLocalInstance(url).show(((BaseActivity) activity).getSupportFragmentManager(), "TimeAlbumFaceCheckDialog");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

}
