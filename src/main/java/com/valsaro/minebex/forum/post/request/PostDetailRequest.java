/*
 * Fetches a post's detail with api_v 7. When the yuer_use_node_gateway config flag is on (it
 * defaults to false when unset), the request goes to a different base URL, which is set before the
 * method and parameters are added.
 */
package com.valsaro.minebex.forum.post.request;

import com.obterel.yuerbao.config.ConfigManager;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.ForumPostDetailData;

/**
 * 帖子内容
 */
public class PostDetailRequest extends BaseApiRequest<ForumPostDetailData> {

    public PostDetailRequest(int post_id) {

        // 配置开启时走 node 网关
        if (ConfigManager.getBoolean("yuer_use_node_gateway", false)) {
            setBaseUrl("https://m.forum.example/ncm/forum_node/api/route.html");
        }

        setMethod("yuerbao.forum.post.detail.get");
        addQueryParam("post_id", post_id);
        addQueryParam("api_v", 7);
    }
}
