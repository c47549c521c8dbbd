/*
 * Shows the update offer described by the response in the launching intent and turns the user's
 * choice into calls on the UpdateAgent singleton. It installs when a verified APK is already
 * downloaded and starts a download otherwise. A don't-remind checkbox writes the per-version show
 * time straight into UpdateConfig, which later silent checks read. When broadcasts are enabled,
 * each outcome is also announced in-process as an operation code.
 */
package com.valsaro.android.update;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaro.android.update.model.UpdateResponse;
import com.valsaro.android.update.util.DeviceInfoUtils;
import com.valsaro.android.update.view.RatingBar;

public class UpdateDialogActivity extends Activity implements View.OnClickListener {
    private boolean downloaded = false;
    private boolean forceUpdate = false;
    private UpdateResponse updateResponse;
    private LinearLayout newVersionLayout;
    private TextView titleView;
    private TextView subTitleView;
    private LinearLayout supportTipLayout;
    private RatingBar ratingBar;
    private TextView newVersionView;
    private TextView installApkView;
    private boolean checked = false;
    private LinearLayout contentLayout;
    private TextView contentView;
    private CheckBox checkBox;
    private Button okButton;
    private Button cancelButton;
    private TextView appStoreView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_dialog);
        // populateViews dereferences updateResponse, so the activity must be launched with the
        // response extra, as UpdateAgent.showDialog does.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            updateResponse = (UpdateResponse) bundle.getSerializable("response");
            downloaded = bundle.getBoolean("isDownloaded", false);
            forceUpdate = bundle.getBoolean("force", false);
        }
        initViews();
        populateViews();
    }

    private void initViews() {
        newVersionLayout = (LinearLayout) findViewById(R.id.layout_new_version);
        titleView = (TextView) findViewById(R.id.text_title);
        subTitleView = (TextView) findViewById(R.id.text_sub_title);
        supportTipLayout = (LinearLayout) findViewById(R.id.support_tip);
        newVersionView = (TextView) findViewById(R.id.text_new_version);
        installApkView = (TextView) findViewById(R.id.text_install_apk);
        contentLayout = (LinearLayout) findViewById(R.id.layout_content);
        contentView = (TextView) findViewById(R.id.text_content);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        appStoreView = (TextView) findViewById(R.id.update_appsotre);
        appStoreView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        appStoreView.getPaint().setAntiAlias(true);
        // The store link can be hidden app-wide through UpdateConfig.
        if (UpdateConfig.getHideAppStore()) {
            appStoreView.setVisibility(View.GONE);
        }
        appStoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppStore();
            }
        });
        checkBox = (CheckBox) findViewById(R.id.update_check_box);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                checked = ischecked;
                // Checking stores Long.MAX_VALUE, so later silent checks return 10 for this
                // version. Unchecking stores the current time, which suppresses the dialog only
                // for the rest of today.
                if (checked) {
                    //无提醒
                    UpdateConfig.saveShowTime(UpdateDialogActivity.this, updateResponse.version_code, Long.MAX_VALUE);
                } else {
                    UpdateConfig.saveShowTime(UpdateDialogActivity.this, updateResponse.version_code, System.currentTimeMillis());
                }
            }
        });
        okButton = (Button) findViewById(R.id.update_btn_ok);
        okButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.update_btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    private void openAppStore() {
        // Opens this app's page through the market scheme and falls back to a toast when no
        // installed app handles it.
        String uriString =  "market://details?id=" + DeviceInfoUtils.getPackageName(this);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriString));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.update_appsotre_no_market, Toast.LENGTH_SHORT).show();
        }
    }

    private void populateViews() {
        // Forced or no-ignore mode hides the checkbox so the user cannot silence this version.
        if (forceUpdate || UpdateConfig.getNoIgnore()) {
            checkBox.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(updateResponse.update_title)) {
            titleView.setText(updateResponse.update_title);
        }
        if (!TextUtils.isEmpty(updateResponse.update_sub_title)) {
            supportTipLayout.setVisibility(View.VISIBLE);
            subTitleView.setText(updateResponse.update_sub_title);
            // A missing or unparsable star value keeps the default of 5, because Float.parseFloat
            // throws on both null and bad text and the throwable is caught below.
            float star = 5.0f;
            try {
                star = Float.parseFloat(updateResponse.star);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            ratingBar.setStar(star);
        } else {
            supportTipLayout.setVisibility(View.GONE);
        }
        newVersionView.setText(updateResponse.version);
        // The install hint appears only when UpdateAgent found a verified APK already on disk.
        if (downloaded) {
            installApkView.setVisibility(View.VISIBLE);
        }
        contentView.setText(updateResponse.update_log);
        if (!TextUtils.isEmpty(updateResponse.cancel_desc)) {
            cancelButton.setText(updateResponse.cancel_desc);
        }
        if (!TextUtils.isEmpty(updateResponse.confirm_desc)) {
            okButton.setText(updateResponse.confirm_desc);
        }
    }

    @Override
    public void onClick(View view) {
        // OK installs or downloads depending on whether the APK is present and then reports 0,
        // while cancel reports 1. Every click closes the dialog.
        if (R.id.update_btn_ok == view.getId()) {
            if (downloaded) {
                UpdateAgent.getInstance().installApk(updateResponse);
            } else {
                UpdateAgent.getInstance().startDownload(updateResponse);
            }
            sendResult(0);
        } else if (R.id.update_btn_cancel == view.getId()) {
            sendResult(1);
        } else {
            // The version is ignored only while the checkbox is ticked.
            if (checked) {
                UpdateAgent.getInstance().ignoreVersion(updateResponse);
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity, and result 2 is still sent afterwards.
        super.onBackPressed();
        sendResult(2);
    }

    private void sendResult(int operation) {
        // Results go out only when enabled, through LocalBroadcastManager so only receivers in
        // this process see them. The codes are 0 for confirm, 1 for cancel and 2 for back.
        if (UpdateConfig.getBroadcastEnabled()) {
            Intent intent = new Intent("com.valsaro.android.action.hbupdate.updatedialog");
            intent.putExtra("broadcast_operation", operation);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}
