/*
 * String helpers: joining, capitalising, literal splitting, string-resource lookup with a readable
 * fallback, MD5 hex digests, left padding and membership tests. getString falls back on ucFirst
 * when a resource is missing or empty.
 */
package com.pelmerio.globallib.util;

import android.content.Context;
import android.content.res.Resources;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public class StringUtils {
    public static String join(String[] stringList, String separator) {
        StringBuilder builder = new StringBuilder();

        for (String str : stringList) {
            // The separator is added only once the builder is non-empty, so leading empty strings
            // add none: {"", "a"} with "," gives "a", while {"a", "", "b"} gives "a,,b".
            if (!builder.toString().equals("")) builder.append(separator);
            builder.append(str);
        }
        return builder.toString();
    }

    public static String join(ArrayList<String> stringList, String separator) {
        return StringUtils.join(stringList.toArray(new String[0]), separator);
    }

    public static String ucFirst(String string) {
        // Throws on an empty string because charAt(0) is out of range.
        return Character.toUpperCase(string.charAt(0)) + string.substring(1);
    }

    public static ArrayList<String> split(String string, String separator) {
        String[] list;

        if (string == null || string.length() <= 0) {
            list = new String[] {};
        } else {
            // Pattern.quote makes the separator literal, so "a.b" split on "." gives [a, b];
            // String.split drops trailing empty pieces, so "a,b," gives [a, b].
            list = string.split(Pattern.quote(separator));
        }
        return new ArrayList<>(Arrays.asList(list));
    }

    public static String getString(Context context, String name) {
        String result = null;

        try {
            Resources res = context.getResources();
            // getIdentifier returns 0 when no such string exists, and getString(0) then throws;
            // the catch leaves result null so the fallback below applies.
            int resId = res.getIdentifier(name, "string", context.getPackageName());
            result = context.getString(resId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null || result.equals("")) {
            // Fallback turns runs of underscores into one space and capitalises: "hello_world"
            // gives "Hello world".
            result = ucFirst(name.replaceAll("_+", " "));
        }
        return result;
    }

    public static String md5(String str) {
        try {
            MessageDigest messageDigest;
            messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes depend on it.
            messageDigest.update(str.getBytes());

            byte[] bytes = messageDigest.digest();
            StringBuilder sb = new StringBuilder();

            for (byte b : bytes) {
                // Masking with 0xFF maps a negative byte to 0..255, and padding keeps two digits
                // per byte: 10 becomes "0a", giving 32 hex characters in all.
                String hex = Integer.toHexString(0xFF & b);

                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String leftPad(String str, int len, String pad) {
        String prefix = "";

        // pad is repeated len minus length times, so a multi-character pad overshoots:
        // leftPad("7", 3, "ab") gives "abab7". Strings already len or longer are returned as they
        // are.
        for (int i = 0; i < len - str.length(); i++) {
            prefix += pad;
        }
        return prefix + str;
    }

    public static boolean contains(String str, String... list) {
        for (String item : list) {
            // Calls equals on each item, so a null item throws; a null str matches no non-null
            // item.
            if (item.equals(str)) {
                return true;
            }
        }
        return false;
    }
}
