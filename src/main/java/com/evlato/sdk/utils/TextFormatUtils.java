package com.evlato.sdk.utils;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks of what the user types, and the short form of a linked account's name.
 */
public class TextFormatUtils {

    private static final int NAME_LENGTH = 12;

    /** 6 to 15 letters and digits. */
    public static boolean isValidPassword(String password) {
        // The match covers the whole string and allows ASCII letters and digits only. "abc123"
        // passes, while "abc12" and "abc 123" fail.
        return password != null && password.matches("^[A-Za-z0-9]{6,15}$");
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A long name is cut to 12 characters and "...". */
    public static String format(String userName) {
        if (userName == null) {
            return "";
        }
        // A 15-character name becomes its first 12 characters plus "...", 15 in all. Names of 12
        // or fewer characters stay unchanged.
        return userName.length() > NAME_LENGTH ? userName.substring(0, NAME_LENGTH) + "..." : userName;
    }
}
