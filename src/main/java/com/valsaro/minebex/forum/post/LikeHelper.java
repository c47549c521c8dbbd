/*
 * Sends like and unlike requests for a post or a comment, chosen by the type given at
 * construction. toggleLike picks the direction from the target's current isLike state. Only after
 * the server reports success does it change the target's flag and count and notify the
 * LikeListener. Any non-empty server message is shown as a toast, whether or not the change
 * succeeded.
 */
package com.valsaro.minebex.forum.post;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.forum.post.request.CommentLikeRequest;
import com.valsaro.minebex.forum.post.request.PostLikeRequest;

/**
 * 点赞
 *
 */

public class LikeHelper {
    /**
     * 0 selects post requests and 1 selects comment requests; any other value builds no request.
     */
    private int type;

    /**
     * Implemented by the liked model, so one helper can serve both posts and comments.
     */
    public interface Likeable{
        int getId();
        int getLikeCountInt();
        String getLikeCountStr();
        void setLike(boolean isLike);
        boolean isLike();
        void onAddLikeCount();
        void onReduceLikeCount();
    }

    public interface LikeListener{
        void onLikeChanged(Likeable target);
    }

    public LikeHelper(int type){
        this.type = type;
    }

    /**
     * Does nothing when the type has no matching request.
     */
    public void like(final Context context, final Likeable likeable, final LikeListener listener){

        BaseApiRequest<ApiError> request = createLikeRequest(likeable, true);
        if(request != null){
            request.setCallback(new ResultCallback<ApiError>() {
                @Override
                public void onSuccess(ApiError result) {
                    // The flag and count change only here, so a failed or errored request leaves
                    // the target untouched and the listener is not called.
                    if(result.mSuccess){
                        likeable.setLike(true);
                        likeable.onAddLikeCount();
                        listener.onLikeChanged(likeable);
                    }
                    if(!TextUtils.isEmpty(result.mMessage)){
                        ToastUtils.showShortToast(result.mMessage);
                    }
                }

                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onFinish() {

                }
            });
            // Inside a BaseActivity the request is handed to that activity's addRequestToQueue;
            // any other context enqueues it directly.
            if(context instanceof BaseActivity){
                ((BaseActivity )context).addRequestToQueue(request);
            }else {
                request.enqueue();
            }
        }
    }

    /**
     * Example: type 1 with isLike false builds a CommentLikeRequest that removes the like.
     */
    private BaseApiRequest<ApiError> createLikeRequest(Likeable likeable, boolean isLike){
        BaseApiRequest<ApiError> apiRequest = null;
        switch (type){
            case 0:
                apiRequest = new PostLikeRequest(likeable.getId(), isLike);
                break;
            case 1:
                apiRequest = new CommentLikeRequest(likeable.getId(), isLike);
                break;
        }
        return apiRequest;
    }

    public void unlike(final Context context, final Likeable likeable, final LikeListener listener) {
        //设置点赞状态
        BaseApiRequest<ApiError> request = createLikeRequest(likeable, false);
        request.setCallback(new ResultCallback<ApiError>() {
            @Override
            public void onSuccess(ApiError result) {
                if(result.mSuccess){
                    likeable.setLike(false);
                    likeable.onReduceLikeCount();
                    listener.onLikeChanged(likeable);
                }
                if(!TextUtils.isEmpty(result.mMessage)){
                    ToastUtils.showShortToast(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFinish() {

            }
        });
        if(context instanceof BaseActivity){
            ((BaseActivity )context).addRequestToQueue(request);
        }else {
            request.enqueue();
        }
    }

    /**
     * Decides from local state, so a target whose flag is out of step with the server sends the
     * opposite request.
     */
    public void toggleLike(Context context, Likeable likeable, LikeListener listener) {
        if(likeable.isLike()){
            unlike(context, likeable, listener);
        }else{
            like(context, likeable, listener);
        }
    }
}
