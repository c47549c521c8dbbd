/*
 * Declares the API call that fetches emoji categories; its response is parsed into
 * ForumEmojiCategoryReqResult.
 */
package com.valsaro.minebex.forum.emojifaces.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.emojifaces.model.ForumEmojiCategoryReqResult;

public class ForumEmojiCategoryRequest extends BaseApiRequest<ForumEmojiCategoryReqResult> {

    public ForumEmojiCategoryRequest() {
        setMethod("yuerbao.user.expression.category.get");
        // Passes the largest int as cache time, so cached categories are kept as long as the
        // request base allows.
        setCacheTime(Integer.MAX_VALUE);
    }
}
