/*
 * Screen that shows the growth-change description passed in the launching intent's "tag_desc"
 * extra, in one text view under a fixed title.
 */
package com.obterel.yuerbao.tool.home;

import android.os.Bundle;
import android.widget.TextView;

import com.obterel.yuerbao.tool.R;
import com.valsaro.android.base.activity.BaseActivity;

public class ToolChangeGrowthActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_activity_change_growth);

        // Without the extra this is null, and setText then shows empty text.
        String desc = getIntent().getStringExtra("tag_desc");

        TextView detailtext = (TextView) findViewById(R.id.tv_desc);
        detailtext.setText(desc);

        setCenterTitle((CharSequence) "成长变化");
    }
}
