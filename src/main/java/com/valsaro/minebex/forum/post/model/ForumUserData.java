/*
 * Gson-mapped pair of integer guide flags, is_guided and need_guided, with constants for the
 * values of need_guided.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ForumUserData extends ApiError {

	@SerializedName("is_guided")
	public int mIsGuided;

	/**
	 * Compare with NEED_GUIDE (1) and NO_NEED_GUIDE (0). A missing key leaves the int default 0,
	 * which equals NO_NEED_GUIDE.
	 */
	@SerializedName("need_guided")
	public int mNeedGuided;

	public static final int NEED_GUIDE = 1; //需要强引导
	public static final int NO_NEED_GUIDE = 0; //不需要强引导
}
