/*
 * Registers six path strings with HBRouter, using five HBExtraTypes objects with transfer set to
 * null, then calls HBRouter.sort; mapAction is empty. The sixth argument is false for yb/im/chat,
 * yb/message/xiaobao and yb/message/yuer_helper, and true for the other three.
 */
package com.minebex.android.hbrouter;

import com.minebex.android.hbrouter.annotations.Mapping;

@Mapping(name = "default")
public final class HBRouterMappingMessage{
  public static final void mapAction(){
  }

  public static final void map(){
    HBExtraTypes types = new HBExtraTypes();
    types.setTransfer(null);
    // The sixth argument is false here, as in the pick and sticker entries of the image mappings.
    HBRouter.map("yb/im/chat",com.obterel.yuerbao.im.activity.ChatActivity.class,
        types,false,"4.2.0",false,"","");

    HBExtraTypes types1 = new HBExtraTypes();
    types1.setTransfer(null);
    HBRouter.map("yb/message/xiaobao",
        com.obterel.yuerbao.message.activity.DynamicMessageListActivity.class,
        types1,false,"4.2.0",false,"","");

    HBExtraTypes types2 = new HBExtraTypes();
    types2.setTransfer(null);
    HBRouter.map("yb/messages/activity",
        com.obterel.yuerbao.message.activity.GeneralNoticeActivity.class,
        types2,false,"4.2.0",true,"","");

    // Reuses types2 and GeneralNoticeActivity, so yb/messages/activity and yb/messages/forum
    // differ only in their path.
    HBRouter.map("yb/messages/forum",
        com.obterel.yuerbao.message.activity.GeneralNoticeActivity.class,
        types2,false,"4.2.0",true,"","");

    HBExtraTypes types3 = new HBExtraTypes();
    types3.setTransfer(null);
    HBRouter.map("yb/system/message",
        com.obterel.yuerbao.message.activity.SystemMessageActivity.class,
        types3,false,"4.2.0",true,"","");

    HBExtraTypes types4 = new HBExtraTypes();
    types4.setTransfer(null);
    HBRouter.map("yb/message/yuer_helper",
        com.obterel.yuerbao.message.activity.YuerHelperListActivity.class,
        types4,false,"4.2.0",false,"","");

    // Runs once, after all six map calls.
    HBRouter.sort();
  }
}
