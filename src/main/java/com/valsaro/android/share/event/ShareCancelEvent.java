package com.valsaro.android.share.event;

/**
 * Posted on the EventBus when a share did not go through: the platform, the result code (0 success,
 * 1 cancelled, 2 failed; here 1), the image path of an image share and a message. Subscribers read the result
 * code as resultCode, status or code.
 */
public class ShareCancelEvent {
    public final int type;
    public final String platform;
    public final String imagePath;
    public final int resultCode = 1;
    public final int status = resultCode;
    public final int code = resultCode;
    public String message;

    public ShareCancelEvent(int type) {
        this(type, null);
    }

    public ShareCancelEvent(int type, String imagePath) {
        this.type = type;
        this.platform = platformName(type);
        this.imagePath = imagePath;
    }

    private static String platformName(int type) {
        switch (type) {
            case 1:
                return "QZone";
            case 2:
                return "Wechat";
            case 3:
                return "WechatMoments";
            case 4:
                return "Sina";
            case 5:
                return "QQ";
            default:
                return String.valueOf(type);
        }
    }

    public ShareCancelEvent setMessage(String message) {
        this.message = message;
        return this;
    }

    /** Whether the outcome is to be taken without a toast; a cancel is always shown. */
    public boolean isSilent() {
        return false;
    }
}
