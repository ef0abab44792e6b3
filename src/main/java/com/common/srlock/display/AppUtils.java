package com.common.srlock.display;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
    /**
     * The publisher's billing key. It is not part of this source, so billing runs without one.
     */
    public static final String licenseKey = "";

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    public static String currentDate() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    /**
     * @return true for an empty date or one before today
     */
    public static boolean isExpired(String date) {
        return date.compareTo(currentDate()) < 0;
    }
}
