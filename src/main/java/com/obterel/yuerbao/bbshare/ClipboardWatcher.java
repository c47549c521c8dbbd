/*
 * Checks the clipboard for a share code when given an activity, and looks up any code it finds.
 * checkClipboard filters out the listed activities and non-text clips, parses the first clip item
 * with ShareCodeParser, sends the code through fetchShareCode and then empties the clipboard. A
 * lookup whose success flag is true goes to BbShareDialog.showShareDialog.
 */
package com.obterel.yuerbao.bbshare;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 剪贴板监控：读取剪贴板中的分享码
 */
public class ClipboardWatcher {
    // 不检查剪贴板的页面
    private static List<String> activityWhitelist = new ArrayList<>();
    static {
        activityWhitelist.add("com.obterel.yuerbao.main.activity.SplashActivity");
        activityWhitelist.add("com.obterel.yuerbao.main.activity.SplashAdActivity");
        activityWhitelist.add("com.obterel.yuerbao.main.activity.AppIntroActivity");
        activityWhitelist.add("com.obterel.yuerbao.main.activity.CheckServiceActivity");
        activityWhitelist.add("com.obterel.yuerbao.main.login.LoginActivity");
    }

    /**
     * @param activity 基于activity来检查, 并对activity的合法性做过滤
     */
    public synchronized static void checkClipboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // Matched by exact class name, so a subclass of a listed activity is still checked.
        if (activityWhitelist.contains(activity.getClass().getName())) {
            return;
        }

        ClipboardManager clipboardManager = (ClipboardManager) AndroidUtils
                .getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboardManager == null) {
            return;
        }
        // Needs a primary clip whose description lists plain text or HTML; any other clip, such as
        // one holding only a URI, is skipped.
        if (!clipboardManager.hasPrimaryClip()
                || !(clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                || clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML))) {
            return;
        }
        ClipData primaryClip = clipboardManager.getPrimaryClip();
        if (primaryClip == null) {
            return;
        }
        // Only the first item is read; if a clip has several items, the rest are ignored.
        ClipData.Item item = primaryClip.getItemAt(0);
        if (TextUtils.isEmpty(item.getText())) {
            return;
        }
        // Surrounding whitespace is trimmed before parsing.
        String text = item.getText().toString().trim();
        ShareCodeParser shareCodeParser = new ShareCodeParser(text);
        boolean validShareCode = shareCodeParser.isValid();
        // For a valid code the clipboard is emptied right after the request is queued, whatever
        // its outcome, so the same code is not read again on the next check. The method is
        // synchronized, so two concurrent calls cannot both read the code before it is cleared.
        if (validShareCode) {
            String code = shareCodeParser.getCode();
            ClipboardWatcher.fetchShareCode(code);
            // 读取后清空内容
            clipboardManager.setPrimaryClip(ClipData.newPlainText("text", ""));
        }
    }

    /**
     * Errors and unsuccessful answers end silently; only a success flag of true leads to the
     * dialog.
     */
    private static void fetchShareCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        ShareCodeRequest request = new ShareCodeRequest();
        request.setCode(code);
        request.setCallback(new ResultCallback<ShareCodeResponse>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(ShareCodeResponse data) {
                if (data.success) {
                    BbShareDialog.showShareDialog(data.data);
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
        request.enqueue();
    }


    /**
     * Extracts the text lying between the first occurrence of the prefix and the last occurrence
     * of the suffix.
     */
    private static class ShareCodeParser {
        private String code;
        private boolean valid = false;

        private static String prefix = "bb";
        private static String suffix = "";

        public ShareCodeParser(String text) {
            parse(text);
        }

        /**
         * Any failed check leaves valid false and code null, so getCode is only meaningful after
         * isValid returns true. Rejected cases are empty text, text no longer than prefix plus
         * suffix, a missing marker, and no characters between the markers.
         */
        private void parse(String text) {
            if (TextUtils.isEmpty(text)) {
                valid = false;
                return;
            }
            if (text.length() <= (prefix.length() + suffix.length())) {
                valid = false;
                return;
            }
            int prefixInx = text.indexOf(prefix);
            if (prefixInx == -1) {
                valid = false;
                return;
            }
            int suffixInx = text.lastIndexOf(suffix);
            if (suffixInx == -1) {
                valid = false;
                return;
            }
            if (prefixInx == suffixInx) {
                valid = false;
                return;
            }
            // First index after the prefix: for "xbbABC", prefixInx is 1, so this is 3, the
            // position of A.
            int realPrefixInx = prefixInx + prefix.length();
            if (realPrefixInx >= suffixInx) {
                valid = false;
                return;
            }
            valid = true;
            code = text.substring(realPrefixInx, suffixInx);
        }

        public boolean isValid() {
            return valid;
        }

        public String getCode() {
            return code;
        }
    }

}
