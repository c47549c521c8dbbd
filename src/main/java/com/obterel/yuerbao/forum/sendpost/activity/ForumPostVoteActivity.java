/*
 * Builds a poll draft made of a title, two to five option rows and a multiple-choice switch, and
 * returns it to the caller as result extras. Each option is a VoteOptionView child of
 * optionContainer, and that container is the only record of the options. collectOptions, hint
 * numbering, deletion and the add button's visibility all read its child count and order. A
 * SendPollBean passed in the intent refills the form; otherwise the form starts with two blank
 * rows. Save checks that at least two non-blank options exist, logs an analytics event, and
 * returns the title, the trimmed options and the multiple flag; the up arrow asks for confirmation
 * before leaving.
 */
package com.obterel.yuerbao.forum.sendpost.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.forum.R;
import com.obterel.yuerbao.forum.sendpost.bean.SendPollBean;
import com.valsaro.android.analyse.annotation.PageTag;
import com.valsaro.android.analyse.superclass.AnalyseActivity;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@PageTag(value = "发帖-投票页")
public class ForumPostVoteActivity extends AnalyseActivity {

    private EditText titleEdit;

    private TextView titleCount;
    /**
     * The original colors are kept so the counter can switch back from the warning color once the
     * title is 12 characters or fewer again.
     */
    private ColorStateList titleCountColors;

    private View addOptionButton;

    private SwitchButton multiSwitch;

    private LinearLayout optionContainer;

    /**
     * Applies in two places: to non-blank options when saving, and to the total row count when
     * deleting.
     */
    private final int minOptions = 2;
    /**
     * Caps the number of rows; reaching it hides the add button.
     */
    private final int maxOptions = 5;

    /**
     * Menu id of the save item, matched in onOptionsItemSelected.
     */
    private final int multipleFlag = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableToolbar();
        setContentView(R.layout.forum_activity_post_vote);
        setCenterTitle("发起投票");

        initViews();

        loadPoll();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, multipleFlag, Menu.NONE, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case multipleFlag:

                if(validateOptions()){
                    Map<String, Object> map = new HashMap<String, Object>();
                    // "type" carries the multiple-choice flag as a boolean, and "choice number"
                    // counts only non-blank options.
                    map.put("type", multiSwitch.isChecked());
                    map.put("choice number", collectOptions().size());
                    trackEvent("投票提交",map);

                    Intent intent = new Intent();
                    intent.putExtra("key_vote_title", titleEdit.getText().toString());
                    // Blank rows are dropped and the text is trimmed, so rows " A ", "" and "B"
                    // return ["A", "B"].
                    intent.putStringArrayListExtra("key_vote_options", collectOptions());
                    intent.putExtra("key_vote_mutiple", multiSwitch.isChecked());

                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            case android.R.id.home:
                // Leaving through the up arrow goes through the confirmation dialog instead of
                // closing at once.
                confirmDiscard();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void initViews(){
        titleEdit = (EditText) findViewById(R.id.edt_title);

        titleEdit.addTextChangedListener(titleWatcher);

        titleCount = (TextView) findViewById(R.id.tv_font_count);
        titleCountColors = titleCount.getTextColors();

        multiSwitch = (SwitchButton) findViewById(R.id.switch_muti_choice);

        addOptionButton = findViewById(R.id.ll_add_option);

        optionContainer = (LinearLayout) findViewById(R.id.ll_vote_container);

        addOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                addEmptyOption();
                // The new row is added before hints are renumbered and the add button is
                // rechecked, so the fifth row hides the button.
                refreshOptionHints();
                updateAddButton();
            }
        });
    }

    private boolean validateOptions(){
        boolean res = true;
        // Blank rows do not count toward the minimum. Three rows with one empty give 2 and pass;
        // two rows with one empty give 1 and fail.
        if (collectOptions().size() < minOptions) {
            ToastUtils.show("投票选项不能低于"+ minOptions +"个");
            res = false;
        }
        return res;
    }

    private ArrayList<String> collectOptions(){
        // Every child is cast to VoteOptionView, so the container must hold nothing else.
        int count = optionContainer.getChildCount();
        String content;
        ArrayList<String> options = new ArrayList<String>();
        for(int i=0; i < count; i++){
            VoteOptionView optionView = (VoteOptionView) optionContainer.getChildAt(i);
            content = optionView.getOptionText().trim();
            if (!TextUtils.isEmpty(content)) {
                options.add(content);
            }
        }
        return options;
    }

    public void updateAddButton(){
        // With 5 rows the button is GONE; deleting one leaves 4 and makes it VISIBLE again.
        if (optionContainer.getChildCount() >= maxOptions) {
            addOptionButton.setVisibility(View.GONE);
        } else {
            addOptionButton.setVisibility(View.VISIBLE);
        }
    }

    public void refreshOptionHints(){
        // Hints are numbered by position, so after removing the second of four rows the former
        // third row takes the second hint.
        int count = optionContainer.getChildCount();
        for(int i=0; i < count;i++){
            ((VoteOptionView)optionContainer.getChildAt(i)).refreshHint();
        }
    }

    private void loadPoll() {
        SendPollBean pollBean = getIntent().getParcelableExtra("key_vote_poll");

        if (pollBean != null) {
            if (!TextUtils.isEmpty(pollBean.getTitle())) {
                titleEdit.setText(pollBean.getTitle());
            }

            List<String> options = pollBean.getOptions();
            // Rows are created exactly as they were saved, with no padding up to minOptions.
            if (options != null && !options.isEmpty()) {
                for (String option : options) {
                    addOptionWithText(option);
                }
            }
            refreshOptionHints();
            updateAddButton();

            // A stored multiple value of 1 turns the switch on; any other value leaves it off.
            multiSwitch.setChecked(pollBean.getMultiple() == 1);
        } else {
            // A new poll starts with minOptions blank rows.
            addBlankOptions(minOptions);
            refreshOptionHints();
        }
    }

    private void addEmptyOption() {
        VoteOptionView optionView = new VoteOptionView(this);
        optionContainer.addView(optionView);
        // Giving the new row focus shows its character counter and hides its delete icon through
        // that row's focus listener.
        optionView.requestFocus();
    }


    private void addBlankOptions(int count) {
        while (count > 0) {
            // Unlike addEmptyOption, these rows do not request focus.
            optionContainer.addView(new VoteOptionView(this));
            count --;
        }
    }

    private void addOptionWithText(String optionText) {
        VoteOptionView optionView = new VoteOptionView(this, optionText);
        optionContainer.addView(optionView);
        optionView.requestFocus();
    }

    private TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The 12-character limit is only visual. Longer titles are not cut; the counter turns
            // red and keeps its last in-range text, such as "12/12".
            if (s.length() <= 12 ){
                titleCount.setTextColor(titleCountColors);
                titleCount.setText(String.format("%d/%d",s.length(),12));
            }else {
                titleCount.setTextColor(getResources().getColor(R.color.color_ff4965));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    private void confirmDiscard() {
        new AlertDialog.Builder(this)
                .setTitle("离开")
                .setMessage("放弃发起投票")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();

                        // Sets an empty intent with RESULT_CANCELED, then closes the screen
                        // through onBackPressed.
                        ForumPostVoteActivity.this.setResult(RESULT_CANCELED, intent);
                        ForumPostVoteActivity.this.onBackPressed();
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * One option row: the inflated layout is attached into this LinearLayout, giving an input
     * field, a 16-character counter and a delete icon.
     */
    private class VoteOptionView extends LinearLayout {

        private EditText optionEdit;

        private TextView optionCount;
        private ColorStateList optionCountColors;

        private ImageView deleteButton;

        public VoteOptionView(Context context) {
            super(context);
            initViews();
        }

        public VoteOptionView(Context context, String optionText) {
            super(context);
            initViews();
            if (!TextUtils.isEmpty(optionText)) {
                optionEdit.setText(optionText);
                // Sets the counter to the loaded text's length, so "Apple" shows "5/16".
                String leftText = optionEdit.getText().length() + "/16";
                optionCount.setText(leftText);
            }
        }

        private void initViews() {
            LayoutInflater.from(getContext()).inflate(R.layout.forum_layout_option_vote_view, this);
            optionEdit = (EditText) findViewById(R.id.edt_option);

            optionCount = (TextView) findViewById(R.id.tv_font_count);
            optionCountColors = optionCount.getTextColors();

            deleteButton = (ImageView) findViewById(R.id.iv_del);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    // The floor here counts all rows, blank ones included, so a row cannot be
                    // deleted once only two remain.
                    if(optionContainer.getChildCount() <= minOptions){
                        ToastUtils.show("投票选项不能低于"+ minOptions +"个");
                    } else {
                        // After removal the remaining rows are renumbered, and the add button
                        // reappears if it was hidden at five rows.
                        optionContainer.removeView(VoteOptionView.this);
                        refreshOptionHints();
                        updateAddButton();
                    }
                }
            });
            optionEdit.addTextChangedListener(optionWatcher);
            optionEdit.addTextChangedListener(optionWatcher);
            // A focused row shows its counter in place of the delete icon, so a row can be deleted
            // only while it is unfocused.
            optionEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        deleteButton.setVisibility(View.GONE);
                        optionCount.setVisibility(View.VISIBLE);
                    }else{
                        deleteButton.setVisibility(View.VISIBLE);
                        optionCount.setVisibility(View.GONE);
                    }
                }
            });

        }

        public String getOptionText() {
            // Returns null if reading the text throws.
            String str = null;
            try {
                str = optionEdit.getText().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return str;
        }

        public void refreshHint() {
            // The hint is the 1-based position of this row in the container.
            int order = optionContainer.indexOfChild(this);
            optionEdit.setHint("选项" + (order + 1));
        }

        private TextWatcher optionWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same pattern as the title watcher, with a 16-character limit. Locale.CHINESE
                // fixes the locale used to format the digits.
                if (s.length() <= 16 ){
                    optionCount.setTextColor(optionCountColors);
                    optionCount.setText(String.format(Locale.CHINESE,"%d/%d",s.length(),16));
                }else {
                    optionCount.setTextColor(getResources().getColor(R.color.color_ff4965));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

}
