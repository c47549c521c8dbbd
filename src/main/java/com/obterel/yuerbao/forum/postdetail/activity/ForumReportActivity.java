/*
 * Shows a report screen where the user picks one reason from eight checkbox rows or writes free
 * text, then builds a ReportRequest when submit is tapped. A row tap flips its checkbox, and
 * onCheckedChanged records the numeric reason in reasonType and calls uncheckOthers so at most one
 * box stays checked. On submit, a checked Other box takes the custom path with
 * OperationReason.TYPE_CUSTOM and the typed text, while any other checked box uses reasonType with
 * empty text. Both paths carry the correlationID and reportType read from the launching intent,
 * and requestCallback turns the reply into a toast and closes the screen on success.
 */
package com.obterel.yuerbao.forum.postdetail.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.forum.R;
import com.obterel.yuerbao.forum.postdetail.model.OperationReason;
import com.obterel.yuerbao.forum.postdetail.request.ReportRequest;
import com.valsaro.android.analyse.annotation.PageTag;
import com.valsaro.android.analyse.superclass.AnalyseActivity;
import com.valsaro.android.netlibrary.listener.RequestListener;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

@Router(bundleName = "Forum", value = "bb/forum/complain", login = true)
@PageTag("帖子举报")
public class ForumReportActivity extends AnalyseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private EditText reportContent;
    private Button submitButton;

    private LinearLayout llRubbishAd;
    private LinearLayout llFraud;
    private LinearLayout llHarassment;
    private LinearLayout llPornographicInfo;
    private LinearLayout llCopyContent;
    private LinearLayout llIllegalGoods;
    private LinearLayout llReactionaryInfo;
    private LinearLayout llOther;
    private CheckBox cbRubbishAd;
    private CheckBox cbFraud;
    private CheckBox cbHarassment;
    private CheckBox cbPornographicInfo;
    private CheckBox cbCopyContent;
    private CheckBox cbIllegalGoods;
    private CheckBox cbReactionaryInfo;
    private CheckBox cbOther;

    private ReportRequest reportRequest;

    /**
     * Id of the reported item, read from the correlationID intent extra in onCreate and passed
     * unchanged into every ReportRequest; it is null when the extra is missing.
     */
    private String correlationId;
    /**
     * Reused buffer for the custom text; onClick clears it with setLength(0) before appending, so
     * a second submit does not carry the first submit's text.
     */
    private StringBuilder contentBuilder = new StringBuilder();
    /**
     * Reason code for the preset boxes, as set in onCheckedChanged: 1 rubbish ad, 2 fraud, 3
     * harassment, 4 pornographic info, 5 copy content, 6 illegal goods, 7 reactionary info. It
     * starts at 1 because initViews checks cbRubbishAd before any listener is attached, so that
     * first check never reaches onCheckedChanged.
     */
    private int reasonType = 1;
    /**
     * Report kind read from the reportType extra through HBRouter.getInt, with 2 as its last
     * argument; passed into every ReportRequest.
     */
    private int reportType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        setContentView(R.layout.forum_activity_report);
        setToolbarTitle((CharSequence) "请选择理由");
        correlationId = getIntent().getStringExtra("correlationID");
        reportType = HBRouter.getInt(getIntent().getExtras(), "reportType", 2);
        // initViews has to run after setContentView, since every findViewById it makes looks up
        // views in forum_activity_report.
        initViews();
    }

    /**
     * Binds the eight reason rows, their checkboxes, the text field and the submit button, then
     * routes every click to onClick and every check change to onCheckedChanged.
     */
    public void initViews() {
        cbRubbishAd = (CheckBox) findViewById(R.id.cb_rubbish_ad);
        // Checked before setOnCheckedChangeListener is called below, so no callback fires and
        // reasonType's starting value stands in for it.
        cbRubbishAd.setChecked(true);
        cbFraud = (CheckBox) findViewById(R.id.cb_fraud);
        cbHarassment = (CheckBox) findViewById(R.id.cb_harassment);
        cbPornographicInfo = (CheckBox) findViewById(R.id.cb_pornographic_info);
        cbCopyContent = (CheckBox) findViewById(R.id.cb_copy_content);
        cbIllegalGoods = (CheckBox) findViewById(R.id.cb_illegal_goods);
        cbReactionaryInfo = (CheckBox) findViewById(R.id.cb_reactionary_info);
        cbOther = (CheckBox) findViewById(R.id.cb_other);
        submitButton = (Button) findViewById(R.id.submit_report);
        reportContent = (EditText) findViewById(R.id.report_content);
        llRubbishAd = (LinearLayout) findViewById(R.id.ll_rubbish_ad);
        llFraud = (LinearLayout) findViewById(R.id.ll_fraud);
        llHarassment = (LinearLayout) findViewById(R.id.ll_harassment);
        llPornographicInfo = (LinearLayout) findViewById(R.id.ll_pornographic_info);
        llCopyContent = (LinearLayout) findViewById(R.id.ll_copy_content);
        llIllegalGoods = (LinearLayout) findViewById(R.id.ll_illegal_goods);
        llReactionaryInfo = (LinearLayout) findViewById(R.id.ll_reactionary_info);
        llOther = (LinearLayout) findViewById(R.id.ll_other);

        llRubbishAd.setOnClickListener(this);
        llFraud.setOnClickListener(this);
        llHarassment.setOnClickListener(this);
        llPornographicInfo.setOnClickListener(this);
        llCopyContent.setOnClickListener(this);
        llIllegalGoods.setOnClickListener(this);
        llReactionaryInfo.setOnClickListener(this);
        llOther.setOnClickListener(this);

        cbRubbishAd.setOnCheckedChangeListener(this);
        cbFraud.setOnCheckedChangeListener(this);
        cbHarassment.setOnCheckedChangeListener(this);
        cbPornographicInfo.setOnCheckedChangeListener(this);
        cbCopyContent.setOnCheckedChangeListener(this);
        cbIllegalGoods.setOnCheckedChangeListener(this);
        cbReactionaryInfo.setOnCheckedChangeListener(this);
        cbOther.setOnCheckedChangeListener(this);

        // The text field is also a click target: onClick treats it like the Other row and toggles
        // cbOther.
        reportContent.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Dispatches by view id: the submit button validates and builds the request, and each row only
     * toggles its own checkbox, leaving the single-choice rule to the change listener.
     */
    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        int id = v.getId();
        if (id == R.id.submit_report) {
            // Other takes priority: when cbOther is checked the preset boxes are ignored and the
            // text must be non-blank after trim; for example, input of three spaces shows the
            // "please enter report content" toast and builds nothing.
            if (cbOther.isChecked()) {
                if (TextUtils.equals(reportContent.getText().toString().trim(), "")) {
                    ToastUtils.showToast("请输入举报内容");
                } else {
                    // The stored text is the untrimmed field contents, so leading and trailing
                    // spaces reach the request; only the emptiness test uses trim.
                    contentBuilder.setLength(0);
                    contentBuilder.append(reportContent.getText().toString());
                    // Custom reports use reason code 255 (OperationReason.TYPE_CUSTOM) in place of
                    // reasonType, and pass 0 as the last argument just like the preset path.
                    reportRequest = new ReportRequest(OperationReason.TYPE_CUSTOM, contentBuilder.toString(), correlationId, reportType,
                            0);
                    reportRequest.setRequestListener(requestCallback);
                }
            } else {
                // With Other unchecked, reasonType is only used when one of the seven preset boxes
                // is checked; after the user unticks the only checked box, reasonType still holds
                // its old value, and this guard shows the "please select report content" toast
                // instead.
                if (!cbRubbishAd.isChecked() && !cbFraud.isChecked() && !cbHarassment.isChecked() && !cbPornographicInfo.isChecked() && !cbCopyContent.isChecked() && !cbIllegalGoods.isChecked() && !cbReactionaryInfo.isChecked()) {
                    ToastUtils.showToast("请选择举报内容");
                } else {
                    reportRequest = new ReportRequest(reasonType, "", correlationId, reportType, 0);
                    reportRequest.setRequestListener(requestCallback);
                }
            }
        } else if (id == R.id.ll_rubbish_ad) {
            // Row taps only flip the box; updating reasonType and clearing the other boxes happen
            // in onCheckedChanged, which setChecked triggers when the state changes.
            cbRubbishAd.setChecked(!cbRubbishAd.isChecked());
        } else if (id == R.id.ll_fraud) {
            cbFraud.setChecked(!cbFraud.isChecked());
        } else if (id == R.id.ll_harassment) {
            cbHarassment.setChecked(!cbHarassment.isChecked());
        } else if (id == R.id.ll_pornographic_info) {
            cbPornographicInfo.setChecked(!cbPornographicInfo.isChecked());
        } else if (id == R.id.ll_copy_content) {
            cbCopyContent.setChecked(!cbCopyContent.isChecked());
        } else if (id == R.id.ll_illegal_goods) {
            cbIllegalGoods.setChecked(!cbIllegalGoods.isChecked());
        } else if (id == R.id.ll_reactionary_info) {
            cbReactionaryInfo.setChecked(!cbReactionaryInfo.isChecked());
        } else if (id == R.id.report_content || id == R.id.ll_other) {
            cbOther.setChecked(!cbOther.isChecked());
        }
    }

    /**
     * Acts only when a box becomes checked: it maps that box to reasonType and clears the rest.
     * Uncheck events, including the ones uncheckOthers causes, fall through, which keeps the
     * setChecked(false) calls from recursing. Example: tapping the fraud row checks cbFraud, sets
     * reasonType to 2, and clears the other seven boxes.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            int id = buttonView.getId();
            if (id == R.id.cb_rubbish_ad) {
                reasonType = 1;
                uncheckOthers(buttonView, isChecked);
            } else if (id == R.id.cb_fraud) {
                reasonType = 2;
                uncheckOthers(buttonView, isChecked);
            } else if (id == R.id.cb_harassment) {
                reasonType = 3;
                uncheckOthers(buttonView, isChecked);
            } else if (id == R.id.cb_pornographic_info) {
                reasonType = 4;
                uncheckOthers(buttonView, isChecked);
            } else if (id == R.id.cb_copy_content) {
                reasonType = 5;
                uncheckOthers(buttonView, isChecked);
            } else if (id == R.id.cb_illegal_goods) {
                reasonType = 6;
                uncheckOthers(buttonView, isChecked);
            } else if (id == R.id.cb_reactionary_info) {
                reasonType = 7;
                uncheckOthers(buttonView, isChecked);
            } else if (id == R.id.cb_other) {
                // Other sets no code here because the submit path uses TYPE_CUSTOM for it;
                // reasonType keeps whatever preset was last chosen.
                uncheckOthers(buttonView, isChecked);
            }
        }
    }

    // Keeps the report reasons mutually exclusive.
    public void uncheckOthers(CompoundButton buttonView, boolean isChecked) {
        // Each branch clears the seven boxes other than the one that fired; the callers in this
        // class pass isChecked as true, so the inner checks always pass for them. Calling
        // setChecked(false) on a box that is already unchecked fires no change callback.
        int id = buttonView.getId();
        if (id == R.id.cb_rubbish_ad) {
            if (isChecked) {
                cbFraud.setChecked(false);
                cbHarassment.setChecked(false);
                cbPornographicInfo.setChecked(false);
                cbCopyContent.setChecked(false);
                cbIllegalGoods.setChecked(false);
                cbReactionaryInfo.setChecked(false);
                cbOther.setChecked(false);
            }
        } else if (id == R.id.cb_fraud) {
            if (isChecked) {
                cbRubbishAd.setChecked(false);
                cbHarassment.setChecked(false);
                cbPornographicInfo.setChecked(false);
                cbCopyContent.setChecked(false);
                cbIllegalGoods.setChecked(false);
                cbReactionaryInfo.setChecked(false);
                cbOther.setChecked(false);
            }
        } else if (id == R.id.cb_harassment) {
            if (isChecked) {
                cbRubbishAd.setChecked(false);
                cbFraud.setChecked(false);
                cbPornographicInfo.setChecked(false);
                cbCopyContent.setChecked(false);
                cbIllegalGoods.setChecked(false);
                cbReactionaryInfo.setChecked(false);
                cbOther.setChecked(false);
            }
        } else if (id == R.id.cb_pornographic_info) {
            if (isChecked) {
                cbRubbishAd.setChecked(false);
                cbFraud.setChecked(false);
                cbHarassment.setChecked(false);
                cbCopyContent.setChecked(false);
                cbIllegalGoods.setChecked(false);
                cbReactionaryInfo.setChecked(false);
                cbOther.setChecked(false);
            }
        } else if (id == R.id.cb_copy_content) {
            if (isChecked) {
                cbRubbishAd.setChecked(false);
                cbFraud.setChecked(false);
                cbHarassment.setChecked(false);
                cbPornographicInfo.setChecked(false);
                cbIllegalGoods.setChecked(false);
                cbReactionaryInfo.setChecked(false);
                cbOther.setChecked(false);
            }
        } else if (id == R.id.cb_illegal_goods) {
            if (isChecked) {
                cbRubbishAd.setChecked(false);
                cbFraud.setChecked(false);
                cbHarassment.setChecked(false);
                cbPornographicInfo.setChecked(false);
                cbCopyContent.setChecked(false);
                cbReactionaryInfo.setChecked(false);
                cbOther.setChecked(false);
            }
        } else if (id == R.id.cb_reactionary_info) {
            if (isChecked) {
                cbRubbishAd.setChecked(false);
                cbFraud.setChecked(false);
                cbHarassment.setChecked(false);
                cbPornographicInfo.setChecked(false);
                cbCopyContent.setChecked(false);
                cbIllegalGoods.setChecked(false);
                cbOther.setChecked(false);
            }
        } else if (id == R.id.cb_other) {
            if (isChecked) {
                cbRubbishAd.setChecked(false);
                cbFraud.setChecked(false);
                cbHarassment.setChecked(false);
                cbPornographicInfo.setChecked(false);
                cbCopyContent.setChecked(false);
                cbIllegalGoods.setChecked(false);
                cbReactionaryInfo.setChecked(false);
            }
        }
    }

    /**
     * Listener attached to each ReportRequest built in onClick. onSuccess checks the model's
     * success flag: true shows "report succeeded" and finishes the activity, false shows the
     * server's message; onError shows a generic "report failed, please try again later" toast, and
     * onComplete does nothing.
     */
    private RequestListener<BaseModel> requestCallback = new RequestListener<BaseModel>() {
        @Override
        public void onComplete() {
        }

        @Override
        public void onSuccess(BaseModel result) {
            if (result.success) {
                ToastUtils.showToast("举报成功");
                finish();
            } else {
                ToastUtils.showToast(result.message);
            }
        }

        @Override
        public void onError(Exception e) {
            ToastUtils.showToast("举报失败，请稍后重试");
        }
    };
}
