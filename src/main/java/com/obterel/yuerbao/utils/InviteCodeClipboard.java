/*
 * Looks for an invite code in the clipboard's first text item. When it finds one, it opens the
 * invite landing page through UrlRouter and empties the clipboard. The check returns false if the
 * activity is destroyed, if the caller is the landing activity itself, or if the clip is missing,
 * is neither plain text nor HTML, or is blank. InviteCodeParser then decides whether the trimmed
 * text holds a code.
 */
package com.obterel.yuerbao.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.obterel.yuerbao.hybrid.UrlRouter;
import com.valsaro.android.utils.AndroidUtils;

public class InviteCodeClipboard {
    /**
     * 检测剪贴板中是否有新的邀请码，有的话就打开邀请码落地页
     *
     * @param activity
     * @return 是否有邀请码
     */
    public static boolean readInviteCodeFromClipboard(Activity activity) {
        if(AndroidUtils.isActivityDestroyed(activity)){
            return false;
        }
        // 当前已在邀请码落地页时不再检测
        if (TextUtils.equals("com.obterel.yuerbao.main.login.InviteCodeLandingActivity",
                activity.getClass().getCanonicalName())) {
            return false;
        }

        ClipboardManager cm = (ClipboardManager) AndroidUtils.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClipDescription() == null) {
            return false;
        }
        if (!cm.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) && !cm
                .getPrimaryClipDescription().hasMimeType(
                        ClipDescription.MIMETYPE_TEXT_HTML)) {
            return false;
        }

        ClipData cd = cm.getPrimaryClip();
        if (cd == null) {
            return false;
        }
        ClipData.Item item = cd.getItemAt(0);
        if (TextUtils.isEmpty(item.getText())) {
            return false;
        }

        String content = (item.getText().toString()).trim();

        InviteCodeParser parser = new InviteCodeParser(content);
        if (parser.isValid()) {
            UrlRouter.openUrl("yuerbao://yb/main/invite_landing?invite_code=" + parser.getInviteCode(),
                    activity);
            // 使用后删除
            cm.setPrimaryClip(ClipData.newPlainText("text", ""));
            return true;
        }

        return false;
    }

    /**
     * Takes the text between the first "yba_" and the last "_yb". For example, "hello
     * yba_ABC123_yb" gives pos 6, a code start of 10 and lastPos 16, so the code is "ABC123".
     */
    private static class InviteCodeParser {
        final String prefix = "yba_";
        final String suffix = "_yb";

        String text;
        boolean valid;
        String inviteCode;

        public InviteCodeParser(String text) {
            this.text = text;

            parse();
        }

        private void parse() {
            // The text must be longer than 7 characters, the two markers together. A suffix that
            // starts exactly where the prefix ends still counts, so "xyba__yb" is valid with an
            // empty code.
            if (!TextUtils.isEmpty(text) && text.length() > prefix.length() + suffix.length()) {
                int pos = text.indexOf(prefix);
                if (pos > -1) {
                    int lastPos = text.lastIndexOf(suffix);
                    if (lastPos > -1 && lastPos >= pos + prefix.length()) {
                        valid = true;
                        inviteCode = text.substring(pos + prefix.length(), lastPos);
                    }
                }
            }
        }

        boolean isValid() {
            return valid;
        }

        String getInviteCode() {
            return inviteCode;
        }
    }
}
