/*
 * Stores and reads string values in the private MyPref preferences file; a missing key reads back
 * as the string 0, and putPref writes synchronously through commit.
 */
package com.garrebex.quickpicgallery.ModelUtils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {
    public static void putPref(Context context, String key, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static String getPref(Context context, String key) {
        return context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString(key, "0");
    }
}
