/*
 * Supplies one shared PostDb, created lazily with double-checked locking on a volatile field,
 * preferring MomentDatabase's instance and falling back to InMemoryPostDb when that returns null.
 */
package com.obterel.yuerbao.time.post.db;

import android.content.Context;

public class PostDbProvider {
    private static volatile PostDb instance;

    public static PostDb getInstance(Context context) {
        if (instance == null) {
            synchronized (PostDbProvider.class) {
                if (instance == null) {
                    instance = MomentDatabase.getInstance(context);
                    if (instance == null) {
                        instance = new InMemoryPostDb();
                    }
                }
            }
        }
        return instance;
    }
}
