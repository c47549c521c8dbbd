package com.valsaro.android.upload;

/**
 * Resource ids. UploadManager reads file_not_found from here; the other ids are the values of an old build.
 */
public final class UploadResources {

    public static final class Ids {
        public static final int app_name = 2131296349;
        public static final int status_bar_notification_info_overflow = 2131296297;
        public static final int file_not_found = com.obterel.yuerbao.R.string.file_not_found;
        public static final int hbaction = 2131296657;
    }
}
