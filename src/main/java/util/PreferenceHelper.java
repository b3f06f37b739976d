/*
 * Reads a boolean from the default shared preferences of MainApplication's context. It falls back
 * to defaultValue when the key is absent, and it needs MainApplication.onCreate to have run.
 */
package util;

import android.preference.PreferenceManager;

import com.valsatia.manage.MainApplication;

public class PreferenceHelper {
    public static boolean getBoolean(String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext()).getBoolean(key, defaultValue);
    }
}
