/*
 * Turns a JSON result into the list of post types and broadcasts it as an IntArrayEvent on the
 * default EventBus. The "items" field is a comma-separated string; when it is empty, missing or
 * unparsable, or when there is no result, the defaults from PostMomentHelper.availablePostTypes
 * are posted. Both methods return null, and the event is the only output.
 */
package com.obterel.yuerbao.time.post.action;

import android.text.TextUtils;

import com.obterel.yuerbao.time.home.event.IntArrayEvent;
import com.obterel.yuerbao.time.post.helper.PostMomentHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.action.BaseAction;
import com.valsaro.android.utils.AndroidUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PostItemsAction extends BaseAction<String> {

    @Override
    public Object onResult(String json) {
        int[] items = PostMomentHelper.availablePostTypes();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString throws when "items" is absent or the JSON is invalid, which keeps the
            // defaults; for example "1,3" becomes the array [1, 3].
            String itemString = jsonObject.getString("items");
            if (!TextUtils.isEmpty(itemString)) {
                String[] split = itemString.split(",");
                items = new int[split.length];
                for (int i = 0; i < split.length; i++) {
                    String item = split[i];
                    items[i] = AndroidUtils.parseInt(item);
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        EventBus.getDefault().post(new IntArrayEvent(items));

        return null;
    }

    @Override
    public Object getEmptyResult() {
        int[] items = PostMomentHelper.availablePostTypes();
        EventBus.getDefault().post(new IntArrayEvent(items));
        return null;
    }
}
