/*
 * Shows a text input screen for a hybrid page. start keeps the caller's callback in a static field
 * and passes each Params value as an Intent extra. onCreate applies the preset text or hint,
 * newline filtering and an optional length limit with a live counter. However the screen closes,
 * onDestroy reports JSON holding "command" and the current text, then clears the callback. The
 * command is "publish" when the commit button closed the screen and "cache" otherwise.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.yuerbaobase.R;

import java.util.HashMap;
import java.util.Map;

public class YuerWebInputActivity extends BaseActivity {

    /**
     * Static, so a second start before the first screen is destroyed replaces the first callback,
     * which then never hears back.
     */
    private static HybridCallback callback;
    private EditText inputEditText;
    /**
     * Stays "cache" for a back press, a tap on the empty area or any other close, and is set to
     * "publish" only by the commit button.
     */
    private String command = "cache";

    public static void start(Context context, Params params, HybridCallback callback) {
        YuerWebInputActivity.callback = callback;
        Intent intent = new Intent(context, YuerWebInputActivity.class);
        intent.putExtra("hint", params.mHint);
        intent.putExtra("text", params.mAutoText);
        intent.putExtra("limit", params.mLimit);
        intent.putExtra("enableNewLine", params.mEnableNewLine);
        intent.putExtra("btnTitle", params.mBtnTitle);
        intent.putExtra("emptyTip", params.mEmptyTip);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yuer_input_activity);

        Intent intent = getIntent();
        final String hint = intent.getStringExtra("hint");
        final String text = intent.getStringExtra("text");
        // The default of 0 means no limit: no counter and no length filter.
        final int limit = intent.getIntExtra("limit", 0);
        final boolean enableNewLine = intent.getBooleanExtra("enableNewLine", false);
        final String btnTitle = intent.getStringExtra("btnTitle");
        final String emptyTip = intent.getStringExtra("emptyTip");

        inputEditText = (EditText) findViewById(R.id.et_input);
        findViewById(R.id.input_empty_view).setOnClickListener(view -> finish());
        TextView commitView = (TextView) findViewById(R.id.tv_commit);
        TextView limitView = (TextView) findViewById(R.id.tv_limit);

        commitView.setText(btnTitle);

        // Preset text wins, so the hint is shown only when no text is given.
        if (!TextUtils.isEmpty(text)) {
            inputEditText.setText(text);
        } else if (!TextUtils.isEmpty(hint)) {
            inputEditText.setHint(hint);
        }

        // With newlines disabled, '\n' is stripped from typed and pasted input alike, so "a\nb"
        // becomes "ab".
        InputFilter newLineFilter = (source, start, end, dest, dstart, dend) ->
            (!enableNewLine) ? source.toString().replaceAll("\n", "") : source;
        if (limit > 0) {
            // The counter shows the trimmed length, while LengthFilter caps the untrimmed text.
            // With limit 10, "  ab" shows "2/10" but uses 4 of the 10 characters.
            limitView.setText(inputEditText.getText().toString().trim().length() + "/" + limit);
            // The newline filter runs first, so stripped newlines do not count toward the limit.
            inputEditText.setFilters(new InputFilter[]{newLineFilter, new InputFilter.LengthFilter(limit)});
            inputEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int currentLength = inputEditText.getText().toString().trim().length();
                    limitView.setText(currentLength + "/" + limit);
                    // The button turns pink when the trimmed text is non-empty and grey otherwise;
                    // this color only changes when a limit is set.
                    commitView.setTextColor(currentLength > 0 ? 0xffff669f : 0xffc4c4c4);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } else {
            inputEditText.setFilters(new InputFilter[]{newLineFilter});
            limitView.setVisibility(View.GONE);
        }

        commitView.setOnClickListener(view -> {
            // Empty text is blocked only when emptyTip is given; without a tip, empty text is
            // published.
            if (inputEditText.getText().toString().trim().length() == 0 && !TextUtils.isEmpty(emptyTip)) {
                ToastUtils.showShortToast(emptyTip);
            } else {
                command = "publish";
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callback != null) {
            Map<String, String> result = new HashMap<>();
            result.put("command", command);
            // The message is the untrimmed text, even though the empty check and the counter trim
            // it.
            result.put("message", inputEditText.getText().toString());
            callback.actionDidFinish(null, GsonUtils.toJson(result));
            callback = null;
        }
    }

    /**
     * Parsed by Gson through the SerializedName keys, so "placeHolder" fills mHint. Unset fields
     * default to newlines off, no limit and a fixed button title.
     */
    public static class Params extends ApiError {
        @SerializedName("placeHolder")
        public String mHint;
        @SerializedName("text")
        public String mAutoText;
        @SerializedName("limit")
        public int mLimit;
        @SerializedName("enableNewLine")
        public boolean mEnableNewLine = false;
        @SerializedName("btnTitle")
        public String mBtnTitle = "发表";
        @SerializedName("emptyTip")
        public String mEmptyTip;
    }

}
