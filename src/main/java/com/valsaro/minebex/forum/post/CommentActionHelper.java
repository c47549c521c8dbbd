/*
 * Runs the actions offered on a forum comment: mute or unmute its author, report it (which deletes
 * it with a reason), open a complaint, and copy its text. Mute and report take two steps. The show
 * methods remember the target comment and open a reason page, and the caller must later pass the
 * returned Intent to onMuteResult or onReportResult to send the request. Mute and unmute share one
 * request slot, so only one of them runs at a time, and their successes are recorded in
 * muteStates. A successful delete is reported to the Context when it implements DeleteListener.
 */
package com.valsaro.minebex.forum.post;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.forum.post.model.Comment;
import com.valsaro.minebex.forum.post.request.CommentDeleteRequest;
import com.valsaro.minebex.forum.post.request.UserMuteRequest;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.utils.ForumViewHelper;

import java.util.List;
import java.util.Map;

public class CommentActionHelper {
    private Context context;
    /**
     * Set by showMuteDialog and read by onMuteResult. It stays set after use, so a later result
     * without a new show call acts on the same comment.
     */
    private Comment muteTarget;
    /**
     * Shared by mute and cancelMute; a new request starts only when this is null or finished.
     */
    private UserMuteRequest muteRequest;
    /**
     * Set by showReportDialog for onReportResult and, like muteTarget, never cleared.
     */
    private Comment reportTarget;
    /**
     * Maps a user id, as text (the pages look it up so), to the state set by the last successful
     * mute or unmute. Users never changed here have no entry.
     */
    public Map<String,Boolean> muteStates = new ArrayMap<>();
    /**
     * Stays null unless the Context given to the constructor implements DeleteListener.
     */
    private DeleteListener deleteListener;

    public interface DeleteListener {
        void onCommentDeleted(int id);
    }

    public CommentActionHelper(Context context){
        this.context = context;
        if(context instanceof DeleteListener){
            deleteListener = (DeleteListener) context;
        }
    }

    /**
     * pid is passed through to the reason page; reason type 0 is used for mute, while
     * showReportDialog uses 2.
     */
    public void showMuteDialog(Comment comment, int pid) {
        muteTarget = comment;
        openCommentDialog(context, 0, pid);
    }

    /**
     * Reads the chosen reason id (-1 when absent) and any custom text, and does nothing if no
     * comment was chosen first. The comment id goes in as mute's second argument.
     */
    public void onMuteResult(Intent data) {
        int reasonId = data.getIntExtra("result_id",-1);
        String reasonText = data.getStringExtra("key_custom_reason");
        if(muteTarget !=null){
            mute(muteTarget.mUid, muteTarget.getId(), reasonId, reasonText);
        }
    }

    /**
     * Skips the request when either the author id or the comment id is 0.
     */
    public void unmuteComment(Comment comment) {
        if(comment.mUid!=0 && comment.getId()!=0){
            cancelMute(comment.mUid, comment.getId());
        }
    }



    /**
     * Opens the complaint page with type 3 and the comment id as text, without going through the
     * reason page.
     */
    public void reportComment(Comment comment) {
        ForumNavigator.openComplain(context, 3, String.valueOf(comment.getId()));
    }

    public void showReportDialog(final Comment comment, int pid) {
        this.reportTarget = comment;
        openCommentDialog(context, 2, pid);
    }

    /**
     * Reads the result the same way as onMuteResult, but it deletes the reported comment instead
     * of muting its author.
     */
    public void onReportResult(Intent data) {
        int reasonId = data.getIntExtra("result_id",-1);
        String reasonText = data.getStringExtra("key_custom_reason");
        if(this.reportTarget !=null) {
            deleteComment(reportTarget.getId(), reasonId, reasonText);
        }
    }

    /**
     * Copies the original content when it is present, otherwise the shown content. The same string
     * serves as both the clip label and the text.
     */
    public void copyComment(Comment comment) {
        if(!TextUtils.isEmpty(comment.mOriContent)) {
            AndroidUtils.copyToClipboard(context, comment.mOriContent, comment.mOriContent);
        } else {
            AndroidUtils.copyToClipboard(context, comment.mContent, comment.mContent);
        }
        ToastUtils.showShortToast("已经复制到剪切板");
    }

    /**
     * Static, so code that has no helper instance can also open the reason page.
     */
    public static void openCommentDialog(Context context, int reasonType, int pid) {
        ForumNavigator.openNativePost(context,reasonType, pid);
    }

    /**
     * Synchronized with cancelMute so the check and replacement of muteRequest cannot interleave
     * between threads. A call made while a mute or unmute is still running is dropped without any
     * message.
     */
    public synchronized void mute(final int userId, int reasonType, int reasonId, String reasonText){
        if(muteRequest == null || muteRequest.isFinished()){
            muteRequest = UserMuteRequest.createMute(userId ,reasonType, "post_comment", reasonId, reasonText);
            muteRequest.setCallback(new ResultCallback<ApiError>() {
                @Override
                public void onSuccess(ApiError result) {
                    // A null result changes nothing. A failed result shows the server's message
                    // and leaves muteStates as it was.
                    if(result != null){
                        if(result.isSuccess()){
                            ToastUtils.showShortToast("禁言成功");
                            muteStates.put(String.valueOf(userId), true);
                        }else{
                            ToastUtils.showShortToast(result.mMessage);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onFinish() {

                }
            }).enqueue();
        }
    }

    /**
     * Uses the same single-request guard as mute; on success it records false for the user.
     */
    public synchronized void cancelMute(final int userId, int reasonType) {
        if(muteRequest == null || muteRequest.isFinished()){
            muteRequest = UserMuteRequest.createUnmute(userId, reasonType, "post_comment");
            muteRequest.setCallback(new ResultCallback<ApiError>() {
                @Override
                public void onSuccess(ApiError result) {
                    if(result != null){
                        if(result.isSuccess()) {
                            muteStates.put(String.valueOf(userId), false);
                            ToastUtils.showShortToast("取消禁言成功");
                        }else{
                            ToastUtils.showShortToast(result.mMessage);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onFinish() {

                }
            }).enqueue();
        }
    }

    /**
     * When both the mute and unmute options are present, keeps only one of them. It removes from
     * the given list itself and returns that same list. Example: [can_mute, can_unmute, report]
     * with isMuted true becomes [can_unmute, report]. If either option is missing, the list is
     * left alone; if a key appears twice, the last match is the one removed.
     */
    public List<CommentMenuDialog.MenuItem> filterMuteOptions(List<CommentMenuDialog.MenuItem> items, boolean isMuted){
        if(ForumViewHelper.isListNotEmpty(items)){
            CommentMenuDialog.MenuItem muteOption = null;
            CommentMenuDialog.MenuItem unmuteOption = null;
            for (CommentMenuDialog.MenuItem item : items) {
                if(item.key.equals("can_mute")){
                    muteOption =  item;
                }else if(item.key.equals("can_unmute")){
                    unmuteOption = item;
                }
            }
            if(muteOption !=null && unmuteOption !=null){
                if(isMuted){
                    items.remove(muteOption);
                }else{
                    items.remove(unmuteOption);
                }
            }
        }
        return items;
    }

    /**
     * Has no guard like mute's, so repeated calls send repeated deletes. On success the listener
     * is told before the toast shows.
     */
    public void deleteComment(final int commentId, int reasonId, String reasonText) {
        CommentDeleteRequest createDeleteCommentRequest = new CommentDeleteRequest(commentId);
        createDeleteCommentRequest.setReasonId(reasonId);
        createDeleteCommentRequest.setReasonText(reasonText);
        createDeleteCommentRequest.setCallback(new ResultCallback<ApiError>() {
            @Override
            public void onSuccess(ApiError result) {
                if(result != null){
                    if(result.mSuccess){
                        if(deleteListener !=null){
                            deleteListener.onCommentDeleted(commentId);
                        }
                        ToastUtils.showShortToast("删除评论成功" );
                    }else{
                        ToastUtils.showShortToast(result.mMessage);
                    }
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFinish() {

            }
        }).enqueue();
    }
}
