/*
 * Stores and reads int values in one private SharedPreferences file used by every caller, so all
 * keys, including the purchase-count key, share the same store.
 */
package it.seldalin.multiplebaseconverter.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    private static final String PREFS_NAME = "baseConverterPreferences";

    public static final String PURCHASES_COUNT_KEY = "purchasesCountKey";

    public static void saveIntPreferences(Context context, int value, String key) {
        // We need an Editor object to make preference changes.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);

        // Apply the edits asynchronously.
        editor.apply();
    }

    public static int getIntPreferences(Context context, String key) {
        // Restore preferences
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // A key that was never saved reads as 0.
        return settings.getInt(key, 0);
    }
}
