/*
 * Singleton wrapper over android.util.Log that writes debug-level lines under one shared tag;
 * logValue formats a name and a boolean as "name = value".
 */
package unnamed;

import android.util.Log;

/**
 * Debug log of the service connection steps.
 */
public class DebugLogger {

    public static final String TAG = "SoundRecorder";
    private static final DebugLogger INSTANCE = new DebugLogger();

    public static DebugLogger getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.d(TAG, message);
    }

    public void logValue(String name, boolean value) {
        Log.d(TAG, name + " = " + value);
    }
}
