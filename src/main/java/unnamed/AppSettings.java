/*
 * Opens the system's own page for an app; the class only holds static helpers, and its private
 * constructor prevents instances.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class AppSettings {
    private AppSettings() {
    }

    /**
     * Opens the system's details page of the given package, where its permissions can be granted.
     */
    public static void openAppDetails(Activity activity, String packageName) {
        // The details action takes a package: URI naming the app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + packageName));
        activity.startActivity(intent);
    }
}
