package com.obterel.yuerbao.time.post.db;

/**
 * Callback used for operations which have result
 */
public interface ResultCallback<T> {
    /**
     * On operation finished
     *
     * @param result data
     */
    void onResult(T result);

    /**
     * Call back on obtain empty data
     */
    void onEmpty();
}
