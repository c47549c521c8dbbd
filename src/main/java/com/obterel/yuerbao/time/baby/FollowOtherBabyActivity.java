/*
 * Lets a logged-in user follow another person's baby by entering an invite code and choosing their
 * relation to that baby. The code may arrive prefilled through the "invite_code" extra. The
 * relation starts as the mother relation from BabyManager and changes through the mother and
 * father buttons or through BabyRelationChooseActivity, whose result returns in onActivityResult.
 * refreshRelationButtons copies the current relation onto the three buttons after each change.
 * Verifying passes the code and relation type to BabyManager.addBaby, and the screen closes only
 * when a BabyEvent of type 7 reaches the EventBus subscriber registered in onCreate.
 */
package com.obterel.yuerbao.time.baby;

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
import com.obterel.yuerbao.tool.ToolResources.IdRes;
import com.obterel.yuerbao.tool.ToolResources.LayoutRes;
import com.obterel.yuerbao.tool.ToolResources.ToolColorRes;
import com.valsaro.android.analyse.annotations.PageTitle;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@PageTitle("关注别人宝宝")
@Router(bundleName = "Tool", login = true, value = {"yb/tool/focus_other_baby"})
public class FollowOtherBabyActivity extends BaseActivity implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    private EditText inviteCodeEdit;
    // Optional code from the launching intent, used only to prefill the edit text.
    private String inviteCode;
    private TextView motherButton;
    private TextView fatherButton;
    private TextView otherButton;
    // The relation currently chosen; every use treats null as no choice and sends it as type 0.
    private BabyRelation relation;

    @Override
    public void onCreate(Bundle bundle) {
        if (PatchProxy.isSupport(new Object[]{bundle}, this, changeQuickRedirect, false, 5728, new Class[]{Bundle.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{bundle}, this, changeQuickRedirect, false, 5728, new Class[]{Bundle.class}, Void.TYPE);
            return;
        }
        super.onCreate(bundle);
        setContentView(LayoutRes.tool_activity_follow_other_baby);
        // Read before initViews, which uses it to prefill the edit text.
        this.inviteCode = getIntent().getStringExtra("invite_code");
        initViews();
        // Starts with the mother relation so that a button is highlighted before the user picks
        // one.
        this.relation = BabyManager.getInstance().getMotherRelation();
        refreshRelationButtons();
        // Paired with the unregister in onDestroy, so a destroyed instance receives no more
        // events.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5729, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5729, new Class[0], Void.TYPE);
            return;
        }
        this.inviteCodeEdit = (EditText) findViewById(IdRes.et_follow_baby_invite_code);
        if (!TextUtils.isEmpty(this.inviteCode)) {
            this.inviteCodeEdit.setText(this.inviteCode);
        }
        this.motherButton = (TextView) findViewById(IdRes.btn_relationship_mother);
        this.motherButton.setOnClickListener(this);
        this.fatherButton = (TextView) findViewById(IdRes.btn_relationship_father);
        this.fatherButton.setOnClickListener(this);
        this.otherButton = (TextView) findViewById(IdRes.btn_relationship_other);
        this.otherButton.setOnClickListener(this);
        Button button = (Button) findViewById(IdRes.btn_follow_baby_verify);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(getResources().getColor(ToolColorRes.color_ff4965));
        // A 50 dp corner radius fully rounds the ends of any button up to 100 dp tall.
        gradientDrawable.setCornerRadius((float) AndroidUtils.dp2px(50));
        button.setBackgroundDrawable(gradientDrawable);
        button.setOnClickListener(this);
        findViewById(IdRes.iv_follow_other_baby_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 5730, new Class[]{View.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{view}, this, changeQuickRedirect, false, 5730, new Class[]{View.class}, Void.TYPE);
            return;
        }
        // One listener serves all five clickable views, so the view id selects the branch; an
        // unknown id does nothing.
        int id = view.getId();
        int relationType;
        Intent intent;
        if (id == IdRes.iv_follow_other_baby_back) {
            finish();
        } else if (id == IdRes.btn_relationship_mother) {
            this.relation = BabyManager.getInstance().getMotherRelation();
            refreshRelationButtons();
        } else if (id == IdRes.btn_relationship_father) {
            this.relation = BabyManager.getInstance().getFatherRelation();
            refreshRelationButtons();
        } else if (id == IdRes.btn_relationship_other) {
            int selectedRelationType;
            intent = new Intent(this, BabyRelationChooseActivity.class);
            if (this.relation != null) {
                // The current type is passed so the chooser can mark it. 101 is the request code
                // that onActivityResult checks, and the two must match.
                selectedRelationType = this.relation.type;
            } else {
                selectedRelationType = 0;
            }
            intent.putExtra("SELECTED_RELATION", selectedRelationType);
            intent.putExtra("source_page", 2);
            startActivityForResult(intent, 101);
        } else if (id == IdRes.btn_follow_baby_verify) {
            // This local shadows the field. The text now in the box is sent rather than the
            // intent's value, so a user edit replaces the prefill.
            String inviteCode = this.inviteCodeEdit.getText().toString();
            if (TextUtils.isEmpty(inviteCode)) {
                // An empty box only shows a toast asking for the invite code, and BabyManager is
                // not called.
                ToastUtils.showShortToast("请输入邀请码");
            } else {
                if (this.relation != null) {
                    relationType = this.relation.type;
                } else {
                    relationType = 0;
                }
                // The result is not read here. Success shows up only as the type 7 event handled
                // in onEventMainThread.
                BabyManager.getInstance().addBaby(relationType, inviteCode, true, null);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BabyEvent babyEvent) {
        if (PatchProxy.isSupport(new Object[]{babyEvent}, this, changeQuickRedirect, false, 5731, new Class[]{BabyEvent.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{babyEvent}, this, changeQuickRedirect, false, 5731, new Class[]{BabyEvent.class}, Void.TYPE);
        } else if (babyEvent.type == 7) {
            ToastUtils.showShortToast("恭喜关注成功");
            finish();
        }
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        if (PatchProxy.isSupport(new Object[]{new Integer(i), new Integer(i2), intent}, this, changeQuickRedirect, false, 5732, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Integer(i), new Integer(i2), intent}, this, changeQuickRedirect, false, 5732, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE);
            return;
        }
        super.onActivityResult(i, i2, intent);
        // The intent is assumed non-null for an OK result.
        if (i2 == RESULT_OK && i == 101) {
            // A null relationship extra keeps the previous relation, and the buttons are refreshed
            // anyway.
            BabyRelation babyRelation = (BabyRelation) intent.getParcelableExtra("relationship");
            if (babyRelation != null) {
                this.relation = babyRelation;
            }
            refreshRelationButtons();
        }
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5733, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5733, new Class[0], Void.TYPE);
            return;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void refreshRelationButtons() {
        // otherSelected stays true only when the relation is non-null and neither 2 nor 3.
        boolean otherSelected = true;
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5734, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5734, new Class[0], Void.TYPE);
            return;
        }
        TextView textView = this.motherButton;
        // Type 2 highlights the mother button and type 3 the father button.
        boolean selected = this.relation != null && this.relation.type == 2;
        textView.setSelected(selected);
        textView = this.fatherButton;
        selected = this.relation != null && this.relation.type == 3;
        textView.setSelected(selected);
        if (this.relation == null || this.relation.type == 2 || this.relation.type == 3) {
            otherSelected = false;
        }
        this.otherButton.setSelected(otherSelected);
        // Any other non-null type, such as one picked in the chooser, shows its name on the other
        // button. The text is not reset when the user switches back to mother or father, so it
        // keeps the last name shown.
        if (otherSelected) {
            this.otherButton.setText(this.relation.name);
        }
    }
}
