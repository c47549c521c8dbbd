package com.obterel.yuerbao.forum.base;

import com.valsaro.android.frame.model.BaseListModel;
import com.valsaro.android.netlibrary.model.BaseModel;

/**
 * 统一 分页Model, 直接继承此类 实现 BaseListModel
 *
 * @param <T>
 */
public abstract class ForumPageModel<T> extends BaseModel implements BaseListModel<T> {

}
