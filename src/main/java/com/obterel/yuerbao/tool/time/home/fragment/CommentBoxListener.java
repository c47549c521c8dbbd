/*
 * Handles the comment box's actions for one target comment and moment. Sending builds a
 * CommentRequest on the owning fragment and stores the typed text on the comment. It then sends
 * the request with a SendCommentCallback, which later reads this listener's fields. Switching to
 * emoji only records an event, and a keyboard height change scrolls the fragment's list while the
 * box has focus. Each method first hands the call to PatchProxy when a redirect is installed and
 * supported.
 */
package com.obterel.yuerbao.tool.time.home.fragment;

import com.obterel.yuerbao.tool.time.home.model.Comment;
import com.obterel.yuerbao.tool.time.home.model.Moment;
import com.obterel.yuerbao.tool.time.home.request.CommentRequest;
import com.obterel.yuerbao.tool.time.home.widget.CommentView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class CommentBoxListener implements CommentView.CommentActionListener
{
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * The MomentActionListener that created this listener; its fragment field is the only route to
     * the fragment's views, adapter and request state.
     */
    final MomentActionListener parentListener;

    final Comment comment;
    final Moment moment;
    /**
     * Index of the moment in the adapter's data list, without any header; SendCommentCallback adds
     * the header offset when refreshing the row.
     */
    final int position;
    final int offset;

    CommentBoxListener(MomentActionListener listener, Comment comment, Moment moment, int position, int offset)
    {
        this.parentListener = listener;
        this.comment = comment;
        this.moment = moment;
        this.position = position;
        this.offset = offset;
    }

    @Override
    public void onSendComment(String oriCommentContent)
    {
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[] {
    oriCommentContent
}, this, changeQuickRedirect, false, 3078))
        {
            PatchProxy.accessDispatchVoid(new Object[] {
                oriCommentContent
            }, this, changeQuickRedirect, false, 3078);
        } else
        {
            // The request is kept on the fragment so that MomentActionListener.onCommentClick can
            // see it is still running and ignore new clicks until it ends.
            parentListener.fragment.mCommentRequest = new CommentRequest(1);
            parentListener.fragment.mCommentRequest.setParentId(comment.mParentId).setContent(oriCommentContent).setMomentId(moment.getMomentId());
            // Set before sending so that on success this same Comment object, now carrying the
            // typed text, is what gets appended to the moment.
            comment.mOriCommentContent = oriCommentContent;
            CommentRequest commentrequest = parentListener.fragment.mCommentRequest;
            // The callback holds this listener, so the comment, moment and position it updates are
            // the ones bound when the box was opened.
            SendCommentCallback callback = new SendCommentCallback(this);
            parentListener.fragment.sendRequest(commentrequest, callback);
        }
    }

    @Override
    public void onSwitchToEmoji()
    {
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3079))
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 3079);
        else
            parentListener.fragment.recordEvent("\u8868\u60c5\u70b9\u51fb");
    }

    /**
     * Scrolls only while the comment box has focus. The negative amount moves the list content
     * down: with mScreenHeight 1920, offset 600 and a box height of 300, it calls scrollBy(0,
     * -1020). The keyboard height argument itself is not used.
     */
    @Override
    public void onKeyboardHeightChanged(int keyBoardHeight)
    {
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[] {
    Integer.valueOf(keyBoardHeight)
}, this, changeQuickRedirect, false, 3080))
        {
            PatchProxy.accessDispatchVoid(new Object[] {
                Integer.valueOf(keyBoardHeight)
            }, this, changeQuickRedirect, false, 3080);
        } else
        if(parentListener.fragment.mCommentView.isFocusRequested())
            parentListener.fragment.mRecyclerView.scrollBy(0, -(parentListener.fragment.mScreenHeight - offset - parentListener.fragment.mCommentView.getHeight()));
    }
}
