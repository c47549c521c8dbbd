package com.obterel.yuerbao.main.mine.model;

import com.valsaro.android.analyse.model.BaseAnalyseModel;

/**
 * @Desc 我的cell信息
 */

public class MineBaseModel extends BaseAnalyseModel {
}
