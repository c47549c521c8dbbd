/*
 * Shows an invite screen that sends the invite code through one of three share channels or
 * displays it as a QR code. The code comes from the router extras, and a missing code closes the
 * screen at once. The share path and the QR path both build the invite link with buildInviteUrl,
 * which tags it with the channel. The QR bitmap is encoded on a background task and then shown in
 * a dialog. That dialog is built once and reused, and each time it shows it loads the current
 * baby's avatar, name and date.
 */
package com.obterel.yuerbao.time.invite;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.share.ShareHelper;
import com.obterel.yuerbao.tool.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.zxing.WriterException;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.activity.StatusBarUtil;
import com.valsaro.android.qrcode.QrCodeUtils;
import com.valsaro.android.share.ShareParams;
import com.valsaro.android.share.platform.SharePlatformFactory;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.VersionUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

/**
 * 邀请爸爸
 */
@AnalysePage(pageName = "邀请爸爸")
@Router(bundleName = "Tool", value = "yb/time/invite_father")
public class InviteFatherActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read once in onCreate and embedded in every link or SMS text built here; once the layout is
     * set it is non-empty.
     */
    private String inviteCode;
    /**
     * Built on the first showQrDialog call and reused afterwards; the four views below belong to
     * its layout and stay null until then.
     */
    private MaterialDialog dialog;
    private ImageView avatarView;
    private TextView nameView;
    private TextView dateView;
    private ImageView qrcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inviteCode = HBRouter.getString(getIntent().getExtras(), "invite_code");
        // No link can be built without a code, so the activity finishes before any layout is set.
        if (TextUtils.isEmpty(inviteCode)) {
            finish();
        } else {
            if (VersionUtils.canTintStatusBar()) {
                // TRANSPARENT is used when a light status bar is available; otherwise the dark
                // primary colour is used.
                StatusBarUtil.setStatusBarColorWithMode(this, VersionUtils.isLightStatusBarSupported() ? Color.TRANSPARENT : ContextCompat.getColor(this, R.color.colorPrimaryDark1), true);
            }
            setContentView(R.layout.time_activity_invite_father);
            ImageView txtView = (ImageView) findViewById(R.id.iv_invite_father_txt);
            // The headline image depends on whether the current baby is in pregnancy.
            if (BabyManager.getInstance().getCurrentBaby().inPregnancy) {
                txtView.setImageResource(R.drawable.pregnancy_guide_invitedad_text);
            } else {
                txtView.setImageResource(R.drawable.raise_guide_invitedad_text);
            }
            findViewById(R.id.tv_skip).setOnClickListener(this);
            findViewById(R.id.fl_wechat_invite).setOnClickListener(this);
            findViewById(R.id.tv_qrcode).setOnClickListener(this);
            findViewById(R.id.tv_qq).setOnClickListener(this);
            findViewById(R.id.tv_sms).setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        // Share types 2, 5 and 8 are the values that buildInviteUrl turns into the channels
        // "weixin", "qq" and "sms".
        int id = v.getId();
        if (id == R.id.tv_skip) {
            finish();
        } else if (id == R.id.fl_wechat_invite) {
            share(2);
        } else if (id == R.id.tv_qrcode) {
            showQrCode();
        } else if (id == R.id.tv_qq) {
            share(5);
        } else if (id == R.id.tv_sms) {
            share(8);
        }
    }

    /**
     * 显示二维码
     */
    private void showQrCode() {
        // QR encoding runs off the main thread; the loading dialog opens in onPreExecute and
        // closes in onPostExecute.
        AndroidUtils.executeAsync(new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = null;
                try {
                    // -1 matches none of the share types, so the encoded link is tagged "qr"; the
                    // image size is 100dp converted to pixels.
                    bitmap = QrCodeUtils.createQrCode(buildInviteUrl(-1), AndroidUtils.dp2px(100.0F));
                } catch (WriterException e) {
                    // An encoding error or an OutOfMemoryError leaves the bitmap null, so
                    // onPostExecute shows no dialog.
                    ThrowableExtension.printStackTrace(e);
                } catch (OutOfMemoryError e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return bitmap;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog(R.string.baby_create_qrcode);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // The loading dialog closes before the result is checked, so it also closes when
                // encoding failed.
                dismissLoadingDialog();
                super.onPostExecute(result);
                if (null != result) {
                    showQrDialog(result);
                }
            }
        }, new Void[0]);
    }

    /**
     * Any shareType other than 2, 5 or 8 falls back to "qr"; for example share(5) produces a link
     * with from=qq. The type parameter is always 3.
     */
    private String buildInviteUrl(int shareType) {
        String shareChannel = "qr";
        if (shareType == 2) {
            shareChannel = "weixin";
        } else if (shareType == 5) {
            shareChannel = "qq";
        } else if (shareType == 8) {
            shareChannel = "sms";
        }
        return String.format("http://m.family-album.example/mp/party/invite.html?code=%s&type=%d&from=%s", inviteCode, 3, shareChannel);
    }

    /**
     * 显示二维码dialog
     */
    private void showQrDialog(Bitmap result) {
        // The background task can finish after the activity is gone; in that case no dialog is
        // shown.
        if (!AndroidUtils.isActivityDestroyed(this)) {
            // The dialog and its view references are created only on the first call; later calls
            // just refill the content.
            if (null == dialog) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                View view = LayoutInflater.from(this).inflate(R.layout.time_dialog_baby_qrcode, null);
                avatarView = (ImageView) view.findViewById(R.id.iv_baby_avatar);
                nameView = (TextView) view.findViewById(R.id.tv_baby_name);
                dateView = (TextView) view.findViewById(R.id.tv_baby_date);
                qrcodeView = (ImageView) view.findViewById(R.id.iv_qrcode);
                view.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing only dismisses the dialog, so it stays available for the next
                        // call.
                        dialog.dismiss();
                    }
                });
                builder.customView(view, false);
                dialog = builder.build();
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                // The dialog width is the screen width minus 90dp.
                params.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(90);
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }

            // The bitmap and the baby details are set on every call, so a reopened dialog shows
            // the new code and the current baby.
            qrcodeView.setImageBitmap(result);

            Baby info = BabyManager.getInstance().getCurrentBaby();
            ImageLoader.with(this).load(info.avatar).asCircle().placeholder(R.drawable.shequ_img_head_default).into(avatarView);
            nameView.setText(info.name);
            dateView.setText(info.date);

            // Destruction is checked again and an already visible dialog is not shown a second
            // time.
            if (!AndroidUtils.isActivityDestroyed(this) && !dialog.isShowing()) {
                dialog.show();
            }
        }

    }

    /**
     * 邀请分享
     */
    private void share(int snsType) {
        String babyName = BabyManager.getInstance().getCurrentBaby().name;
        // For SMS the whole message, with the link inside it, goes into content, and title and url
        // are just newlines. The other types go through ShareHelper with the link in url.
        if (snsType == 8) {
            ShareParams shareParams = new ShareParams();
            String content = String.format("我在【成长日记】存放了%s宝宝的成长照片和视频：http://m.family-album.example/mp/party/invite.html?code=%s&type=%d&from=sms，点击链接加入亲友团即可查看。", babyName, inviteCode, 3);
            shareParams.title = "\n";
            shareParams.content = content;
            shareParams.imageUrl = BabyManager.getInstance().getCurrentBaby().avatar;
            shareParams.url = "\n";
            SharePlatformFactory.getPlatform(snsType).share(this, shareParams);
        } else {
            ShareParams shareParams = new ShareParams();
            shareParams.title = String.format("我家%s宝宝的照片和视频都在成长日记上哦，来看看吧！", babyName);
            shareParams.content = String.format("我家%s宝宝的照片和视频都在成长日记上哦，来看看吧！", babyName);
            shareParams.imageUrl = BabyManager.getInstance().getCurrentBaby().avatar;
            // The channel tag in the link follows snsType.
            shareParams.url = buildInviteUrl(snsType);
            ShareHelper.share(this, shareParams, snsType);
        }
    }
}
