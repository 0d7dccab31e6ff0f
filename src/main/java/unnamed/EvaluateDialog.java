/*
 * Static helper that builds and shows an AlertDialog on the given activity. The positive button
 * opens the store page for the running app's own package through a market: link, and the negative
 * button has no listener, so the dialog just closes.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.tw.renlano.R;

/**
 * Asks the user to rate the app in the store. "Later" only closes the dialog.
 */
public final class EvaluateDialog {
    /**
     * Private so the class is only used through its static show method.
     */
    private EvaluateDialog() {
    }

    public static void show(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.evaluate_title)
                .setMessage(R.string.evaluate_content)
                .setPositiveButton(R.string.evaluate_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Devices without a store app have nothing to take the market link.
                        try {
                            // The package name is read from the activity at click time, so the
                            // link always names the app that runs this code.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // On failure the dialog still closes and the user only sees a short
                            // toast.
                            Toast.makeText(activity, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.evaluate_later, null)
                .show();
    }
}
