/*
 * Paged request for the home feed, parsed as VideoItemList. The constructor fixes the method, the
 * tab type and api_v 1. The setters add optional parameters and return this, so calls can be
 * chained.
 */
package com.obterel.yuerbao.video.home.request;

import com.obterel.yuerbao.video.home.model.VideoItemList;
import com.valsaro.android.loader.PageRequest;

/**
 * @description 获取视频首页（关注页）接口
 */
public class VideoHomeRequest extends PageRequest<VideoItemList> {

  public VideoHomeRequest(int tabType) {
    setMethod("yuerbao.show.homepage.get");
    addQueryParam("tab_type", tabType); //tab类型 0.视频页面 1.关注页面
    addQueryParam("api_v", 1);
  }

  /**
   * 最后一个浏览的消息id 首次不传该参数
   */
  public VideoHomeRequest setLastViewId(long viewId) {
    // Leave this uncalled on the first load, as the method comment says.
    addQueryParam("last_view_id", viewId);
    return this;
  }

  /**
   * 是否下拉刷新操作
   */
  public VideoHomeRequest setIsFirst(int first){
    addQueryParam("is_first", first);
    return this;
  }
}
