package com.valsaro.android.upload;

/**
 * Hard-coded resource ids. UploadManager reads file_not_found from here.
 */
public final class Resources2 {

    public static final class Ids {
        public static final int app_name = 2131296349;
        public static final int status_bar_notification_info_overflow = 2131296297;
        public static final int file_not_found = 2131296487;
        public static final int hbaction = 2131296657;
    }
}
