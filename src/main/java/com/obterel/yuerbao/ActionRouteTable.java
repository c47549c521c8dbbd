/*
 * Maps route URIs to the action classes that handle them, and hands the table to the action
 * framework as a provider. Each getActions call builds a new map, so callers never share one table
 * instance.
 */
package com.obterel.yuerbao;

import com.obterel.yuerbao.main.api.GetHomeTabAction;
import com.obterel.yuerbao.main.api.OperationAction;
import com.obterel.yuerbao.main.login.ReloginDialogAction;
import com.obterel.yuerbao.im.LogoutAction;
import com.obterel.yuerbao.time.action.CacheClearAction;
import com.obterel.yuerbao.time.album.action.BabyCoverAction;
import com.obterel.yuerbao.time.album.action.FaceCheckAction;
import com.obterel.yuerbao.time.album.action.PickPhotoAction;
import com.obterel.yuerbao.time.floating.action.FloatingActivityAction;
import com.obterel.yuerbao.time.floating.action.FloatingDismissAction;
import com.obterel.yuerbao.time.home.action.CommonAdsAction;
import com.obterel.yuerbao.time.post.action.PostItemsAction;
import com.obterel.yuerbao.time.post.action.StopPostServiceAction;
import com.valsaro.android.action.ActionProvider;

import android.support.v4.util.ArrayMap;

public class ActionRouteTable implements ActionProvider {

    @Override
    public ArrayMap<String, Class> getActions() {
        // ArrayMap is a compact map suited to a small fixed table like this one; putting the same
        // key twice keeps only the last class.
        ArrayMap<String, Class> actions = new ArrayMap<>();

        // 路由定义
        actions.put("action://login_dialog", ReloginDialogAction.class);
        actions.put("action://yuerbao_im_logout", LogoutAction.class);
        actions.put("action://yuerbao_tool_stop_upload_moment", StopPostServiceAction.class);
        actions.put("action://operation_support", OperationAction.class);
        actions.put("action://time_publish_moment", PostItemsAction.class);
        actions.put("action://time_show_ads_dialog", CommonAdsAction.class);
        actions.put("action://time_show_grow_star", CacheClearAction.class);
        actions.put("action://get_home_activity_info", GetHomeTabAction.class);
        actions.put("action://yuerbao_tool_show_floating", FloatingActivityAction.class);
        actions.put("action://yuerbao_tool_hide_floating", FloatingDismissAction.class);
        actions.put("action://time_pick_online_photo", PickPhotoAction.class);
        actions.put("action://album_local_image_face_check", FaceCheckAction.class);
        // Two different URI schemes both resolve to BabyCoverAction, so a link in either form
        // reaches the same action.
        actions.put("yuerbao://yb/timebook/create", BabyCoverAction.class);
        actions.put("yuerbaoapp://yb/timebook/create", BabyCoverAction.class);

        return actions;
    }
}
