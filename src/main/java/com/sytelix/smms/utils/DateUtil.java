/*
 * Date helpers built on SimpleDateFormat with the default locale: pattern constants, current-time
 * strings, epoch timestamps and reformatting of "yyyy-MM-dd HH:mm" text. Every call builds its own
 * formatter, so no formatter instance is shared between threads.
 */
package com.sytelix.smms.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static final String DATE_FORMAT_2 = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_3 = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static final String DATE_FORMAT_4 = "yyyy-MM-dd";
    public static final String DATE_FORMAT_5 = "yyyy.M.d";
    public static final String DATE_FORMAT_6 = "yyyy-MM-dd HH:mm";
    public static final String DATE_FORMAT_7 = "HH:mm";
    public static final String DATE_FORMAT_8 = "MM-dd HH:mm";
    public static final String DATE_FORMAT_9 = "HH:mm:ss";

    public static final String DATE_FORMAT_10 = "MM-dd";
    public static final String DATE_FORMAT_11 = "yy-MM-dd HH:mm";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. The L suffix makes the product a long.
     */
    public static final long ONE_DAY_MSEC = 24 * 60 * 60 * 1000L;

    /**
     * 获取格式化好的当前时间
     *
     * @return
     */
    public static String getCurrentTime() {
        // Digits only, apart from one underscore, which makes the result usable in file names such
        // as the crop images. The millisecond field keeps the names distinct unless two calls fall
        // in the same millisecond.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        Date date = new Date(System.currentTimeMillis());
        return sDateFormat.format(date);
    }

    /**
     * get format by partten
     *
     * @param partten
     * @return
     */
    public static SimpleDateFormat getFormat(String partten) {
        return new SimpleDateFormat(partten);
    }

    /**
     * 获取当前日期
     *
     * @return String
     */
    public static String getNowDateFormat(String format) {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(currentTime);
    }

    /**
     * The input is always parsed with DATE_FORMAT_6, whatever format is passed, and then rewritten
     * in format. For example, with DATE_FORMAT_7 a "yyyy-MM-dd HH:mm" string comes back as just
     * its hour and minute.
     */
    public static String getDateFormat(String getDateString, String format) {
        // Null or empty input skips parsing and is returned unchanged.
        if (!TextUtils.isEmpty(getDateString)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            Date getDate;
            try {
                getDate = getFormat(DateUtil.DATE_FORMAT_6).parse(getDateString);
                getDateString = simpleDateFormat.format(getDate);
            } catch (ParseException e) {
                // Text that does not match yyyy-MM-dd HH:mm is returned as given, not as an error.
                return getDateString;
            }
        }
        return getDateString;
    }

    /**
     * get now time stamp
     *
     * @return
     */
    public static long getNowTimeStamp() {
        // Milliseconds since the epoch, the same value System.currentTimeMillis() gives.
        return new Date().getTime();
    }


}
