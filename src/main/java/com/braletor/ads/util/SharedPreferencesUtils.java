package com.braletor.ads.util;

import android.content.Context;

/**
 * 保存数据的工具类
 */
public class SharedPreferencesUtils {

    /**
     * All helpers share this one private preferences file; it is public and mutable, so changing
     * it redirects every later read and write.
     */
    public static String Share_Name = "UserCenterShare";

    /**
     * 保存String数据
     *
     * @param context 上下文对象
     * @param key     键
     * @param value   值
     */
    public static void putSpString(Context context, String key, String value) {
        // apply writes asynchronously, but a read right after in this process already sees the new
        // value.
        context.getSharedPreferences(Share_Name,
                Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply();
    }

    /**
     * 获取String数据
     *
     * @param context 上下文对象
     * @param key     键
     * @return 返回key对应的value  没有对应的value 返回空
     */
    public static String getSpString(Context context, String key) {
        // Default is "", so a stored empty string cannot be told apart from a missing key.
        return context.getSharedPreferences(Share_Name,
                Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * 保存boolean数据
     *
     * @param context 上下文对象
     * @param key     键
     * @param value   值
     */
    public static void putSpBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(Share_Name, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value)
                .apply();
    }

    /**
     * 获取boolean数据
     *
     * @param context 上下文对象
     * @param key     键
     * @return 返回key对应的value  没有对应的value 返回false
     */
    public static boolean getSpBoolean(Context context, String key) {
        return context.getSharedPreferences(Share_Name, Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }

    /**
     * 获取boolean数据，读取不到key对应的value时返回true
     *
     * @param context 上下文对象
     * @param key     键
     * @return 返回key对应的value  没有对应的value 返回true
     */
    public static boolean getSplashSpBoolean(Context context, String key) {
        // Same as getSpBoolean but defaults to true, for flags that should hold until explicitly
        // turned off.
        return context.getSharedPreferences(Share_Name, Context.MODE_PRIVATE)
                .getBoolean(key, true);
    }

    /**
     * 保存Long数据
     *
     * @param context 上下文对象
     * @param key     键
     * @param value   值
     */
    public static void putSpLong(Context context, String key, Long value) {
        // A null Long throws NullPointerException on unboxing.
        context.getSharedPreferences(Share_Name, Context.MODE_PRIVATE)
                .edit()
                .putLong(key, value)
                .apply();
    }

    /**
     * 获取long数据
     *
     * @param context 上下文对象
     * @param key     键
     * @return 返回key对应的value  没有对应的value 返回0
     */
    public static Long getSpLong(Context context, String key) {
        return context.getSharedPreferences(Share_Name, Context.MODE_PRIVATE)
                .getLong(key, 0L);
    }

    /**
     * 保存int数据
     *
     * @param context 上下文对象
     * @param key     键
     * @param value   值
     */
    public static void putSpInt(Context context, String key, int value) {
        context.getSharedPreferences(Share_Name, Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value)
                .apply();
    }

    /**
     * 获取int数据
     *
     * @param context 上下文对象
     * @param key     键
     * @return 返回key对应的value  没有对应的value 返回-9999
     */
    public static int getSpInt(Context context, String key) {
        // -9999 marks a missing key, so it cannot be stored as a real value.
        return context.getSharedPreferences(Share_Name, Context.MODE_PRIVATE)
                .getInt(key, -9999);
    }

    /**
     * 移除数据
     *
     * @param context 上下文对象
     * @param key     键
     */
    public static void remove(Context context, String key) {
        context.getSharedPreferences(Share_Name, Context.MODE_PRIVATE)
                .edit()
                .remove(key)
                .apply();
    }

}
