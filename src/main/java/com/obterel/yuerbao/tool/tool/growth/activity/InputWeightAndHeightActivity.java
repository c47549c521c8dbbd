/*
 * Lets the user type one height or weight value and hands it back to the caller as a trimmed
 * string result. The key_of_intput_type extra chooses the mode: 1, also the default, means height
 * and any other value means weight, which drives the title, the hint and the empty-input toast. A
 * positive key_of_pre_data extra prefills the field. Cancel finishes with no result set, while
 * confirm goes through submitInput.
 */
package com.obterel.yuerbao.tool.tool.growth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.utils.ToastUtils;

public class InputWeightAndHeightActivity extends BaseActivity implements View.OnClickListener {
    private EditText inputEditText;
    private int inputType;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(ToolResources.Layout.input_height_weight_activity);
        this.inputEditText = (EditText) findViewById(ToolResources.Id.et_input_num);
        this.inputType = getIntent().getIntExtra("key_of_intput_type", 1);
        float floatExtra = getIntent().getFloatExtra("key_of_pre_data", 0.0f);
        // Only a positive previous value is shown, e.g. 72.5f becomes "72.5" with the cursor set
        // to index 4, the end; 0, the default when the extra is absent, shows the hint instead.
        if (floatExtra > 0.0f) {
            CharSequence valueOf = String.valueOf(floatExtra);
            this.inputEditText.setText(valueOf);
            this.inputEditText.setSelection(valueOf.length());
        } else {
            this.inputEditText.setHint(getResources().getString(this.inputType == 1 ? ToolResources.Strings.input_height_hint : ToolResources.Strings.input_weight_hint));
        }
        TextView textView = (TextView) findViewById(ToolResources.Id.tv_titel);
        if (this.inputType == 1) {
            textView.setText(ToolResources.Strings.baby_height);
        } else {
            textView.setText(ToolResources.Strings.baby_weight);
        }
        findViewById(ToolResources.Id.tv_cancel).setOnClickListener(this);
        findViewById(ToolResources.Id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ToolResources.Id.tv_cancel) {
            finish();
        } else if (id == ToolResources.Id.tv_confirm) {
            submitInput();
        }
    }

    private void submitInput() {
        String obj = this.inputEditText.getText().toString();
        // Rejects both empty and whitespace-only text such as "  "; the text is not parsed as a
        // number here.
        if (TextUtils.isEmpty(obj) || TextUtils.isEmpty(obj.trim())) {
            ToastUtils.showToast(this.inputType == 1 ? "请填写身高" : "请填写体重");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("key_of_intput_result", obj.trim());
        // -1 is Activity.RESULT_OK; the caller reads the trimmed string under
        // key_of_intput_result.
        setResult(-1, intent);
        finish();
    }
}
