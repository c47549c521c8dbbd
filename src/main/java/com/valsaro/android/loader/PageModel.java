/*
 * Base for paged replies: ApiError status plus the page metadata from the JSON, with each subclass
 * supplying its items through getList. RecyclerPageLoader reads only that list, not these counts.
 */
package com.valsaro.android.loader;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public abstract class PageModel<T> extends ApiError implements ListProvider<T> {

    @SerializedName("page_size")
    public int mPageSize;

    @SerializedName("page")
    public int mPage;

    @SerializedName("count")
    public int mCount;

}
