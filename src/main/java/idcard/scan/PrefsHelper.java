/*
 * Reads ints from the app-private SharedPreferences file named config. getPrefInt returns
 * defaultValue when the key is missing.
 */
package idcard.scan;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    private static String prefName = "config";

    public static int getPrefInt(Context ctx, String key, int defaultValue) {
        SharedPreferences prefs = getPreferences(ctx);
        return prefs.getInt(key, defaultValue);
    }

    public static SharedPreferences getPreferences(Context ctx) {
        return ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }
}
