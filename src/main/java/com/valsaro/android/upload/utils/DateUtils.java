package com.valsaro.android.upload.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates for OSS requests.
 */
class DateUtils {

    /**
     * The current time in the HTTP date form that OSS signs ("Tue, 03 Apr 2018 08:00:00 GMT").
     */
    static String getCurrentDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }
}
