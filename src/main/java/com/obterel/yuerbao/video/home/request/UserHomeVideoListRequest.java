/*
 * Paged request for one user's home video list. It sends the id as user_id and parses the reply as
 * VideoList.
 */
package com.obterel.yuerbao.video.home.request;

import com.obterel.yuerbao.video.home.model.VideoList;
import com.valsaro.android.loader.PageRequest;

public class UserHomeVideoListRequest extends PageRequest<VideoList> {

  public UserHomeVideoListRequest(int userId) {
    addQueryParam("user_id",userId);
    setMethod("yuerbao.user.home.video.list");
  }
}
