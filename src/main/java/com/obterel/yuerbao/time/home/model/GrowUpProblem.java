package com.obterel.yuerbao.time.home.model;

import java.io.Serializable;

/**
 * feed 条目里的成长问题（MomentFeedItem.mProblem），界面不读它的内容。
 */
public class GrowUpProblem implements Serializable {
}
