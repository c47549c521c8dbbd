/*
 * Builds the add or edit request for a forum post from a SendPostBean. operationType 1 selects the
 * add method, 2 selects the update method, and any other value sets no method. The constructor
 * copies each non-empty bean field into a request parameter through setters, some of which stay
 * public for chaining after construction. Content is sent either as raw text (format type 1) or
 * wrapped as a one-element JSON list of SendContentBean text items. Recipe fields are added only
 * for bean type 2.
 */
package com.valsaro.minebex.forum.sendpost.request;

import android.text.TextUtils;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.minebex.forum.sendpost.model.ForumSendPostReqResult;
import com.valsaro.minebex.forum.sendpost.model.SendContentBean;
import com.valsaro.minebex.forum.sendpost.model.SendPollBean;
import com.valsaro.minebex.forum.sendpost.model.SendPostBean;

import java.util.ArrayList;
import java.util.List;

public class SendPostRequest extends BaseApiRequest<ForumSendPostReqResult> {
    public SendPostRequest(SendPostBean bean, int operationType) {
        this(bean, operationType, 0);
    }

    /**
     * type is sent as format_type and also decides how content is encoded; the two-argument
     * constructor passes 0, so its content is always wrapped as JSON.
     */
    public SendPostRequest(SendPostBean bean, int operationType, int type) {
        setRequestType(2147483646);
        if (operationType == 1) {// 发帖
            setMethod("yuerbao.forum.post.add");
        } else if (operationType == 2) {// 编辑
            setMethod("yuerbao.forum.post.update");
        }
        addQueryParam("api_v", 3);
        addParam("format_type", type);
        if (bean != null) {
            // post_id is sent only for operationType 2; add requests carry no post id even if the
            // bean has one.
            if (operationType == 2) {
                setPostId(bean.getPostId());
            }
            if (!TextUtils.isEmpty(bean.getGroupId())) {
                setGroupId(bean.getGroupId());
            }
            if (!TextUtils.isEmpty(bean.getTitle())) {
                setSubject(bean.getTitle());
            }
            if (!TextUtils.isEmpty(bean.getContent())) {
                if (type == 1) {
                    setContent(bean.getContent());
                } else {
                    setContentBean(bean.getContent());
                }
            } else {
                // With empty content, a type 4 bean still sends a content parameter: a JSON list
                // holding one text item built from the empty string. Other types send no content
                // at all.
                if (bean.getType() == 4) {
                    setContentBean("");
                }
            }
            setType(bean.getType());
            if (!CollectionUtils.isEmpty(bean.getImageUrls())) {
                setImages(bean.getImageUrls());
            }
            if (bean.getPoll() != null) {
                setPollJson(bean.getPoll());
            }
            if (!TextUtils.isEmpty(bean.getTagId())) {
                setTagId(bean.getTagId());
            }
            applyRecipeFields(bean);
            if (!TextUtils.isEmpty(bean.getActivityId())) {
                setActivityId(bean.getActivityId());
            }
            if (!TextUtils.isEmpty(bean.getOriginType())) {
                setOriginType(bean.getOriginType());
            }
        }
    }

    /**
     * Wraps text as a JSON array holding a single SendContentBean text item, the encoding used
     * whenever format type is not 1.
     */
    private void setContentBean(String content) {
        SendContentBean contentBean = SendContentBean.createWithText(content);
        List<SendContentBean> beans = new ArrayList<>();
        beans.add(contentBean);
        setContent(GsonUtils.toJson(beans));
    }

    public SendPostRequest setPostId(String postId) {
        addParam("post_id", postId);
        return this;
    }

    public SendPostRequest setGroupId(String groupId) {
        addParam("group_id", groupId);
        return this;
    }

    public SendPostRequest setSubject(String subject) {
        addParam("subject", subject);
        return this;
    }

    public SendPostRequest setContent(String content) {
        addParam("content", content);
        return this;
    }

    public SendPostRequest setType(int type) {
        addParam("type", type);
        return this;
    }

    private SendPostRequest setImages(List<String> imageUrls) {
        // 如果图片列表为空，不调用
        if (imageUrls == null || imageUrls.isEmpty()) {
            return this;
        }
        addParam("imgs", GsonUtils.toJson(imageUrls));
        return this;
    }

    public SendPostRequest setPollJson(SendPollBean sendPollBean) {
        addParam("poll_json", GsonUtils.toJson(sendPollBean));
        return this;
    }

    private SendPostRequest setTagId(String tagId) {
        addParam("tag_id", tagId);
        return this;
    }

    public SendPostRequest setActivityId(String activityId) {
        addParam("activity_id", activityId);
        return this;
    }

    private SendPostRequest setOriginType(String originType) {
        addParam("origin_type", originType);
        return this;
    }

    /**
     * Adds ingredients, time_id and age_id only when the bean type is 2; other types send none of
     * them. The bean must be non-null, since its type is read without a check.
     */
    public void applyRecipeFields(SendPostBean bean) {
        if (bean.getType() == 2) {
            addParam("ingredients", bean.getRecipeIngredients());
            addParam("time_id", bean.getRecipeTime());
            addParam("age_id", bean.getRecipeAge());
        }
    }
}
