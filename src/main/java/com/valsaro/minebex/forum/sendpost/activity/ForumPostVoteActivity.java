/*
 * Builds a poll: a title, a multi-choice switch and 2 to 5 option rows, each a VoteOptionView
 * added to optionContainer. When the intent carries a SendPollBean, its subject, options and multi
 * flag are filled in and a delete entry is shown; otherwise two blank rows are added. Save
 * requires at least two non-blank options, then returns the title, the trimmed non-empty options
 * and the multi flag as RESULT_OK extras. The toolbar cancel text and the delete entry both open a
 * confirm dialog that ends with RESULT_CANCELED. After every row add or remove, refreshOptionHints
 * renumbers the hints by position and updateAddButton hides the add entry once five rows exist.
 */
package com.valsaro.minebex.forum.sendpost.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.sendpost.model.SendPollBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发起投票
 */

@AnalysePage(pageName = "发帖-投票页")
@Router(bundleName = "Forum", value = {"bb/forum/start_vote"})
public class ForumPostVoteActivity extends SwipeBackActivity {

    private EditText titleEdit;
    private TextView fontCountView;
    // Captured once from the layout so the normal counter colors can be restored after the counter
    // has turned red.
    private ColorStateList fontCountColors;
    private View addOptionView;
    private View deleteVoteView;
    private SwitchCompat multiChoiceSwitch;
    private LinearLayout optionContainer;

    // The delete guard compares this with the number of rows, blank ones included. The save check
    // compares it with the number of non-blank options.
    private final int minOptions = 2;
    private final int maxOptions = 5;
    // Only a counter limit: longer text is still accepted, but the counter turns red and stops
    // updating.
    private final int maxOptionLength = 16;
    // A final field with a constant initializer is a constant variable, which is why it can serve
    // as a switch case label.
    private final int saveMenuId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hideNavigationIcon();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_post_vote);
        setCenterTitle("添加投票");
        initViews();
        loadPoll();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, saveMenuId, Menu.NONE, "保存")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case saveMenuId:
                // collectOptions is called up to three times on save; each call walks the rows
                // again and yields the same list.
                if (checkOptionCount()) {
                    Map<String, Object> analyseParam = new HashMap<>();
                    analyseParam.put("type", multiChoiceSwitch.isChecked());
                    analyseParam.put("choice number", collectOptions().size());
                    analyse("投票提交", analyseParam);

                    Intent intent = new Intent();
                    // The title is sent as typed: it is not trimmed, and it is not checked for
                    // being empty or over 12 characters.
                    intent.putExtra("key_vote_title", titleEdit.getText().toString());
                    // The rows " A ", "" and "B" give ["A", "B"]: each option is trimmed and blank
                    // rows are dropped.
                    intent.putStringArrayListExtra("key_vote_options", collectOptions());
                    intent.putExtra("key_vote_multiple", multiChoiceSwitch.isChecked());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        // Inserted at index 0 of the toolbar, vertically centred on the left, with dp-based
        // padding on the top, right and bottom.
        TextView cancelView = new TextView(this);
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        cancelView.setTextColor(ContextCompat.getColor(this, R.color.text_main_66));
        cancelView.setTextSize(13);
        cancelView.setPadding(0, AndroidUtils.dp2px(8), AndroidUtils.dp2px(12), AndroidUtils.dp2px(8));
        cancelView.setText(R.string.cancel);
        mToolBar.addView(cancelView, 0, lp);

        titleEdit = (EditText) findViewById(R.id.edt_title);
        titleEdit.addTextChangedListener(titleWatcher);
        fontCountView = (TextView) findViewById(R.id.tv_font_count);
        fontCountColors = fontCountView.getTextColors();
        // 12 is the title limit; the same number is also written out in titleWatcher.
        fontCountView.setText(getString(R.string.forum_input_text_count, 0, 12));
        multiChoiceSwitch = (SwitchCompat) findViewById(R.id.switch_multi_choice);
        addOptionView = findViewById(R.id.tv_add_option);
        deleteVoteView = findViewById(R.id.tv_delete_vote);
        optionContainer = (LinearLayout) findViewById(R.id.ll_vote_container);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitDialog();
            }
        });

        addOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: the new row must exist before the hints are renumbered and
                // before the row count is checked against maxOptions.
                addOption();
                refreshOptionHints();
                updateAddButton();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        titleEdit.removeTextChangedListener(titleWatcher);
    }

    // Counts non-blank options, not rows. Three rows with only one filled in fail this check.
    private boolean checkOptionCount() {
        if (collectOptions().size() < minOptions) {
            ToastUtils.showShortToast("投票选项不能低于2个");
            return false;
        }
        return true;
    }

    private ArrayList<String> collectOptions() {

        int count = optionContainer.getChildCount();
        ArrayList<String> list = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            // Every child of optionContainer is cast to VoteOptionView.
            VoteOptionView view = (VoteOptionView) optionContainer.getChildAt(i);
            String text = view.getText().trim();

            if (TextUtils.isEmpty(text)) {
                continue;
            }

            list.add(text);
        }

        return list;
    }

    private TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Up to 12 characters, the normal colors come back and the count updates. At 13 or
            // more, only the color changes to red, so the last count set, 12, stays shown.
            if (s.length() <= 12) {
                fontCountView.setTextColor(fontCountColors);
                fontCountView.setText(getString(R.string.forum_input_text_count,
                        s.length(),
                        12));
            } else {
                fontCountView.setTextColor(getResources().getColor(R.color.forum_favor_red));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public void updateAddButton() {
        final int childCount = optionContainer.getChildCount();
        // Counts rows, blank ones included, so five empty rows also hide the add entry.
        if (childCount >= maxOptions) {
            addOptionView.setVisibility(View.GONE);
        } else {
            addOptionView.setVisibility(View.VISIBLE);
        }
    }

    // Hints follow position. After the second of three rows is deleted, the former third row is
    // hinted as option 2.
    public void refreshOptionHints() {
        int childCount = optionContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            VoteOptionView voteView = (VoteOptionView) optionContainer.getChildAt(i);
            voteView.updateHint();
        }
    }

    // Runs after initViews because it fills in views found there. In the edit path, rows are
    // created only for the saved texts, so an empty option list leaves no rows.
    private void loadPoll() {
        Intent intent = getIntent();
        SendPollBean pollBean = intent.getParcelableExtra("key_vote_poll");

        if (pollBean != null) {
            // Shares the cancel text's dialog, so confirming returns RESULT_CANCELED, just like
            // cancel.
            deleteVoteView.setVisibility(View.VISIBLE);
            deleteVoteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showQuitDialog();
                }
            });

            if (!TextUtils.isEmpty(pollBean.getSubject())) {
                titleEdit.setText(pollBean.getSubject());
            }

            List<String> list = pollBean.getOptionTexts();

            if (list != null && !list.isEmpty()) {
                for (String str : list) {
                    addOptionWithText(str);
                }
            }
            refreshOptionHints();
            updateAddButton();

            // Only the value 1 turns the switch on; any other value leaves it off.
            multiChoiceSwitch.setChecked(pollBean.getMultiple() == 1);
        } else {
            deleteVoteView.setVisibility(View.GONE);
            addBlankOptions(minOptions);
            refreshOptionHints();
        }

    }

    private void addOption() {
        VoteOptionView view = new VoteOptionView(this);
        optionContainer.addView(view);
        view.requestFocus();
    }

    // Unlike the other two add helpers, these rows do not request focus.
    private void addBlankOptions(int count) {
        while (count > 0) {
            VoteOptionView view = new VoteOptionView(this);
            optionContainer.addView(view);
            count--;
        }
    }

    private void addOptionWithText(String text) {
        VoteOptionView view = new VoteOptionView(this, text);
        optionContainer.addView(view);
        // Each prefilled row requests focus in turn, so the last one added ends up focused.
        view.requestFocus();
    }

    // A non-static inner class, so each row reads optionContainer, the limits and the hint refresh
    // of its activity.
    private class VoteOptionView extends LinearLayout {

        private TextView countView;
        private ColorStateList countColors;
        private EditText optionEdit;
        private ImageView deleteIcon;

        public VoteOptionView(Context context) {
            super(context);
            initView();
        }

        /**
         * optionWatcher is already attached in initView, so setText fires it before the count is
         * set again below. A 20-character text shows 20 in red.
         */
        public VoteOptionView(Context context, String content) {
            super(context);
            initView();

            if (!TextUtils.isEmpty(content)) {
                optionEdit.setText(content);
                optionEdit.setSelection(content.length());
                countView.setText(getString(R.string.forum_input_text_count,
                        optionEdit.getText().length(),
                        maxOptionLength));
            }
        }

        private void initView() {
            LayoutInflater.from(getContext()).inflate(R.layout.forum_layout_option_vote_view, this);

            optionEdit = (EditText) findViewById(R.id.edt_option);
            countView = (TextView) findViewById(R.id.tv_font_count);
            countColors = countView.getTextColors();
            countView.setText(getString(R.string.forum_input_text_count, 0, maxOptionLength));
            deleteIcon = (ImageView) findViewById(R.id.iv_del);

            deleteIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the row count, blank rows included. With exactly two rows, neither can
                    // be deleted.
                    if (optionContainer.getChildCount() <= minOptions) {
                        ToastUtils.showShortToast("投票选项不能低于2个");
                    } else {
                        optionContainer.removeView(VoteOptionView.this);
                        refreshOptionHints();
                        updateAddButton();
                    }
                }
            });

            // optionWatcher is an instance field initializer, which runs after super(context) and
            // before initView, so it is non-null here.
            optionEdit.addTextChangedListener(optionWatcher);
            // A focused row shows its character counter and hides its delete icon; a row that
            // loses focus swaps them back.
            optionEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        deleteIcon.setVisibility(View.GONE);
                        countView.setVisibility(View.VISIBLE);
                    } else {
                        deleteIcon.setVisibility(View.VISIBLE);
                        countView.setVisibility(View.GONE);
                    }
                }
            });
        }

        private TextWatcher optionWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= maxOptionLength) {
                    countView.setTextColor(countColors);
                    countView.setText(getString(R.string.forum_input_text_count,
                            s.length(),
                            maxOptionLength));
                } else {
                    countView.setTextColor(getResources().getColor(R.color.forum_favor_red));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        /**
         * Returns null if reading the edit text throws.
         */
        public String getText() {
            String text = null;
            try {
                text = optionEdit.getText().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return text;
        }

        public void updateHint() {
            int index = optionContainer.indexOfChild(this);
            // The index is 0-based, so the first row is hinted as option 1.
            optionEdit.setHint("选项" + (index + 1));
        }
    }

    // Confirming sets RESULT_CANCELED with an empty intent and then goes back. The negative button
    // has no callback of its own.
    private void showQuitDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.forum_quit)
                .content(R.string.forum_give_up_vote)
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_CANCELED, intent);
                        onBackPressed();
                    }
                })
                .negativeText(R.string.cancel)
                .show();
    }

}
