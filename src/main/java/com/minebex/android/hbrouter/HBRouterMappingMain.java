/*
 * Registers one action class through HBRouter.mapAction and 22 path strings through HBRouter.map,
 * each with an activity class and an HBExtraTypes whose transfer is set to null. Many paths share
 * a class: seven pass HomeActivity with one shared object, and six pass LoginActivity with
 * another. map ends with a single HBRouter.sort call, while mapAction is separate and does not
 * call sort.
 */
package com.minebex.android.hbrouter;

import com.minebex.android.hbrouter.annotations.Mapping;

@Mapping(name = "default")
public final class HBRouterMappingMain{
  /**
   * This is the only mapping class shown whose mapAction is non-empty. It registers by path and
   * class alone, with no HBExtraTypes and no trailing arguments.
   */
  public static final void mapAction(){
    HBRouter.mapAction("minebex/show_update",com.obterel.yuerbao.main.api.ShowUpdateAction.class);
  }

  public static final void map(){
    HBExtraTypes types = new HBExtraTypes();
    types.setTransfer(null);
    HBRouter.map("bb/base/downtime",
        com.obterel.yuerbao.main.activity.CheckServiceActivity.class,
        types,false,"4.2.0",true,"","");

    HBExtraTypes types1 = new HBExtraTypes();
    types1.setTransfer(null);
    HBRouter.map("yb/main/developer",com.obterel.yuerbao.main.activity.DeveloperActiviy.class,
        types1,false,"4.2.0",true,"","");

    HBExtraTypes types2 = new HBExtraTypes();
    types2.setTransfer(null);
    // types2 and HomeActivity are reused for this path and the next six, from bb/forum/home to
    // yb/shortvideo/publish. All seven pass true as the fourth argument, so they differ only in
    // the path string.
    HBRouter.map("bb/forum/home",com.obterel.yuerbao.main.activity.HomeActivity.class,
        types2,true,"4.2.0",true,"","");

    HBRouter.map("yb/main/message",com.obterel.yuerbao.main.activity.HomeActivity.class,
        types2,true,"4.2.0",true,"","");

    HBRouter.map("yb/main/mine",com.obterel.yuerbao.main.activity.HomeActivity.class,
        types2,true,"4.2.0",true,"","");

    HBRouter.map("yb/video/home",com.obterel.yuerbao.main.activity.HomeActivity.class,
        types2,true,"4.2.0",true,"","");

    HBRouter.map("yb/tool/index",com.obterel.yuerbao.main.activity.HomeActivity.class,
        types2,true,"4.2.0",true,"","");

    HBRouter.map("yb/tool/publish",com.obterel.yuerbao.main.activity.HomeActivity.class,
        types2,true,"4.2.0",true,"","");

    HBRouter.map("yb/shortvideo/publish",com.obterel.yuerbao.main.activity.HomeActivity.class,
        types2,true,"4.2.0",true,"","");

    HBExtraTypes types3 = new HBExtraTypes();
    types3.setTransfer(null);
    HBRouter.map("yb/main/splash",com.obterel.yuerbao.main.activity.SplashActivity.class,
        types3,false,"4.2.0",true,"","");

    HBExtraTypes types4 = new HBExtraTypes();
    types4.setTransfer(null);
    HBRouter.map("yb/main/invite_landing",
        com.obterel.yuerbao.main.login.InviteCodeLandingActivity.class,
        types4,false,"4.2.0",true,"","");

    HBExtraTypes types5 = new HBExtraTypes();
    types5.setTransfer(null);
    // types5 serves six paths, from yb/user/guide to bb/user/oauth_login, and each passes
    // LoginActivity with false as the fourth argument.
    HBRouter.map("yb/user/guide",com.obterel.yuerbao.main.login.LoginActivity.class,
        types5,false,"4.2.0",true,"","");

    HBRouter.map("yb/user/login",com.obterel.yuerbao.main.login.LoginActivity.class,
        types5,false,"4.2.0",true,"","");

    HBRouter.map("yb/user/register",com.obterel.yuerbao.main.login.LoginActivity.class,
        types5,false,"4.2.0",true,"","");

    HBRouter.map("yb/user/phone_login",com.obterel.yuerbao.main.login.LoginActivity.class,
        types5,false,"4.2.0",true,"","");

    HBRouter.map("yb/user/phone_bind",com.obterel.yuerbao.main.login.LoginActivity.class,
        types5,false,"4.2.0",true,"","");

    HBRouter.map("bb/user/oauth_login",com.obterel.yuerbao.main.login.LoginActivity.class,
        types5,false,"4.2.0",true,"","");

    HBExtraTypes types6 = new HBExtraTypes();
    types6.setTransfer(null);
    // From here to the end every entry passes true as the fourth argument. That matches the
    // HomeActivity group and differs from the splash, login and developer entries.
    HBRouter.map("yb/user/profile",com.obterel.yuerbao.main.mine.activity.MyProfileActivity.class,
        types6,true,"4.2.0",true,"","");

    HBExtraTypes types7 = new HBExtraTypes();
    types7.setTransfer(null);
    HBRouter.map("yb/about",com.obterel.yuerbao.main.setting.AboutActivity.class,
        types7,true,"4.2.0",true,"","");

    HBExtraTypes types8 = new HBExtraTypes();
    types8.setTransfer(null);
    HBRouter.map("yb/user/baby_event_push",
        com.obterel.yuerbao.main.setting.BabyEventPushActivity.class,
        types8,true,"4.2.0",true,"","");

    HBExtraTypes types9 = new HBExtraTypes();
    types9.setTransfer(null);
    HBRouter.map("yb/user/message_push",
        com.obterel.yuerbao.main.setting.MessagePushSettingActivity.class,
        types9,true,"4.2.0",true,"","");

    HBExtraTypes types10 = new HBExtraTypes();
    types10.setTransfer(null);
    HBRouter.map("yb/setting",com.obterel.yuerbao.main.setting.SettingActivity.class,
        types10,true,"4.2.0",true,"","");

    // Sort runs once, after all 22 map calls.
    HBRouter.sort();
  }
}
