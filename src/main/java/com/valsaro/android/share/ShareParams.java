package com.valsaro.android.share;

import android.graphics.Bitmap;

/**
 * What to share: a web page (title, desc, link and its image) or, with imageOnly, only an image (bitmap, local
 * imagePath or imageUrl). Callers also fill the same things under other names (content, url, targetUrl,
 * imgUrl, image, localFilePath, imageShare ...); the platforms read those when the main name is empty.
 */
public class ShareParams {
    public String title;
    public String desc;
    public String link;
    public String imageUrl;
    public String imagePath;
    public Bitmap bitmap;
    public boolean imageOnly;

    public String content;
    public String url;
    public String targetUrl;
    public String imgUrl;
    public String image;
    public String localFilePath;
    public boolean imageShare;
    public boolean isImageShare;
    public boolean shareImage;
    public boolean shareLocalImage;
    public boolean localImage;

    /** WeChat mini program to open instead of the link. */
    public String miniProgramId;
    public String miniProgramPath;

    /** Read by the share UI of the caller. */
    public boolean forceShare;
    public boolean showPGCRewardDialog;
}
