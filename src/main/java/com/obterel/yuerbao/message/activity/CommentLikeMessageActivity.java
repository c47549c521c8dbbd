/*
 * Opens the message list reached through three routes, using the tab_position extra both to pick a
 * page title from tabTitles and as the typeKey argument of a CommentLikeFragment.
 */
package com.obterel.yuerbao.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.message.MessageResourceIds;
import com.obterel.yuerbao.message.fragment.CommentLikeFragment;
import com.valsaro.android.base.activity.SwipeBackActivity;

@Router(bundleName = "Message", isPublic = false, value = {"bb/c2c/messages_like", "bb/c2c/messages_comment", "bb/c2c/messages_super"})
public class CommentLikeMessageActivity extends SwipeBackActivity {

    private String[] tabTitles = {"评论", "关注", "喜欢"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MessageResourceIds.layout.activity_fragment_attach);

        Intent intent = getIntent();
        // Defaults to 0; a value outside 0 to 2 fails at the tabTitles index before any fragment
        // is shown.
        int position = intent.getIntExtra("tab_position", 0);
        setPageTitle((CharSequence) tabTitles[position]);
        showFragment(position);
    }

    public void showFragment(int typeKey) {
        Bundle args = new Bundle();
        args.putInt("typeKey", typeKey);
        Fragment newRecommendFragment = f_().a("CommentLikeFragment");
        // A fragment is built only when the lookup by tag returns null, so when one already exists
        // under that tag, the typeKey of this call is not applied.
        if (null == newRecommendFragment) {
            newRecommendFragment = new CommentLikeFragment();
            newRecommendFragment.g(args);

            f_().a().b(MessageResourceIds.id.fragment_container, newRecommendFragment, "CommentLikeFragment")
                    .a();
        }
    }
}
