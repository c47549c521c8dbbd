/*
 * Lets a reply hand its page of items to RecyclerPageLoader, which reads it through an instanceof
 * check.
 */
package com.valsaro.android.loader;

import java.util.List;

public interface ListProvider<T> {

    List<T> getList();

}
