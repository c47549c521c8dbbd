/*
 * Registers five path strings with HBRouter, each with its own HBExtraTypes whose transfer is set
 * to null, and ends map with HBRouter.sort; mapAction is empty. Unlike the forum and main
 * mappings, three of these entries pass false as the sixth argument.
 */
package com.minebex.android.hbrouter;

import com.minebex.android.hbrouter.annotations.Mapping;

@Mapping(name = "default")
public final class HBRouterMappingImageSdk{
  public static final void mapAction(){
  }

  public static final void map(){
    HBExtraTypes types = new HBExtraTypes();
    types.setTransfer(null);
    HBRouter.map("yb/base/image_edit",
        com.valsaro.android.image.filtershow.activity.FilterShowActivity.class,
        types,false,"4.2.0",true,"","");

    HBExtraTypes types1 = new HBExtraTypes();
    types1.setTransfer(null);
    HBRouter.map("yb/base/image_beauty",
        com.valsaro.android.image.filtershow.activity.ImageBeautyActivity.class,
        types1,false,"4.2.0",true,"","");

    HBExtraTypes types2 = new HBExtraTypes();
    types2.setTransfer(null);
    // From here on the sixth argument is false, for yb/base/pick and for both yb/time sticker
    // paths.
    HBRouter.map("yb/base/pick",com.valsaro.android.image.pick.MediaPickActivity.class,
        types2,false,"4.2.0",false,"","");

    HBExtraTypes types3 = new HBExtraTypes();
    types3.setTransfer(null);
    HBRouter.map("yb/time/sticker_detail",
        com.valsaro.android.image.sticker.activity.StickerDetailActivity.class,
        types3,false,"4.2.0",false,"","");

    HBExtraTypes types4 = new HBExtraTypes();
    types4.setTransfer(null);
    HBRouter.map("yb/time/sticker_home",
        com.valsaro.android.image.sticker.activity.StickerHomeActivity.class,
        types4,false,"4.2.0",false,"","");

    // Runs once, after all five map calls.
    HBRouter.sort();
  }
}
