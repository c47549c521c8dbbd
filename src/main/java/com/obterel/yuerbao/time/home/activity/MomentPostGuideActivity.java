/*
 * Shows a guide screen with a "go" button and an "ignore" button, configured by two intent extras.
 * An int type extra, defaulting to 0, chooses the label text and whether the icon shows. The "url"
 * extra is routed when "go" is tapped. "ignore" closes the screen, but "go" leaves it open.
 */
package com.obterel.yuerbao.time.home.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.base.activity.BaseActivity;

import java.net.URLEncoder;

public class MomentPostGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolResources.LayoutRes.moment_post_guide_activity);
        final TextView ignore = (TextView) findViewById(ToolResources.IdRes.ignore);
        View go = findViewById(ToolResources.IdRes.go);
        final ImageView icon = (ImageView) findViewById(ToolResources.IdRes.icon);
        final TextView goText = (TextView) findViewById(ToolResources.IdRes.go_text);
        // A missing extra yields 0, which takes the else branch and hides the icon.
        final int type = getIntent().getIntExtra("", 0);
        final String url = getIntent().getStringExtra("url");

        // Only type 1 shows the icon; every other value hides it.
        if (type == 1) {
            goText.setText("");
            icon.setVisibility(View.VISIBLE);
        } else {
            goText.setText("");
            icon.setVisibility(View.GONE);
        }

        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty is true for null as well, so a missing or empty url makes the
                // tap do nothing.
                if (!TextUtils.isEmpty(url)) {
                    String ret = url;
                    // A URL without the expected start is URL-encoded and appended to that prefix
                    // before being opened through HBRouter.
                    if (!ret.startsWith("")) {
                        ret = "" + URLEncoder.encode(ret);
                    }
                    HBRouter.open(MomentPostGuideActivity.this, ret);
                }
            }
        });
        ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
