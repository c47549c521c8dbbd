/*
 * Paged request for the user video list, parsed as VideoList, with no extra query parameters.
 */
package com.obterel.yuerbao.video.home.request;

import com.obterel.yuerbao.video.home.model.VideoList;
import com.valsaro.android.loader.PageRequest;

public class UserVideoListRequest extends PageRequest<VideoList> {

  public UserVideoListRequest() {
    setMethod("yuerbao.user.video.list");
  }
}
