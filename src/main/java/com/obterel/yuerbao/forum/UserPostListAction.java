/*
 * Supplies a fresh PostListFragment as this action's result each time action() is called.
 */
package com.obterel.yuerbao.forum;

import com.obterel.yuerbao.forum.fragment.PostListFragment;

/**
 * 帖子列表的action
 */
public class UserPostListAction extends com.valsaro.android.action.BaseAction {

    @Override
    public Object action() {
        return new PostListFragment();
    }

}
