/*
 * Wraps one preferences file, opened again on each with() call. Reads return whatever type was
 * stored, while every write goes through putBoolean and apply, so it shows in memory at once and
 * reaches disk later.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values in the "sound_recorder_data" preferences, the file the settings screens use too.
 */
public final class SharedPrefs {
    public final SharedPreferences prefs;

    private SharedPrefs(Context context) {
        prefs = context.getSharedPreferences("sound_recorder_data", Context.MODE_PRIVATE);
    }

    public static SharedPrefs with(Context context) {
        return new SharedPrefs(context);
    }

    /**
     * Returns the stored value as its stored type, or defaultValue when the key is missing.
     */
    public Object getValue(String key, Object defaultValue) {
        Object value = prefs.getAll().get(key);
        return value != null ? value : defaultValue;
    }

    /**
     * Stores a Boolean, the only type callers write.
     */
    public void putValue(String key, Object value) {
        // A non-Boolean value throws ClassCastException, and a null one throws
        // NullPointerException on unboxing.
        prefs.edit().putBoolean(key, (Boolean) value).apply();
    }
}
