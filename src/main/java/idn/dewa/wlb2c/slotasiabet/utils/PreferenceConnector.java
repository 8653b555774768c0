/*
 * Reads and writes strings in the one private preferences file SLOTASIABET_PREFERENCES, shared by
 * every caller that passes a Context.
 */
package idn.dewa.wlb2c.slotasiabet.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceConnector {
    public static final String PREF_NAME = "SLOTASIABET_PREFERENCES";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void writeString(Context context, String key, String value) {
        // apply writes to disk in the background, but the new value can be read back at once.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String readString(Context context, String key, String defaultValue) {
        // defaultValue is returned only when the key has never been stored.
        return getPreferences(context).getString(key, defaultValue);
    }
}
