/*
 * Receives the server result for a comment sent from CommentBoxListener. On a successful result it
 * stores the new comment id on the pending Comment and appends that Comment to the moment's list,
 * creating the list if it is null. It then refreshes the moment's row in the adapter. On an
 * unsuccessful result it shows the server's message as a toast. onStart and onFailure have empty
 * bodies, so a network exception produces no visible feedback.
 */
package com.obterel.yuerbao.tool.time.home.fragment;

import com.obterel.yuerbao.tool.time.home.adapter.MomentAdapter;
import com.obterel.yuerbao.tool.time.home.model.SendCommentResult;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.utils.ToastUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;

public class SendCommentCallback implements NetCallback<SendCommentResult>
{
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * The listener that sent the request; its comment, moment, position and parentListener are
     * read here.
     */
    final CommentBoxListener outer;

    SendCommentCallback(CommentBoxListener outer)
    {
        this.outer = outer;
    }

    @Override
    public void onFailure(Exception exception)
    {
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onSuccess(SendCommentResult sendcommentresult)
    {
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[] {
    sendcommentresult
}, this, changeQuickRedirect, false, 3077))
        {
            PatchProxy.accessDispatchVoid(new Object[] {
                sendcommentresult
            }, this, changeQuickRedirect, false, 3077);
        } else
        if(sendcommentresult.isSuccess())
        {
            // Until this point the comment's id is unset; it now takes the id the server assigned.
            outer.comment.mCommentId = sendcommentresult.mNewCommentID;
            if(outer.moment.getComments() == null)
                outer.moment.setComments(new ArrayList(1));
            outer.moment.getComments().add(outer.comment);
            MomentAdapter adapter = outer.parentListener.fragment.mMomentAdapter;
            int i;
            int j;
            // the adapter's header shifts item positions by one
            if(adapter.hasHeader())
                i = 1;
            else
                i = 0;
            // With a header and position 4, row 5 is refreshed; without a header, row 4 is.
            j = i + outer.position;
            adapter.notifyItemChanged(j);
        } else
        {
            // The comment is not added to the moment in this case.
            ToastUtils.showToast(sendcommentresult.mMessage);
        }
    }
}
