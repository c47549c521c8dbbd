/*
 * Builds a request that records a share of a forum post, with the fixed method name and post id
 * all set in the constructor.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.nuwa.Hack;

/**
 * 分享添加
 *
 */

public class ForumPostShareAddRequest extends com.valsaro.android.frame.a_2<com.valsaro.android.net.c.a_2> {

    public ForumPostShareAddRequest(int postId) {
        g(Integer.MAX_VALUE - 1);
        g("yuerbao.forum.post.share.add");
        // The post id is boxed and sent under the key post_id.
        a("post_id", Integer.valueOf(postId));
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }
}
