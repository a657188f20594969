/*
 * Null-or-empty tests. checkObject treats as empty a null, empty text, a zero-length array of any
 * component type, an empty collection or map, and an Android sparse container of size zero; every
 * other value is not empty. checkText is the string-only form. The two checkNullBack methods run
 * checkObject, and the second logs the tag under LogUtils when the value is empty.
 */
package com.braletor.ads.util;

import android.os.Build;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class EmptyUtils {

    /**
     * 检验对象是否为空
     *
     * @param obj Object
     * @return boolean
     */
    public static boolean checkObject(Object obj) {
        if (obj == null) {
            return true;
        }
        // Any CharSequence counts, not only String; whitespace such as " " has length one, so it
        // is not empty.
        if (obj instanceof CharSequence && obj.toString().length() == 0) {
            return true;
        }
        // Array.getLength works for primitive arrays too, so new int[0] is empty while new
        // int[]{0} is not.
        if (obj.getClass().isArray() && Array.getLength(obj) == 0) {
            return true;
        }
        if (obj instanceof Collection && ((Collection) obj).isEmpty()) {
            return true;
        }
        if (obj instanceof Map && ((Map) obj).isEmpty()) {
            return true;
        }
        if (obj instanceof SparseArray && ((SparseArray) obj).size() == 0) {
            return true;
        }
        if (obj instanceof SparseBooleanArray && ((SparseBooleanArray) obj).size() == 0) {
            return true;
        }
        if (obj instanceof SparseIntArray && ((SparseIntArray) obj).size() == 0) {
            return true;
        }
        // The version checks guard classes that older API levels lack, so the instanceof tests
        // never touch them there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                obj instanceof SparseLongArray && ((SparseLongArray) obj).size() == 0) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                obj instanceof LongSparseArray && ((LongSparseArray) obj).size() == 0) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                obj instanceof LongSparseArray && ((LongSparseArray) obj).size() == 0) {
            return true;
        }
        // Reached by any non-null value that no test above matched, so an Integer 0 or a Boolean
        // false is not empty.
        return false;
    }

    /**
     * 检验字符串是否为空
     *
     * @param str String
     * @return boolean
     */
    public static boolean checkText(String str) {
        // Unlike checkObject, this takes only String, and whitespace-only text counts as not
        // empty.
        return str == null || str.length() == 0;
    }

    /**
     * 检验对象是否为空的回调
     *
     * @param obj Object
     */
    public static void checkNullBack(Object obj) {
        if (checkObject(obj)) {
        }
    }

    /**
     * 检验对象是否为空的回调
     *
     * @param obj Object
     * @param tag 为空时输出的log信息
     */
    public static void checkNullBack(Object obj, String tag) {
        if (checkObject(obj)) {
            Log.i("LogUtils", tag);
        }
    }

}
