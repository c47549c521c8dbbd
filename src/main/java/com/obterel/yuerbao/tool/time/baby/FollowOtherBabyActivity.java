/*
 * Lets the user follow another family's baby with an invite code, prefilled from the "invite_code"
 * intent extra and sent with a chosen relation type to BabyManager.followBaby. The relation field
 * is shared state. The mother and father buttons set it directly, "other" sets it from
 * BabyRelationChooseActivity's result, and refreshRelationButtons shows it on the buttons. Success
 * comes back asynchronously as a BabyEvent over EventBus, registered from onCreate until
 * onDestroy, which shows a toast and closes the screen.
 */
package com.obterel.yuerbao.tool.time.baby;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.event.BabyEvent;
import com.obterel.yuerbao.babymanager.model.BabyRelation;
import com.obterel.yuerbao.tool.R;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.utils.DensityUtils;
import com.valsaro.android.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 关注别人家的宝宝
 */
@PageName("关注别人宝宝")
@Router(bundleName = "Tool", login = true, value = "yb/tool/focus_other_baby")
public class FollowOtherBabyActivity extends BaseActivity implements View.OnClickListener {
    private EditText inviteCodeInput;
    private TextView motherButton;
    private TextView fatherButton;
    private TextView otherButton;

    /**
     * May be null, so every read falls back to type 0 for the request and to no selected button
     * for the display.
     */
    private BabyRelation relation;
    private String inviteCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_activity_follow_other_baby);
        inviteCode = getIntent().getStringExtra("invite_code");
        initViews();
        // Mother is the default relation; this must follow initViews because
        // refreshRelationButtons touches the buttons it looks up.
        relation = BabyManager.getInstance().getMotherRelation();
        refreshRelationButtons();

        // Without this registration onEventMainThread would never receive the follow result.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        inviteCodeInput = (EditText) findViewById(R.id.et_follow_baby_invite_code);
        // An empty or absent extra leaves the input untouched for manual entry.
        if (!TextUtils.isEmpty(inviteCode)) {
            inviteCodeInput.setText(inviteCode);
        }
        motherButton = (TextView) findViewById(R.id.btn_relationship_mother);
        motherButton.setOnClickListener(this);
        fatherButton = (TextView) findViewById(R.id.btn_relationship_father);
        fatherButton.setOnClickListener(this);
        otherButton = (TextView) findViewById(R.id.btn_relationship_other);
        otherButton.setOnClickListener(this);

        Button verifyButton = (Button) findViewById(R.id.btn_follow_baby_verify);
        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setColor(getResources().getColor(R.color.color_ff4965));
        // A 50dp radius, converted to pixels, rounds the corners of the solid colored background
        // built in code.
        bgShape.setCornerRadius(DensityUtils.dip2px(50));
        verifyButton.setBackgroundDrawable(bgShape);
        verifyButton.setOnClickListener(this);

        findViewById(R.id.iv_follow_other_baby_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_follow_other_baby_back) {
            finish();
        } else if (i == R.id.btn_relationship_mother) {
            relation = BabyManager.getInstance().getMotherRelation();
            refreshRelationButtons();
        } else if (i == R.id.btn_relationship_father) {
            relation = BabyManager.getInstance().getFatherRelation();
            refreshRelationButtons();
        } else if (i == R.id.btn_relationship_other) {
            Intent intent = new Intent(this, BabyRelationChooseActivity.class);
            // The current type, or 0 without a relation, goes to the chooser so it can show the
            // existing choice.
            intent.putExtra("SELECTED_RELATION", relation != null ? relation.type : 0);
            intent.putExtra("source_page", 2);
            // Request code 101 is the one onActivityResult checks before reading the chosen
            // relation.
            startActivityForResult(intent, 101);
        } else if (i == R.id.btn_follow_baby_verify) {
            // Reads the current text rather than the inviteCode field, so edits after the prefill
            // are what gets sent.
            String inviteCode = inviteCodeInput.getText().toString();
            if (TextUtils.isEmpty(inviteCode)) {
                ToastUtils.showToast("请输入邀请码");
            } else {
                // The result is not handled here; success arrives later as event type 7.
                BabyManager.getInstance().followBaby(relation != null ? relation.type : 0, inviteCode);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BabyEvent event) {
        // 7: follow succeeded
        if (event.type == 7) {
            ToastUtils.showToast("恭喜关注成功");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            BabyRelation selectedRelation = data.getParcelableExtra("relationship");
            // If the chooser returns no "relationship", the previous relation is kept, but buttons
            // are still refreshed.
            if (selectedRelation != null) {
                relation = selectedRelation;
            }
            refreshRelationButtons();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // relation type 2 is mother, 3 is father, anything else is shown on the "other" button
    private void refreshRelationButtons() {
        // Example: type 3 selects only father, type 5 selects only other and shows its name, null
        // deselects all three and leaves the other button's text as it was.
        motherButton.setSelected(relation != null && relation.type == 2);
        fatherButton.setSelected(relation != null && relation.type == 3);
        final boolean otherSelected = relation != null && relation.type != 2 && relation.type != 3;
        otherButton.setSelected(otherSelected);
        if (otherSelected) {
            otherButton.setText(relation.name);
        }
    }
}
