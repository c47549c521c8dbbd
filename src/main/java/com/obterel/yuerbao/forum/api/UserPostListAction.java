/*
 * Action whose action() returns a new PostListFragment on every call, with no arguments attached
 * to that fragment.
 */
package com.obterel.yuerbao.forum.api;

import com.obterel.yuerbao.forum.fragment.PostListFragment;
import com.valsaro.android.action.BaseAction;
import com.valsaro.android.nuwa.Hack;

/**
 * 获取个人中心帖子列表
 */

public class UserPostListAction extends BaseAction {
    public UserPostListAction() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public Object action() {
        return new PostListFragment();
    }
}
