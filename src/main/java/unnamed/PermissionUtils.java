/*
 * Checks and requests runtime permissions in two steps. ensurePermissions either returns true or
 * starts a system request under REQUEST_CODE. The activity then passes the permissions and grant
 * arrays it receives to handleRequestResult, which calls exactly one of the three
 * PermissionCallback methods. Nothing is stored between the two calls.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class PermissionUtils {
    /** Results come back to the activity's onRequestPermissionsResult under this code. */
    private static final int REQUEST_CODE = 100;

    private PermissionUtils() {
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();

        void onPermanentlyDenied();
    }

    /**
     * An empty array holds no missing permission, so it returns true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when every permission is held. Otherwise asks for the missing ones only and
     * returns false; the answer arrives later in onRequestPermissionsResult.
     */
    public static boolean ensurePermissions(Activity activity, String[] permissions) {
        if (hasPermissions(activity, permissions)) {
            return true;
        }
        // Checks each permission again so the request names only those not yet held, and the
        // system never asks for a permission that is already granted.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return false;
    }

    /**
     * All granted: onGranted. Otherwise onDenied while the system would still show a rationale
     * for some denied permission (the user may be asked again), and onPermanentlyDenied when none
     * is left ("don't ask again"), so only the settings page can grant them.
     */
    public static void handleRequestResult(Activity activity, String[] permissions, int[] grantResults,
                                           PermissionCallback callback) {
        boolean allGranted = true;
        boolean canAskAgain = false;
        // An empty grantResults array leaves allGranted true, so it reports onGranted.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                // Example with two permissions, one granted and one denied while the system would
                // still show a rationale: canAskAgain becomes true and onDenied is called.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    canAskAgain = true;
                }
            }
        }
        if (allGranted) {
            callback.onGranted();
        } else if (canAskAgain) {
            callback.onDenied();
        } else {
            callback.onPermanentlyDenied();
        }
    }
}
