/*
 * Runs the in-app update prompt. The activity reads an UpdateInfo and a from-notification flag
 * from its starting intent and shows a non-cancelable dialog with the update log, then finishes
 * itself when that dialog is dismissed. Confirming does one of two things: it installs an APK
 * already on external storage whose package name and signatures match the running app, or it hands
 * the UpdateInfo to AutoUpdateService to download it. Declining clears the service's downloading
 * flag and may post a notification that starts the service again. Both buttons can store a "do not
 * ask" preference keyed by the installed version code.
 */
package com.obterel.yuerbao.hybrid.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.AppInfoUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.yuerbaobase.R;

import java.io.File;
import java.util.Arrays;

public class UpdateDialogActivity extends Activity {

    /**
     * True when the starting intent carried notification=true; declining then does not post the
     * notification again.
     */
    private boolean fromNotification;
    /**
     * Parsed from the update_info extra; it supplies the title, log text, button labels, toast
     * flag and download URL used by the dialog.
     */
    private UpdateInfo updateInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes first in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Without an intent there is no UpdateInfo, so the method returns without building a
        // dialog.
        if (getIntent() == null){
            return;
        }
        updateInfo = getIntent().getParcelableExtra("update_info");
        fromNotification = getIntent().getBooleanExtra("notification", false);
        showDialog(updateInfo);
    }

    public void showDialog(final UpdateInfo info){
        AlertDialog.Builder builder = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
            builder = new AlertDialog.Builder(this);
        }else{
            builder = new AlertDialog.Builder(this);
        }
        // The inflated layout holds the log text and the "do not ask" checkbox, which both button
        // handlers read.
        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_update_layout, null);
        final TextView versionLogcat = (TextView) rootView.findViewById(R.id.tv_update_msg);
        final CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.cb_no_ask);
        versionLogcat.setText(info.updateLog);
        // The checkbox shows only when the stored dialog count for the current version code is
        // above 1 and showToast is false. For example, a count of 2 with showToast false shows it,
        // while a count of 1 hides it.
        if (PreferenceUtils.getInt(this,"update_dialog_times" + AppInfoUtils.getAppVersionCode(this))> 1 && !info.showToast){
            checkBox.setVisibility(View.VISIBLE);
        }else{
            checkBox.setVisibility(View.GONE);
        }

        builder.setTitle(info.updateTitle).setView(rootView).setPositiveButton(
                info.confirmDesc,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (checkBox.isChecked()){
                            // The key is suffixed with the installed version code, so the stored
                            // choice applies to that version only.
                            PreferenceUtils.putBoolean(UpdateDialogActivity.this,"update_dialog_noask"+ AppInfoUtils.getAppVersionCode(UpdateDialogActivity.this), true);
                        }
                        // The APK directory is the app's folder under external Android/data, plus
                        // an apk subfolder.
                        final String dir = Environment.getExternalStorageDirectory() + "/Android/data/"
                                + AndroidUtils.getAppContext().getPackageName() + File.separator + "apk" + File.separator;
                        // Takes the URL from its last slash onward, slash included;
                        // ".../files/app.apk" gives "/app.apk".
                        final String filename =
                                info.downloadUrl.substring(info.downloadUrl.lastIndexOf("/"), info.downloadUrl.length());
                        File packageFile = new File(dir + File.separator + filename);
                        // The local file is installed only when it exists and isOwnPackageArchive
                        // accepts it; otherwise the download is handed to AutoUpdateService.
                        if (FileUtils.fileExists(dir, filename) && isOwnPackageArchive(packageFile)) {
                            try {
                                // Both chmod calls run before the install intent; any exception is
                                // printed and the install still goes ahead.
                                String command0[] = { "chmod", "705", packageFile.getPath() };
                                Runtime.getRuntime().exec(command0);

                                String command[] = { "chmod", "604", packageFile.getAbsolutePath() };
                                Runtime.getRuntime().exec(command);
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                            Uri uri = Uri.fromFile(packageFile);
                            Intent installIntent = new Intent(Intent.ACTION_VIEW);
                            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                            startActivity(installIntent);
                        }else{
                            Intent intent = new Intent(UpdateDialogActivity.this, AutoUpdateService.class);
                            // The cast selects the Parcelable overload of putExtra.
                            intent.putExtra("info", (Parcelable) info);
                            startService(intent);
                        }
                    }
                }
        )
        .setNegativeButton(
               info.cancelDesc,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The service may not be running, so its downloading flag is cleared only
                        // when an instance exists.
                        if (AutoUpdateService.getInstance() != null){
                            AutoUpdateService.getInstance().setDownloading(false);
                        }
                        if (checkBox.isChecked()){
                            PreferenceUtils.putBoolean(UpdateDialogActivity.this,"update_dialog_noask"+ AppInfoUtils.getAppVersionCode(UpdateDialogActivity.this), true);
                        }
                        if (!fromNotification){
                            showNotification();
                        }
                    }
                }
        );
        AlertDialog dialog= builder.create();
        // With cancelling disabled, the dialog closes only through its buttons, and each dismissal
        // finishes the activity via the listener below.
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                UpdateDialogActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Returns true only when all of these hold: the archive parses, its package name equals this
     * app's, it carries at least one signature, and its signature array equals the installed
     * app's. Any exception gives false.
     */
    private boolean isOwnPackageArchive(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras. A
     * tap starts AutoUpdateService with showtoast and notification set to true, and auto-cancel
     * then removes the notification.
     */
    private void showNotification() {
        Intent intent = new Intent();
        intent.setClass(this, AutoUpdateService.class);
        intent.putExtra("showtoast", true);
        intent.putExtra("notification", true);
        //创建PendingIntent
        PendingIntent pi = PendingIntent.getService(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //创建Notication.Builder对象
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setAutoCancel(true);
        builder.setContentIntent(pi);
        builder.setContentTitle((CharSequence) "贝贝又长大啦");
        builder.setContentText("马上去更新版本，更多惊喜");
        builder.setSmallIcon(R.drawable.ic_notification_icon);
        //发送通知
        NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
        // Id 1 makes each call replace the update notification posted before it.
        notificationManager.notify(1, builder.build());
    }

}
