/*
 * Time helpers: a formatted local timestamp, whole Unix seconds, and a throttle check whose
 * last-call time is static state shared by every caller in the process.
 */
package com.evlato.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    private static long lastThrottleTime;
    public static Calendar calendar = Calendar.getInstance();
    private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS",
            Locale.getDefault());

    /**
     * 获取时间字符串 默认格式：yyyy-MM-dd-HH-mm-ss-SSS
     *
     * @return 返回时间字符串
     */
    public static String currentTimestamp() {
        // A new formatter is built on each call, so concurrent callers never share one
        // SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.getDefault()).format(new Date());
    }

    public static long currentUnixSeconds() {
        // Integer division truncates toward zero, so 1999 ms gives 1 s.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 函数节流，判断与上一次调用该方法的时间间隔是否小于interval<br/>
     *
     * @param interval 时间间隔 (ms)
     * @return 如果两次函数调用的时间间隔，小于interval，则返回true，否则返回false
     */
    public static boolean isWithinInterval(long interval) {
        long now = System.currentTimeMillis();
        // lastThrottleTime starts at 0, so the first call returns false. Every call moves it to
        // now, even when returning true. With interval 500, calls at 1000 ms and 1300 ms make the
        // second return true, because 300 < 500.
        boolean withinInterval = now - lastThrottleTime < interval;
        lastThrottleTime = now;
        return withinInterval;
    }
}
