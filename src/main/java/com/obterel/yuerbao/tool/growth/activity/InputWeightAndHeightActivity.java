/*
 * Collects a single height or weight value from the user and returns it to the calling activity.
 * The caller sets the kind with "key_of_intput_type" (1 is height, anything else weight) and may
 * prefill a previous value with "key_of_pre_data". Confirm returns the trimmed text under
 * "key_of_intput_result" with RESULT_OK; cancel finishes without setting a result.
 */
package com.obterel.yuerbao.tool.growth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.utils.ToastUtils;

/**
 * 输入身高体重
 */
public class InputWeightAndHeightActivity extends BaseActivity implements View.OnClickListener{

    /**
     * 输入类型:1-身高；2-体重
     */
    private int inputType;

    private EditText inputEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolResources.LayoutRes.input_height_weight_activity);
        inputEditText = (EditText) findViewById(ToolResources.IdRes.et_input_num);
        // Defaults to 1, so a caller that omits the extra gets the height form.
        inputType = getIntent().getIntExtra("key_of_intput_type", 1);
        float preData = getIntent().getFloatExtra("key_of_pre_data", 0);
        // Only a positive previous value is shown, e.g. 72.5 becomes "72.5" with the cursor at its
        // end; 0 or a missing extra shows the type's hint instead.
        if (preData > 0) {
            String preStr = String.valueOf(preData);
            inputEditText.setText(preStr);
            inputEditText.setSelection(preStr.length());
        } else {
            int hintRes = inputType == 1 ? ToolResources.StringRes.input_height_hint : ToolResources.StringRes.input_weight_hint;
            inputEditText.setHint(getResources().getString(hintRes));
        }
        TextView tvTitle = (TextView) findViewById(ToolResources.IdRes.tv_titel);
        if (inputType == 1) {
            tvTitle.setText(ToolResources.StringRes.baby_height);
        } else { //输入类型：2-体重
            tvTitle.setText(ToolResources.StringRes.baby_weight);
        }

        findViewById(ToolResources.IdRes.tv_cancel).setOnClickListener(this);
        findViewById(ToolResources.IdRes.tv_confirm).setOnClickListener(this);
        // Blocks any insertion once the existing text has exactly two digits after the dot: for
        // "72.55" the dot is at 2 and length minus 3 is 2, so "" is returned. Deletions still work
        // because their source is already empty. Only dest is checked, so pasting "1.234" into an
        // empty field passes.
        inputEditText.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            String originStr = dest.toString();
            int index = originStr.indexOf(".");
            if (index != -1 && index == originStr.length() - 3) {
                return "";
            }
            return source;
        }});
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ToolResources.IdRes.tv_cancel) {
            finish();
        } else if (viewId == ToolResources.IdRes.tv_confirm) {
            submit();
        }
    }

    private void submit() {
        String inputValue = inputEditText.getText().toString();
        // The trim check rejects whitespace-only input; the text is not parsed as a number here,
        // so the caller receives it as typed, minus surrounding spaces.
        if (TextUtils.isEmpty(inputValue) || TextUtils.isEmpty(inputValue.trim())) {
            ToastUtils.showShortToast(inputType == 1 ? "请填写身高" : "请填写体重");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("key_of_intput_result", inputValue.trim());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
