package com.melbera.lib.commonutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Two stores: "common" for app settings such as the chosen city, "user" for the signed-in user's
 * data and token, which clearUserData empties on logout or token loss. Missing strings read as "".
 */
public class SharedPreferencesUtil {
    private static SharedPreferences common(Context ctx) {
        return ctx.getSharedPreferences("common", Context.MODE_PRIVATE);
    }

    private static SharedPreferences user(Context ctx) {
        return ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static String getCommonString(Context ctx, String key) {
        return common(ctx).getString(key, "");
    }

    public static void putCommonString(Context ctx, String key, String value) {
        common(ctx).edit().putString(key, value).apply();
    }

    public static boolean getCommonBoolean(Context ctx, String key) {
        return common(ctx).getBoolean(key, false);
    }

    public static void putCommonBoolean(Context ctx, String key, boolean value) {
        common(ctx).edit().putBoolean(key, value).apply();
    }

    public static String getUserString(Context ctx, String key) {
        return user(ctx).getString(key, "");
    }

    public static void putUserString(Context ctx, String key, String value) {
        user(ctx).edit().putString(key, value).apply();
    }

    public static void clearUserData(Context ctx) {
        user(ctx).edit().clear().apply();
    }
}
