/*
 * Receives item actions from MomentAdapter for the TimeHomeFragment it was built with. A comment
 * click inflates the comment box on first use and does nothing while an earlier comment request is
 * still running. Otherwise it picks a hint and binds a new CommentBoxListener to the clicked
 * comment, moment and position. A like click inflates the like animation view on first use and,
 * when that view is hidden, sizes and places it over the given rectangle and plays the animation.
 * Both inflated views are cached on the fragment, and their ViewStubs are inflated only when the
 * cached view is null.
 */
package com.obterel.yuerbao.tool.time.home.fragment;

import android.os.Build;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.time.home.adapter.MomentAdapter;
import com.obterel.yuerbao.tool.time.home.model.Comment;
import com.obterel.yuerbao.tool.time.home.model.Moment;
import com.obterel.yuerbao.tool.time.home.widget.AddLikeAnimVeiw;
import com.obterel.yuerbao.tool.time.home.widget.CommentView;
import com.obterel.yuerbao.tool.utils.ActivityUtils;
import com.valsaro.android.utils.DensityUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class MomentActionListener implements MomentAdapter.MomentActionListener
{
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Fragment whose fields this class reads and writes directly; CommentBoxListener and
     * SendCommentCallback also reach the fragment through this field.
     */
    final TimeHomeFragment fragment;

    MomentActionListener(TimeHomeFragment timehomefragment)
    {
        this.fragment = timehomefragment;
    }

    @Override
    public void onCommentClick(Comment comment, int position, int offset)
    {
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[] {
    comment, Integer.valueOf(position), Integer.valueOf(offset)
}, this, changeQuickRedirect, false, 3081))
        {
            PatchProxy.accessDispatchVoid(new Object[] {
    comment, Integer.valueOf(position), Integer.valueOf(offset)
}, this, changeQuickRedirect, false, 3081);
        } else
        {
// The labeled block lets the running-request check leave early without showing the box or
// replacing its listener.
setup:
            {
                // A ViewStub is removed from the hierarchy once inflated, so later clicks must use
                // the cached mCommentView rather than look the stub up again.
                if(fragment.mCommentView == null)
                {
                    ((ViewStub)fragment.mRootView.findViewById(ToolResources.Id.vs_comment_view)).inflate();
                    fragment.mCommentView = (CommentView)fragment.mRootView.findViewById(ToolResources.Id.comment_view);
                    // Called only on the first inflation, not on every click.
                    fragment.mCommentView.addKeyboardListener();
                }
                // While the previous send is in flight, the box keeps its old listener, so the
                // pending callback still targets the comment it was sent for.
                if(ActivityUtils.isRequestRunning(fragment.mCommentRequest))
                    break setup;
                // The position indexes the adapter's data directly, with no header adjustment.
                Moment moment = (Moment)fragment.mMomentAdapter.getData().get(position);
                // A nonzero mParentId marks a reply, and the hint is a fixed prefix followed by
                // the parent's nick. Otherwise render types 1 and 2 get one fixed hint and every
                // other type gets a general one.
                if(comment.mParentId != 0L)
                    fragment.mCommentView.showWithHint((new StringBuilder()).append("\u56de\u590d ").append(comment.mParentCommentNick).toString());
                else
                if(moment.getRenderType() == 1 || moment.getRenderType() == 2)
                    fragment.mCommentView.showWithHint("\u5b9d\u5b9d\u8fd9\u4e48\u53ef\u7231\u8bf4\u70b9\u4ec0\u4e48\u5427");
                else
                    fragment.mCommentView.showWithHint("\u8bf4\u70b9\u4ec0\u4e48\u5427");
                // A fresh listener is created on each click, so a send applies to the most
                // recently clicked comment and position.
                fragment.mCommentView.setCommentActionListener(new CommentBoxListener(this, comment, moment, position, offset));
            }
        }
    }

    @Override
    public void showLikeAnim(int musicLeft, int musicTop, int musicWidth, int musicHeight)
    {
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[] {
    Integer.valueOf(musicLeft), Integer.valueOf(musicTop), Integer.valueOf(musicWidth), Integer.valueOf(musicHeight)
}, this, changeQuickRedirect, false, 3082))
        {
            PatchProxy.accessDispatchVoid(new Object[] {
    Integer.valueOf(musicLeft), Integer.valueOf(musicTop), Integer.valueOf(musicWidth), Integer.valueOf(musicHeight)
}, this, changeQuickRedirect, false, 3082);
        } else
        {
            if(fragment.mLikeAnimView == null)
            {
                ((ViewStub)fragment.mRootView.findViewById(ToolResources.Id.sv_like_anim)).inflate();
                fragment.mLikeAnimView = (AddLikeAnimVeiw)fragment.mRootView.findViewById(ToolResources.Id.like_anim_view_root);
                // The cast assumes the inflated view's parent is a FrameLayout; any other parent
                // would throw ClassCastException here.
                fragment.mLikeAnimLayoutParams = (FrameLayout.LayoutParams)fragment.mLikeAnimView.getLayoutParams();
            }
            // When the view is not hidden, the call does nothing, so a tap during a running
            // animation neither moves nor restarts it.
            if(fragment.mLikeAnimView.isHidden())
            {
                fragment.mLikeAnimLayoutParams.width = musicWidth;
                fragment.mLikeAnimLayoutParams.height = musicHeight;
                // The view is sized to the given width and height and its left edge is placed at
                // musicLeft.
                fragment.mLikeAnimLayoutParams.leftMargin = musicLeft;
                // below API 21 the status bar height is subtracted from the top margin
                if(Build.VERSION.SDK_INT >= 21)
                    fragment.mLikeAnimLayoutParams.topMargin = musicTop;
                else
                    fragment.mLikeAnimLayoutParams.topMargin = musicTop - DensityUtils.getStatusBarHeight();
                // The bitmap comes from the fragment's mLikeAnimBitmap field; the source width is
                // passed to the animation as well.
                fragment.mLikeAnimView.setLikeAllAnimBitmap(fragment.mLikeAnimBitmap);
                fragment.mLikeAnimView.playLikeAnim(musicWidth);
            }
        }
    }
}
