/*
 * Hosts the web post editor in a WebViewFragment, with a native emoji panel below it. onCreate
 * builds the page URL from the config's base URL plus the intent's ids, then wires the panel,
 * which calls back onEmojiSelected to push the emoji into the page by JavaScript. A back press
 * goes first to the panel, then to the fragment, and only then closes the screen; onDestroy
 * releases the panel.
 */
package com.valsaro.minebex.forum.sendpost.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.config.ConfigManager;
import com.obterel.yuerbao.hybrid.WebViewFragment;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.emojifaces.model.Emoji;
import com.valsaro.minebex.forum.post.widget.ForumWebEditPostView;
import com.valsaro.minebex.forum.sendpost.model.SendPostBean;

import org.json.JSONObject;

/**
 * Post editor of the forum's web page (used instead of the native editor when the server config
 * "is_opened_web_create_post" is on). The page at the config's "web_create_post_url" runs in the
 * hybrid web view, so it publishes through the JS bridge; the native emoji panel under it puts
 * the chosen emoji into the page.
 */
@Router(bundleName = "Forum", value = {"yb/web/create_post"})
public class EditPostWebActivity extends SwipeBackActivity implements ForumWebEditPostView.EmojiSelectListener {

    private WebViewFragment webViewFragment;
    private ForumWebEditPostView editPostView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_edit_post_web);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setCenterTitle(title);
        }

        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // added only when none is found; adding again would stack a second page.
        webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (webViewFragment == null) {
            webViewFragment = new WebViewFragment();
            Bundle args = new Bundle();
            args.putString("url", buildEditorUrl());
            args.putBoolean("show_progress", true);
            args.putBoolean("show_error_page", true);
            webViewFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, webViewFragment).commit();
        }

        editPostView = (ForumWebEditPostView) findViewById(R.id.web_edit_post_view);
        editPostView.setInputHelper(this);
        editPostView.attachKeyboardListener(this);
    }

    /**
     * The editor page, told which group, activity or post (when re-editing) it is for.
     */
    private String buildEditorUrl() {
        // When the config is unset the base is empty, and the query parameters are still appended
        // to it.
        Uri.Builder builder = Uri.parse(ConfigManager.getString2("web_create_post_url", "")).buildUpon();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each present extra is copied with String.valueOf, so ints, longs and strings all
            // work; e.g. group_id 12 and post_id 88 give "?group_id=12&post_id=88".
            for (String key : new String[]{"group_id", "activity_id", "display_type", "post_id"}) {
                if (extras.get(key) != null) {
                    builder.appendQueryParameter(key, String.valueOf(extras.get(key)));
                }
            }
            SendPostBean post = extras.getParcelable("key_reedit_post");
            // The re-edited post's id is used only when no explicit post_id extra was given, so
            // the parameter is never appended twice.
            if (post != null && !TextUtils.isEmpty(post.getPostId()) && extras.get("post_id") == null) {
                builder.appendQueryParameter("post_id", post.getPostId());
            }
        }
        return builder.build().toString();
    }

    @Override
    public void onEmojiSelected(Emoji emoji) {
        // The web view is null until the fragment has built its view; an emoji picked before then
        // is dropped.
        WebView webView = webViewFragment.getWebView();
        if (webView != null && !TextUtils.isEmpty(emoji.getContent())) {
            // JSONObject.quote turns the emoji text into a quoted, escaped JavaScript string, and
            // the leading check skips the call when the page defines no insertEmoji.
            webView.evaluateJavascript("window.insertEmoji && window.insertEmoji("
                    + JSONObject.quote(emoji.getContent()) + ")", null);
        }
    }

    @Override
    public void onBackPressed() {
        // An open emoji panel is closed first and consumes the press.
        if (editPostView.hideFacePanel()) {
            return;
        }
        if (webViewFragment != null && webViewFragment.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        editPostView.release();
        super.onDestroy();
    }
}
