/*
 * Gson model for the recent-contacts response, with its own code and msg fields beside those
 * inherited from ApiError. Each Contact pairs a uid, read from the "rcUid" key, with a MessageBody
 * whose xml string is the latest message.
 */
package com.obterel.yuerbao.im.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

/**
 * 最近联系人列表请求[{@link com.obterel.yuerbao.im.request.RecentContactRequest}]返回结果类
 *
 */
public class RecentContactReqResult extends ApiError {

    /**
     * 结果代码
     */
    @SerializedName("code")
    public int mCode;

    /**
     * 返回结果
     */
    @SerializedName("msg")
    public String mMsg;

    /**
     * Null when the response has no "contacts" key, so check it before iterating.
     */
    @SerializedName("contacts")
    public List<Contact> mContacts;


    public static class Contact {

        /**
         * 用户uid
         */
        @SerializedName("rcUid")
        public String uid;

        /**
         * 最近消息
         */
        @SerializedName("message")
        public MessageBody message;

        public static class MessageBody {
            /**
             * 消息内容
             */
            @SerializedName("xml")
            public String xml;
        }

    }

}
